/*
 * Streams the body of a URL into a cache file at external-storage/fitfix/resouce/<nid>/<MD5 of
 * url>, the same layout that ResourceDownload reads and clears. The connection times out after 5 s
 * when connecting and after 10 minutes on a stalled read. Network errors before the copy starts
 * propagate as IOException, while errors during the copy are logged and turn into a false result.
 */
package com.renleria.dev.framework.resourceload;

import android.os.Environment;
import android.util.Log;

import com.renleria.dev.framework.util.MD5;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 封装图片下载、缓存操作
 */
public class HttpBytes {
	private static final int TIMEOUT_CONNECTION = 5000;//5秒
	private static final int TIMEOUT_SOCKET = 10*60000;//10分钟
	private static final String RESOURCE_PICS_DIR = "fitfix/resouce/";

	/**
	 * 从指定的网络地址下载文件
	 * @param nid用于在目标文件夹下创建子文件夹
	 * @param url图片下载地址
	 * @return
	 * @throws IOException
	 * @throws OutOfMemoryError 
	 */
	public static boolean getHttpBytes(String nid, String url, int maxSize) throws IOException, OutOfMemoryError {
		// True only once the file is written; when external storage is not writable nothing is
		// saved and false is returned.
		boolean result = false;

	      File tmpFile = null;
	      
	        URL myFileUrl = new URL(url);
	        long start = System.currentTimeMillis();
	        URLConnection conn = myFileUrl.openConnection();
	        conn.setReadTimeout(TIMEOUT_SOCKET);
	        conn.setConnectTimeout(TIMEOUT_CONNECTION);
	        // The connection is opened before the storage state is checked, so the request is made
	        // even when nothing can be saved.
	        InputStream is = conn.getInputStream();
	        
	        BufferedInputStream bis = new BufferedInputStream(is, 5 * 1024);
	        
	        String state = Environment.getExternalStorageState();
	        if (state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
	            FileOutputStream fos = null;
	            try {
	                File parentPath = new File(new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(RESOURCE_PICS_DIR).append(nid).append("/").toString());
	                if (!parentPath.exists()) {
	                    parentPath.mkdirs();
	                }
	                // The name is the MD5 of the url, so downloading the same url into the same
	                // nid replaces the earlier file.
	                tmpFile = new File(parentPath, encodeUrl(url));
	                if (tmpFile.exists()) {
	                	// The old file is deleted first so that no stale bytes remain beyond the
	                	// length of the new content.
	                	tmpFile.delete();
	                }
	                tmpFile.createNewFile();
	                fos = new FileOutputStream(tmpFile);
	                byte[] buf = new byte[5 * 1024];
	                int len;
	                // Copies in 5 KB chunks until read returns -1 at end of stream.
	                while (true) {
	                    len = bis.read(buf);
	                    if (len == -1)
	                        break;
	                    fos.write(buf, 0, len);
	                }
	                fos.flush();
	                fos.close();
	                result = true;
	            } catch (Exception e) {
	                e.printStackTrace();
	                result = false;
	                if (tmpFile != null && tmpFile.exists()) {
	                	tmpFile.delete();
				}
	                if (fos != null) {
	                	fos.close();
	                }
	            }
	        }
	        bis.close();
	        // Integer division logs whole seconds, so a 2500 ms download is reported as 2 sec.
	        Log.d("download completed in ", (System.currentTimeMillis() - start) / 1000 + " sec");
	    return result;
	}
	
	private static String encodeUrl(String url) {
        return MD5.toMD5(url);
    }


}
