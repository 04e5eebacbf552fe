/*
 * Reads text from packaged assets and raw resources, writes text files to a temp folder on
 * external storage, and deletes directory trees. The readers get their resources through
 * MyApplication.getApp(), so they only work after the application's onCreate has run. Read
 * failures are rethrown as RuntimeException, while write failures are reported by returning an
 * empty string.
 */
package com.renleria.dev.framework.util;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

import org.apache.http.util.EncodingUtils;

public class FileUtils {

    /**
     * Recursion goes depth first, so children are removed before their parent. It stops at the
     * first child that fails and returns false, which can leave a partly deleted tree. For a plain
     * file, the isDirectory branch is skipped and only the final delete runs.
     */
    public static boolean deleteDir(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            // list() returns null when the directory cannot be read, so nothing is deleted in that
            // case.
            if(children == null){
                return false;
            }
            if(children.length == 0){
                return dir.delete();
            }
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    public static String readAssetFile(String relativePath) {
        String res = "";
        InputStreamReader isr = null;
        try {
            StringBuffer buffer = new StringBuffer();
            isr = new InputStreamReader(MyApplication.getApp().getAssets().open(
                    relativePath));
            BufferedReader localBufferedReader = new BufferedReader(isr);
            String str = "";
            // readLine strips line breaks, so the lines are joined with no separator: an asset
            // holding "a", a newline, and "b" yields "ab".
            for (str = localBufferedReader.readLine(); str != null; str = localBufferedReader
                    .readLine())
                buffer.append(EncodingUtils.getString(str.getBytes(), "UTF-8"));
            res = buffer.toString();
        } catch (IOException e) {
            // The IOException is replaced by an unchecked exception that carries only the path, so
            // callers need no try block.
            throw new RuntimeException("Can't load file [" + relativePath + "]");
        } finally {
            if (isr != null) {
                // Closing the reader also closes the asset stream beneath it; a failure while
                // closing is ignored.
                try {
                    isr.close();
                } catch (IOException e) {

                }
            }
        }

        return res;
    }

    public static String readRawFile(int resrcId) {
        String res = "";
        InputStreamReader isr = null;
        try {
            StringBuffer buffer = new StringBuffer();
            isr = new InputStreamReader(MyApplication.getApp().getResources().openRawResource(
                    resrcId));
            BufferedReader localBufferedReader = new BufferedReader(isr);
            // Lines are joined with no separators here too, matching readAssetFile.
            for (String str = localBufferedReader.readLine(); str != null; str = localBufferedReader
                    .readLine())
                buffer.append(str);
            res = buffer.toString();
        } catch (IOException e) {
            throw new RuntimeException("Can't read raw file.");
        } finally {
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {

                }
            }
        }

        return res;
    }

    public static String writeTempFile(String fileName,String data){
        // The result path is external storage root, then "temp", then fileName.
        String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "temp";
        filePath = filePath+File.separator+fileName;
        File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator +"temp");
        // The folder is created before the stream opens, because FileOutputStream cannot create
        // missing parent directories.
        if(!dir.exists()){
            dir.mkdirs();
        }
        try  {
            FileOutputStream os = new FileOutputStream(filePath);
            Writer writer = new OutputStreamWriter(os, "UTF-8");
            writer.write(data);
            writer.flush();
            writer.close();
        } catch (FileNotFoundException | UnsupportedEncodingException e) {
           // Any write failure returns "" rather than a path, so callers must check for an empty
           // result.
           return "";
        } catch (IOException e) {
          return "";
        }
        return filePath;

    }
}
