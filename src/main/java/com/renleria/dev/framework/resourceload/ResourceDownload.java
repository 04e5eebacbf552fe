/*
 * Manages the on-disk resource cache at external-storage/fitfix/resouce/<nid>/<MD5 of url>, the
 * same layout HttpBytes writes. Static methods delete either the whole cache tree or one nid
 * folder. Instance methods locate a cached file, decode it into a Bitmap, or write raw bytes to
 * it. Reading a bitmap refreshes the file's modification time, and removeCache sorts on that time
 * to delete the oldest entries first.
 */
package com.renleria.dev.framework.resourceload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.renleria.dev.framework.util.FileUtils;
import com.renleria.dev.framework.util.Loger;
import com.renleria.dev.framework.util.MD5;
import com.renleria.dev.framework.util.PhoneStateUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * 封装图片下载、缓存操作
 */
public class ResourceDownload {
	private static final String RESOURCE_PICS_DIR = "fitfix/resouce/";
	private static final long RESOURCE_MAX_BYTES = 200 * 1024 * 1024;

	/**
	 * 清除SD中的图片缓存。
	 * 
	 * @return 是否删除成功
	 */
	public static boolean clearSdCache() {
		if (!PhoneStateUtil.exterStorageReady()) {
			return false;
		}
		try {
			File dir = new File(new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(RESOURCE_PICS_DIR).toString());
			// Returns the result of FileUtils.deleteDir; the result is false when storage is not
			// ready or an exception occurs.
			return FileUtils.deleteDir(dir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean clearSdCachebyNid(String nid) {
		if (!PhoneStateUtil.exterStorageReady()) {
			return false;
		}
		try {
			File dir = new File(new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(RESOURCE_PICS_DIR).append(nid).append("/").toString());
			// Returns true whenever no exception occurs, whether or not the folder existed or
			// deleteDir reported success.
			if(dir.exists()){
				FileUtils.deleteDir(dir);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public ResourceDownload() {
	}

	/**
	 * get the path of a cached video on SD, or an empty string if it is missing.
	 *
	 * @param localUrl
	 */
	public String getVideoPathFromSD(String localUrl,String picUrl) {
		String path = "";
		String state = Environment.getExternalStorageState();
		// The empty string is also returned when storage is not mounted read-write.
		if (state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			path = new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(RESOURCE_PICS_DIR).append(localUrl).append("/").append(encodeUrl(picUrl)).toString();
			File f = new File(path);
			if (!f.exists()) {
				path = "";
			}
		}
		return path;
	}

	/**
	 * get image from SD
	 * 
	 * @param localUrl
	 * @return
	 */
	public Bitmap getBitmapFromSD(String localUrl,String picUrl) {
		Bitmap bm = null;
		// With MAXSIZE at Integer.MAX_VALUE no int dimension can exceed it, so sampleSize stays 1
		// and the image is decoded at full size.
		int MAXSIZE = Integer.MAX_VALUE;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			try {
				File tmpFile = new File(new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(RESOURCE_PICS_DIR).append(localUrl).append("/").append(encodeUrl(picUrl)).toString());
				if (tmpFile.exists()) {
					InputStream in = new FileInputStream(tmpFile);
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass reads only the dimensions into options; the stream is then
					// consumed, which is why a second stream is opened for the real decode.
					options.inJustDecodeBounds = true;
					bm = BitmapFactory.decodeStream(in, null, options);
					if (bm != null) {
						bm.recycle();
					}
					in.close();
					int sampleSize = 1;
					if (options.outHeight > MAXSIZE || options.outWidth > MAXSIZE) {
						// Rounds log2 of max dimension divided by MAXSIZE to a power of two; for
						// example, with MAXSIZE 1000 and a 4000-pixel side, the log ratio is 2 and
						// the sample size is 4.
						sampleSize = (int) Math.pow(2d, (int) Math.round(Math.log(MAXSIZE / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5d)));
					}
					Loger.d("getBitmapFromSD sampleSize = "+sampleSize);
					// Touching the modification time marks the file as recently used, so
					// removeCache deletes it later than untouched files.
					updateFileTime(tmpFile);
					in = new FileInputStream(tmpFile);
					BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inSampleSize = sampleSize;
					options2.inJustDecodeBounds = false;
					bm = BitmapFactory.decodeStream(in, null, options2);
					
					in.close();
					return bm;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e){
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 保存图片到SD中
	 * 
	 * @param url
	 * @param bytes
	 */
	public void saveBytes2SD(String nid, String url, byte[] bytes) {
		// Null or empty bytes, or an empty url, are skipped silently with nothing written.
		if (bytes == null || bytes.length == 0 || TextUtils.isEmpty(url)) {
			return;
		}
		File tmpFile = null;
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED) && !state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			try {
				File parentPath = new File(new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(RESOURCE_PICS_DIR).append(nid).append("/").toString());
				if (!parentPath.exists()) {
					parentPath.mkdirs();
				}
				Loger.d("directory ============== "+ new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(RESOURCE_PICS_DIR).append(nid).append("/").toString());
				// The file path matches the one that getBitmapFromSD and getVideoPathFromSD
				// compute for the same nid and url.
				tmpFile = new File(parentPath, encodeUrl(url));
				if (tmpFile.exists()) {
					tmpFile.delete();
				}
				tmpFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(tmpFile);
				fos.write(bytes);
				fos.flush();
				fos.close();
			} catch (Exception e) {
				// 如果发生文件保存异常，则删除保存的文件。
				e.printStackTrace();
				if (tmpFile != null && tmpFile.exists()) {
					tmpFile.delete();
				}
			}
		}

	}

	/**
	 * path encrypt
	 * 
	 * @param url
	 * @return
	 */
	private String encodeUrl(String url) {
		return MD5.toMD5(url);
	}

	/**
	 * get file size
	 * 
	 * @param file
	 * @return
	 */
	private long getFileSize(File file) {
		// Sums file lengths recursively; a path that is not a directory, or cannot be listed,
		// contributes 0.
		long size = 0;
		File flist[] = file.listFiles();
		if (flist != null) {
			for (int i = 0; i < flist.length; i++) {
				if (flist[i].isDirectory()) {
					size = size + getFileSize(flist[i]);
				} else {
					size = size + flist[i].length();
				}
			}
		}

		return size;
	}

	/**
	 * update the file modified date
	 * 
	 * @param file
	 */
	private void updateFileTime(File file) {
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	/**
	 * 删除sd卡中一定量的文件。
	 */
	private void removeCache(File dir) {
		// Only the top-level entries of dir are considered.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// 按修改时间排序，读取图片时也会更新修改时间
		Arrays.sort(files, new FileLastModifSort());

		// Deletes just over half: 10 files give 6 deletions, and 7 files give 4.
		int removeFactor = (int) (0.5 * files.length) + 1;

		// 优先删除最不常用的文件
		for (int i = 0; i < removeFactor; i++) {
			files[i].delete();
		}
	}

	/**
	 * sort by date
	 * 
	 *
	 */
	class FileLastModifSort implements Comparator<File> {
		/**
		 * Orders files by ascending modification time, so the least recently written or read file
		 * comes first.
		 */
		@Override
		public int compare(File lhs, File rhs) {
			if (lhs.lastModified() > rhs.lastModified()) {
				return 1;
			} else if (lhs.lastModified() == rhs.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}
}
