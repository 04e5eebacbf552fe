/*
 * Loads bitmaps off the main thread with a fixed pool of worker threads sharing one bounded queue
 * of requests. Callers enqueue ImageInfo objects; each worker repeatedly takes one, looks it up in
 * the memory cache, then on external storage, then over the network, and posts the result to a
 * handler on the creating thread, which calls the success or fail callback. Memory and storage
 * copies live in BitmapCache. stopThreads ends the workers, drops queued requests and recycles
 * cached bitmaps, after which new requests are ignored.
 */
package com.renleria.dev.framework.imgload;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renleria.dev.framework.util.Loger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 一个基于多线程的图片异步加载类
 * 
 */
@SuppressLint("HandlerLeak")
public class AsyncImageLoader {
	/**
	 * Worker count range after clamping: a request for 0 threads gives 1, a request for 8 gives 5.
	 */
	private static final int MIN_LOAD_IMAGE_THREADS_COUNT = 1;
	private static final int MAX_LOAD_IMAGE_THREADS_COUNT = 5;
	
	private static final int MSG_WORK = 1;
	private static final int MSG_NOTIFY_SHOW = 2;
	private static final int MSG_NOTIFY_EXCEPTION = 3;
	
	private ArrayList<HandlerThread> workThreads;
	private IImageLoadCallback imageLoadCallback;
	/**
	 * Built with no Looper argument, so it binds to the thread running the constructor, which
	 * therefore needs a Looper; callbacks run on that thread.
	 */
	private NotifyHandler notifyHandler;
	private BitmapCache bitmapCache;
	/**
	 * Holds up to 1000 pending requests, taken by all workers in arrival order.
	 */
	private BlockingQueue<ImageInfo> mBasket;
	private int workThreadCounts = MIN_LOAD_IMAGE_THREADS_COUNT;
	private boolean running;

	public AsyncImageLoader(IImageLoadCallback callback, int nThread, int cacheMaxSize) {
		imageLoadCallback = callback;
		// Memory cache holds 1 to 30 entries, e.g. 0 becomes 1 and 50 becomes 30.
		if (cacheMaxSize <= 0) {
			cacheMaxSize = 1;
		} else if (cacheMaxSize > 30) {
			cacheMaxSize = 30;
		}
		bitmapCache = new BitmapCache(cacheMaxSize);
		notifyHandler = new NotifyHandler();
		mBasket = new ArrayBlockingQueue<ImageInfo>(1000);
		workThreads = new ArrayList<HandlerThread>();// 图片加载线程的集合
		workThreadCounts = checkWorkThreadCounts(nThread);

		for (int i = 0; i < workThreadCounts; i++) {// 打开多个线程去加载图片
			HandlerThread thread = new HandlerThread("handlerThread" + i);
			workThreads.add(thread);
			thread.start();
			BackgroundHandler handler = new BackgroundHandler(thread.getLooper());
			// The first MSG_WORK starts this worker's loop; BackgroundHandler re-posts it after
			// every request.
			handler.sendMessage(handler.obtainMessage(MSG_WORK));
		}
		running = true;
	}
	
	/**
	 * Clamps the thread count to the allowed range.
	 * @param workThreadCounts the requested thread count
	 * @return the clamped thread count
	 */
	private int checkWorkThreadCounts(int workThreadCounts) {
		if (workThreadCounts < MIN_LOAD_IMAGE_THREADS_COUNT) {
			workThreadCounts = MIN_LOAD_IMAGE_THREADS_COUNT;
		} else if (workThreadCounts > MAX_LOAD_IMAGE_THREADS_COUNT) {
			workThreadCounts = MAX_LOAD_IMAGE_THREADS_COUNT;
		}
		return workThreadCounts;
	}

	/**
	 * 停止异步加载线程;
	 */
	public void stopThreads() {
		running = false;
		// Cleared before the threads quit, so success or fail messages already posted find no
		// callback and are dropped.
		imageLoadCallback = null;
		for (int i = 0; i < workThreadCounts; i++) {
			HandlerThread thread = workThreads.get(i);
			// interrupt wakes a worker blocked in take(), whose InterruptedException is swallowed;
			// quit then ends its looper.
			thread.interrupt();
			thread.quit();
		}
		workThreads.clear();
		clearWorks();
		bitmapCache.clearMemoryCache();
		System.gc();
	}

	/**
	 * 清空图片加载的Works;
	 */
	public void clearWorks() {
		mBasket.clear();
	}

	/**
	 * Removes the queued entry equal to an ImageInfo built from url; a request a worker has
	 * already taken still completes.
	 */
	public void cancelLoad(String url) {
		/* 根据url, 取消即将下载的工作 */
		mBasket.remove(new ImageInfo(url));
	}
	
	public Bitmap getBitmapFromCache(String url){
		return bitmapCache.getBitmap(url);
	}
	
	/**
	 * 强制清除图片，主要发生在当图片已经被显示而要释放bitmap的地方，在ImageLoadCallback的回调中使用
	 * 可以达到图片回收内存的作用
	 * @param url 图片的url
	 */
	public void recycleBitmap(String url){
		// The bitmap is recycled as well as removed, so any view still drawing it must stop first.
		bitmapCache.remove(url);
	}

	/**
	 * 添加一个图片的加载请求;
	 * 
	 * @param imageInfo
	 *            要加载的图片信息;
	 */
	public void loadImage(ImageInfo imageInfo) {
		if (!running) {
			return;
		}
		// An empty url fails at once on the caller's thread, not through the notify handler.
		if (TextUtils.isEmpty(imageInfo.getUrl())) {
			if (imageLoadCallback != null) {
				imageLoadCallback.fail(imageInfo);
			}
			return;
		}

		if (!mBasket.contains(imageInfo)) {// 如果已经存在，就不排队了;
			try {
				// Waits at most 5 ms for room; if all 1000 slots stay full, offer returns false
				// and the request is dropped with no callback.
				mBasket.offer(imageInfo, 5, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 内部使用，每次从Basket中去除一个Work去加载图片;
	 */
	private void loadImage() {
		try {
			// Blocks this worker's looper until a request arrives; an interrupt from stopThreads
			// ends the wait.
			ImageInfo imageInfo = mBasket.take();
			boolean save2SD = imageInfo.save2SD();
			boolean useCache = imageInfo.useCache();
			// Lookup order is memory, then storage only when save2SD, then network; the first
			// non-null bitmap is used.
			Bitmap bitmap = bitmapCache.getBitmap(imageInfo.getUrl());
			if (bitmap == null) {
				// 读取网络地址的数据
				try {
					if (save2SD) {
						bitmap = bitmapCache.getBitmapFromSD(imageInfo.getUrl(),imageInfo.getMaxSize());
					}
					if (bitmap == null) {
						Object [] bitmapAndBytes = HttpBitmap.getHttpBitmapAndBytes(imageInfo.getUrl(), imageInfo.getMaxSize());
						bitmap = (Bitmap)bitmapAndBytes[0];
						if (save2SD && bitmap != null) {
							// Stores the downloaded bytes rather than a re-encoded bitmap, so the
							// file keeps the server's format.
							bitmapCache.saveBitmapBytes2SD(imageInfo.getUrl(), (byte[])bitmapAndBytes[1]);
						}
					}
					// If stopThreads ran during the fetch, the new bitmap is recycled and no
					// callback is sent.
					if (!running) {
						if (bitmap != null) {
							bitmap.recycle();
						}
						return;
					}
					if (bitmap != null) {
						if (useCache) {
							bitmapCache.addBitmap(imageInfo.getUrl(), bitmap);
						}
						imageInfo.setBitmap(bitmap);
						synchronized (this) {
							// Posted with a 10 ms delay; the callback runs on the notify handler's
							// thread, not on this worker.
							notifyHandler.sendMessageDelayed(notifyHandler.obtainMessage(MSG_NOTIFY_SHOW, imageInfo), 10);
						}
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError oom) {
					Loger.d("OutOfMemoryError url = " + imageInfo.getUrl()+ " key = " + imageInfo.getKey());
					oom.printStackTrace();
				}
				// Reached on IOException, on OutOfMemoryError, or when storage and network both
				// gave null.
				synchronized (this) {
					notifyHandler.sendMessage(notifyHandler.obtainMessage(MSG_NOTIFY_EXCEPTION, imageInfo));
				}
			} else {
				imageInfo.setBitmap(bitmap);
				synchronized (this) {
					notifyHandler.sendMessageDelayed(notifyHandler.obtainMessage(MSG_NOTIFY_SHOW, imageInfo), 10);
				}
			}
		} catch (InterruptedException e) {
		}
	}

	public interface IImageLoadCallback {
		/**
		 * 如果图片加载失败时，则回调此方法。 提示：如果图片加载失败，可以在此做加载失败的文字提示;由于有些情况下失败是不需要提示的，
		 * 使用时可以做自己的记录
		 * 
		 * @param imageInfo
		 *            加载失败的图片信息;
		 */
		public void fail(ImageInfo imageInfo);

		/**
		 * 如果图片加载完毕，则回调此方法 提示：把Bitmap显示到ImageView上。
		 * 
		 * @param imageInfo
		 *            加载完毕的图片信息;<br>
		 */
		public void success(ImageInfo imageInfo);
	}

	/**
	 * 内部的通知UI处理类
	 */
	class NotifyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_NOTIFY_SHOW:
				if (imageLoadCallback != null) {
					imageLoadCallback.success((ImageInfo) msg.obj);
				}
				break;
			case MSG_NOTIFY_EXCEPTION:
				if (imageLoadCallback != null) {
					imageLoadCallback.fail((ImageInfo) msg.obj);
				}
				break;
			}
		}

	}

	/**
	 * 内部的后台线程类
	 */
	class BackgroundHandler extends Handler {

		public BackgroundHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WORK:
				loadImage();
				if (running) {
					// While running, the worker takes its next request 10 ms later; once stopped
					// it clears pending MSG_WORK so the loop ends.
					sendMessageDelayed(obtainMessage(MSG_WORK), 10);
				} else {
					removeMessages(MSG_WORK);
				}
				break;
			}
		}

	}
}
