#!/usr/bin/env python3
"""Writes an aapt public.xml that pins each resource present in the res folders to its id in R.java.
Usage: public_ids.py R.java out.xml resdir [resdir ...]"""
import os, re, sys

r_java, out, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
ids = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.match(r"\s*public static final class (\w+)", line)
    if m:
        kind = m.group(1)
        continue
    m = re.match(r"\s*public static final int (\w+)\s*=\s*(-?\d+);", line)
    if m and kind != "styleable":
        ids[(kind, m.group(1))] = int(m.group(2))

present = set()
for res in res_dirs:
    for folder in sorted(os.listdir(res)) if os.path.isdir(res) else []:
        path = os.path.join(res, folder)
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(path)):
            file = os.path.join(path, name)
            if kind == "values":
                text = open(file, encoding="utf-8").read()
                for t, n in re.findall(r'<(\w+(?:-\w+)?)[^>]*?\bname="([\w.]+)"', text):
                    t = {"string-array": "array", "integer-array": "array", "declare-styleable": None,
                         "item": None, "public": None, "enum": None, "flag": None}.get(t, t)
                    if t:
                        present.add((t, n.replace(".", "_")))
                for m in re.finditer(r'<item\b[^>]*>', text):
                    tag = m.group(0)
                    t, n = re.search(r'type="(\w+)"', tag), re.search(r'name="(\w+)"', tag)
                    if t and n:
                        present.add((t.group(1), n.group(1)))
                for m in re.finditer(r'<(attr)\b[^>]*name="(\w+)"', text):
                    present.add(("attr", m.group(2)))
                for m in re.finditer(r'<(?:enum|flag)\b[^>]*name="(\w+)"', text):
                    present.add(("id", m.group(1)))
            else:
                present.add((kind, os.path.splitext(name.replace(".9.png", ".png"))[0]))
                if name.endswith(".xml"):
                    text = open(file, encoding="utf-8").read()
                    for n in re.findall(r'@\+id/(\w+)', text):
                        present.add(("id", n))

with open(out, "w", encoding="utf-8") as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (t, n) in sorted(present):
        if (t, n) in ids:
            if t == "id":
                f.write('    <item type="id" name="%s"/>\n' % n)
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (t, n, ids[(t, n)]))
    f.write("</resources>\n")
