package com.renleria.dev.framework.util;

import java.security.MessageDigest;

public class MD5 {

    /**
     * 32 lowercase hex digits of the MD5 of s (UTF-8); a null s is hashed as "".
     */
    public static String toMD5(String s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest((s == null ? "" : s).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff makes the byte unsigned, so -1 prints "ff" instead of a sign-extended
                // value, and %02x pads 10 to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Loger.e(e.getMessage());
            return "";
        }
    }
}
