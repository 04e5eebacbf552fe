/*
 * Queues resource download requests and runs them on a small pool of worker threads, reporting
 * each result through a callback. The constructor starts between one and five HandlerThreads. Each
 * worker's handler blocks on one shared bounded queue, downloads a single item with
 * HttpBytes.getHttpBytes, and reschedules itself 10 ms later while running is true. Results are
 * posted to a handler bound to the constructing thread, which calls success or fail on the
 * callback if it is still set. After stopThreads, new requests are ignored and pending results are
 * dropped.
 */
package com.renleria.dev.framework.resourceload;

import android.annotation.SuppressLint;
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

@SuppressLint("HandlerLeak")
public class AsyncResourceLoader {
	private static final int MSG_WORK = 1;
	private static final int MSG_NOTIFY_SHOW = 2;
	private static final int MSG_NOTIFY_EXCEPTION = 3;

	private static final int MAX_LOAD_IMAGE_THREADS_COUNT = 5;
	private static final int MIN_LOAD_IMAGE_THREADS_COUNT = 1;

	private IResourceDownloadCallback resourceDownloadCallback;
	private ResourceDownload resourceDownload;
	private BlockingQueue<ResourceInfo> mBasket;

	private ArrayList<HandlerThread> workThreads;
	private int workThreadCounts;

	/**
	 * Created with the no-argument Handler constructor, so it binds to the Looper of the thread
	 * that builds the loader; that thread must have one, and all callbacks run there.
	 */
	private NotifyHandler notifyHandler;
	private boolean running;

	public AsyncResourceLoader(IResourceDownloadCallback callback,		int workThreadCounts) {
		this.resourceDownloadCallback = callback;
		this.resourceDownload = new ResourceDownload();

		this.notifyHandler = new NotifyHandler();

		// The queue is shared by every worker and holds at most 1000 pending requests.
		this.mBasket = new ArrayBlockingQueue<ResourceInfo>(1000);

		this.workThreads = new ArrayList<HandlerThread>();
		this.workThreadCounts = checkWorkThreadCounts(workThreadCounts);
		HandlerThread handlerThread;
		BackgroundHandler handler;
		for (int i = 0; i < this.workThreadCounts; i++) {
			handlerThread = new HandlerThread("handlerThread" + i);
			this.workThreads.add(handlerThread);
			handlerThread.start();
			handler = new BackgroundHandler(handlerThread.getLooper());
			// Each worker gets only this one initial MSG_WORK; BackgroundHandler keeps the loop
			// going by re-posting it after every item.
			handler.sendMessage(handler.obtainMessage(MSG_WORK));
		}

		this.running = true;
	}

	/**
	 * Clamps the requested count to the range 1 to 5, so 0 becomes 1 and 8 becomes 5.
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
	 * 停止加载图片的工作线程
	 */
	public void stopThreads() {
		this.running = false;
		this.resourceDownloadCallback = null;
		if (this.workThreads.size() > 0) {
			HandlerThread handlerThread;
			for (int i = 0; i < this.workThreads.size(); i++) {
				handlerThread = this.workThreads.get(i);
				// A worker blocked in mBasket.take() is woken with InterruptedException, which
				// downLoadResource swallows; because running is already false, it then removes its
				// MSG_WORK instead of re-posting it.
				handlerThread.interrupt();
				handlerThread.quit();
			}
			this.workThreads.clear();
		}
		clearWorks();
		System.gc();
	}

	/**
	 * 清空待下载队列
	 */
	public void clearWorks() {
		this.mBasket.clear();
	}
	/**
	 * Removal uses ResourceInfo.equals, which compares only the url, so the key argument has no
	 * effect; an item a worker has already taken is not affected.
	 */
	public void cancelLoad(String key, String url){
		this.mBasket.remove(new ResourceInfo(key, url));
	}
	/**
	 * 添加给定图片信息请求下载任务
	 *
	 * @param resourceInfo
	 *            - 当前待下载图片信息
	 */
	public void downLoadResource(ResourceInfo resourceInfo) {
		if (!running) {
			return;
		}
		// A request with an empty url fails at once, and its callback runs on the caller's thread
		// rather than the notify thread.
		if (TextUtils.isEmpty(resourceInfo.getUrl())) {
			if (resourceDownloadCallback != null) {
				resourceDownloadCallback.fail4ResourceDownload(resourceInfo);
			}
			return;
		}
		// Duplicates are judged by url alone, so a second request for a queued url is dropped even
		// if its key differs.
		if (!mBasket.contains(resourceInfo)) {
			try {
				// If the queue is still full after 5 ms, offer returns false and the request is
				// dropped without any callback.
				mBasket.offer(resourceInfo, 5, TimeUnit.MILLISECONDS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从请求下载堆栈中取出给定的图片信息，同步下载
	 */
	private void downLoadResource() {
		ResourceInfo resourceInfo = null;
		try {
			// Blocks this worker's looper until a request arrives, so no other message on that
			// thread runs in the meantime.
			resourceInfo = mBasket.take();
			// The key becomes the per-resource subfolder under the cache directory.
			String localPath = resourceInfo.getKey();

            boolean isDownloaded = false;
			try {
				isDownloaded = HttpBytes.getHttpBytes(localPath, resourceInfo.getUrl(), resourceInfo.getMaxSize());
			} catch (IOException e) {
                isDownloaded = false;
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                isDownloaded = false;
                Loger.d("OutOfMemoryError url = " + resourceInfo.getUrl() + " key = " + localPath);
                e.printStackTrace();
            }

            if (isDownloaded) {
				synchronized (this) {
					// Success is delivered 10 ms later, while failure is delivered at once; both
					// carry the same ResourceInfo in msg.obj.
					notifyHandler.sendMessageDelayed(notifyHandler.obtainMessage(MSG_NOTIFY_SHOW, resourceInfo), 10);
				}
			} else {
				synchronized (this) {
					notifyHandler.sendMessage(notifyHandler.obtainMessage(MSG_NOTIFY_EXCEPTION, resourceInfo));
				}
			}
		} catch (InterruptedException e) {
			// ignore this exception please
		}
	}

	class BackgroundHandler extends Handler {
		public BackgroundHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_WORK:
				downLoadResource();
				if (running) {
					sendMessageDelayed(obtainMessage(MSG_WORK), 10);
				} else {
					removeMessages(MSG_WORK);
				}
				break;
			}
		};
	}

	class NotifyHandler extends Handler {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MSG_NOTIFY_SHOW:
				if (resourceDownloadCallback != null) {
					resourceDownloadCallback
							.success4ResourceDownload((ResourceInfo) msg.obj);
				}
				break;
			case MSG_NOTIFY_EXCEPTION:
				if (resourceDownloadCallback != null) {
					resourceDownloadCallback
							.fail4ResourceDownload((ResourceInfo) msg.obj);
				}
				break;
			}
		};
	}

	/**
	 * Both methods are called on the thread that constructed the loader, except the empty-url
	 * failure from downLoadResource(ResourceInfo).
	 */
	public interface IResourceDownloadCallback {
		/**
		 * 当拉去图片过程成功时执行的方法
		 *
		 * @param resourceInfo
		 *            - 当前拉出的图片信息
		 */
		public void success4ResourceDownload(ResourceInfo resourceInfo);

		/**
		 * 当拉去图片过程失败时执行的方法
		 *
		 * @param resourceInfo
		 *            - 当前拉出的图片信息
		 */
		public void fail4ResourceDownload(ResourceInfo resourceInfo);
	}
}
