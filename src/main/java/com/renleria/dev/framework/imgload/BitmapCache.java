/*
 * Two-level image cache: an in-memory map from url to Bitmap with a size limit and
 * least-recently-used eviction, and a folder on external storage holding one file per url, named
 * by MD5 of the url. Bitmaps leaving memory through eviction, remove or clearMemoryCache are
 * recycled, so callers must stop drawing them. Before each storage write the folder's total size
 * is measured, and at 100 MB or more the older half of its files is deleted. Reads from storage
 * are downscaled by a power-of-two sample size toward a requested maximum side.
 */
package com.renleria.dev.framework.imgload;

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
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapCache {
	/**
	 * Relative to the external storage root; reads, writes and clearSdCache all build the same
	 * path.
	 */
	private static final String PICS_DIR = "popsugar/cache/pics/";
	private static final long PICS_MAX_BYTES = 100*1024*1024;//100MB
	private final HashMap<String, Bitmap> hardCache;
	/**
	 * Entry limit used by removeEldestEntry; AsyncImageLoader passes a value from 1 to 30.
	 */
	private int mcacheMaxSize = 0;

	public BitmapCache(int cacheMaxSize){
		this.mcacheMaxSize = cacheMaxSize;
		// The third argument true orders entries by access, so get moves an entry to the newest
		// end and the eldest is the least recently used.
		this.hardCache = new LinkedHashMap<String, Bitmap>(cacheMaxSize,0.75f, true){

			private static final long serialVersionUID = -5928886071672994452L;

			@Override
			 protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
				// With a limit of 3, adding a 4th url recycles the least recently used bitmap,
				// then returning true evicts its entry.
				if(size() > mcacheMaxSize){
					Bitmap bm = eldest.getValue();
					if ( bm != null && !bm.isRecycled() ) 
						bm.recycle();
				}
				
				return size() > mcacheMaxSize; 
			}
		};
	}
	
	public Bitmap getBitmap(String url){
		Bitmap bitmap = null;
		if(TextUtils.isEmpty(url)){
			return null;
		}

		// Locked because worker threads and the caller's thread use the same map.
		synchronized (hardCache) {
			bitmap = hardCache.get(url);
			if (bitmap != null) {
				// A recycled entry is dropped and treated as a miss, so the loader fetches that
				// image again.
				if(bitmap.isRecycled()){
					hardCache.remove(url);
					bitmap = null;
				}else{
					return bitmap;
				}
			}
		}

		return bitmap;
	}
	
	public void addBitmap(String url, Bitmap bitmap){
		synchronized (hardCache) {
			hardCache.put(url, bitmap);
		}
	}

	public void remove(String url) {
		if(url == null){
			return;
		}

		Bitmap bitmap = null;
		synchronized (hardCache) {
			if (hardCache.containsKey(url)) {
				bitmap = hardCache.remove(url);
			}
		}

		// Recycling runs after the lock is released.
		if (bitmap != null) {
			if (!bitmap.isRecycled()) {
				bitmap.recycle();
				System.gc();
			}
		}
	}

	public void clearMemoryCache() {
		synchronized (hardCache) {
			// Entries are removed through the iterator, which is how a map can be emptied during
			// iteration without ConcurrentModificationException.
			Iterator<Map.Entry<String, Bitmap>> iterator = hardCache.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Bitmap> entry = iterator.next();
				Bitmap value = entry.getValue();
				if (value != null) {
					if (!value.isRecycled()) {
						value.recycle();
					} 
				}
				iterator.remove();
			}
		}
		System.gc();
	}

	/**
	   * 清空sd中的缓存
	   * @return 是否清空成功
	   */
	public static boolean clearSdCache(){
		// 得到缓存目录
		if(PhoneStateUtil.exterStorageReady()){
			try{
				// Deletes the whole folder written by saveBitmap2SD and saveBitmapBytes2SD;
				// returns false when storage isn't ready or deletion throws.
				File cacheDir = new File( new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath())
						  .append("/")
						  .append(PICS_DIR) 
						  .toString()); 
				return FileUtils.deleteDir(cacheDir);//递归删除
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		return false;
	} 
	
	
	/**
	 * 从SD卡上读取缓存的图片
	 * 
	 * @param url
	 *            网址
	 * @param maxSize
	 *            最大边长
	 * @return bitmap
	 */
	public Bitmap getBitmapFromSD(String url , int maxSize) {
		String sdStatus = Environment.getExternalStorageState();
		// Read-only media is not equal to MEDIA_MOUNTED, so only a writable mounted card is read.
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		} else if (sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return null;
		}

		try{
			File file = new File( new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath())
									  .append("/")
									  .append(PICS_DIR) 
									  .append(encodeUrl(url)).toString()); 
			if (!file.exists()) {
				return null;
			}
			InputStream fs = new FileInputStream(file);
			BitmapFactory.Options o = new BitmapFactory.Options();
	        // First pass reads only the width and height into o, without decoding pixels.
	        o.inJustDecodeBounds = true;
	        Bitmap bm = BitmapFactory.decodeStream(fs, null, o);
	        if(bm!=null){
	        	bm.recycle();
	        }
	        fs.close();
	        
	        int sampleSize = 1;
	        // Sample size is 2 to the rounded base-2 log of how much the longest side exceeds
	        // maxSize: maxSize 200 and a 1000-pixel side give log2(5) ≈ 2.32, so k1 = 2 and
	        // sampleSize 4, about 250 pixels; an image that fits keeps sampleSize 1.
	        if (o.outHeight > maxSize || o.outWidth > maxSize) { 
	        	// 采样率取最接近的2的幂
	        	int k1 = (int)Math.round(Math.log((double)maxSize/Math.max(o.outHeight, o.outWidth))/Math.log(0.5));
	        	sampleSize = (int)Math.pow(2, k1);
	        }
			Loger.d("getBitmapFromSD sampleSize = " + sampleSize);
			// Touching the file marks it recently used, so removeCache deletes it after files not
			// read since.
			updateFileTime(file);
			// The first stream was consumed by the bounds pass, so the file is opened again for
			// the real decode.
			fs = new FileInputStream(file);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inSampleSize = sampleSize;
			opts.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeStream(fs, null, opts); 
			fs.close();
			return bitmap;
		}catch(Exception e){
			e.printStackTrace();
		}catch(OutOfMemoryError oom){
			oom.printStackTrace();
		}
		return null;
	}


	
	/**
	 * 把图片存储到SD卡
	 * 
	 * @param url
	 *            网址
	 * @param bitmap
	 *            图片
	 */
	public void saveBitmap2SD(String url, Bitmap bitmap){
		if(bitmap == null || TextUtils.isEmpty(url)){
			return;
		}
		
		String sdStatus = Environment.getExternalStorageState();
		File file = null;
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {//没有可用的SD卡
			return;
		} else if (sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return;
		}

		try{
			File dir = new File( new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath())
												 .append("/")
												 .append(PICS_DIR) 
												 .toString()); 
			if (!dir.exists()) { 
				dir.mkdirs(); 
			} 
			// Size is measured before this write, e.g. a folder of 100 files totalling 100 MB
			// loses its 51 oldest first.
			if(getFileSize(dir) >= PICS_MAX_BYTES){//清除缓存
				removeCache(dir);
			}
			// 文件名为url的MD5
			file = new File(dir,encodeUrl(url));
			// Deleting and recreating the file replaces any earlier copy for the same url.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			// Re-encodes as JPEG at quality 100, which has no alpha channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
			// A failed write deletes the partial file so no truncated image is read back later.
			if (file != null) {
				if(file.exists())
					file.delete();
			}
		}
		return ;
	}
	
	public void saveBitmapBytes2SD(String url, byte[] bytes){
		if(bytes == null || bytes.length == 0 || TextUtils.isEmpty(url)){
			return;
		}
		
		String sdStatus = Environment.getExternalStorageState();
		File file = null;
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {//没有可用的SD卡
			return;
		} else if (sdStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			return;
		}

		try{
			File dir = new File( new StringBuffer().append(Environment.getExternalStorageDirectory().getAbsolutePath())
												 .append("/")
												 .append(PICS_DIR) 
												 .toString()); 
			if (!dir.exists()) { 
				dir.mkdirs(); 
			} 
			if(getFileSize(dir) >= PICS_MAX_BYTES){//清除缓存
				removeCache(dir);
			}
			// 文件名为url的MD5
			file = new File(dir,encodeUrl(url));
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			FileOutputStream fos = new FileOutputStream(file);
			fos.write(bytes);
			fos.flush();
			fos.close();
		}catch(Exception e){
			e.printStackTrace();
			if (file != null) {
				if(file.exists())
					file.delete();
			}
		}
	}



	/**
	 * The same url always maps to the same file name, which is how reads find earlier writes.
	 */
	private String encodeUrl(String url) { 
		return MD5.toMD5(url);
	 }

	/** 
	* 计算存储目录下的文件大小----递归 
	* @param dir 
	* @return 文件总大小
	*/ 
	private long getFileSize(File dir) { 
		// Recurses into subfolders; a folder that can't be listed counts as 0 bytes.
		long size = 0;
		File[] flist = dir.listFiles(); 
		if(flist != null){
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

	   /***
		 * 更新文件的最后修改时间
		 * @param file
		 */
		private void updateFileTime(File file) {
			long newModifiedTime = System.currentTimeMillis();
			file.setLastModified(newModifiedTime);
		}
		
		/**
		 * 按最后修改时间排序，删除最旧的一半文件（0.5*count+1个）。
		 * @param dirPath 缓存目录
		 */
		private void removeCache(File dirPath) {
			File file[] = dirPath.listFiles();
			if(file == null){
			}else {
				Arrays.sort(file,new FileLastModifSort());
				// Half the count rounded down, plus one: 10 files give 6, 7 give 4, 1 gives 1,
				// taken from the oldest end after the sort.
				int removeFactor = (int) ((0.5)*file.length) + 1;
				for (int i = 0; i < removeFactor; i++) {
					file[i].delete();
				}
			}
		}

		class FileLastModifSort implements Comparator<File>{

			@Override
			public int compare(File lhs, File rhs) {
				// Ascending by last-modified time, so the sorted array starts with the oldest
				// files.
				if(lhs.lastModified()>rhs.lastModified()){
					return 1;
				}else if(lhs.lastModified()==rhs.lastModified()){
					return 0;
				}else{
					return -1;
				}
			}
			
		}
		
	
}
