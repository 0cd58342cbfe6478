/*
 * Both pause and delete make every range thread stop at its next isCurrent check. Pause clears
 * running, and delete also raises generation. start() hands the work to a worker thread that first
 * joins the previous worker, so two runs never write at once. A finished run posts unpacking to
 * the main thread. end() then either tells the listener or, when there is none, calls complete().
 * complete() submits the unit through UpdateHelper, and both complete() and delete() drop the unit
 * from CacheObjectUtils.
 */
package com.download.cache.mult_thread;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.download.UpdateHelper;
import com.download.cache.CacheObjectUtils;
import com.download.task.ZipExtractorTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import module.user.DownloadBean;

/**
 * Downloads one unit package with several threads, each fetching its own byte range into the same
 * file, then unpacks it beside the zip (saveDir + unitNo). Listener calls arrive on the UI thread.
 * pause() keeps each thread's position, so start() resumes where it stopped.
 */
public class DownloadUtil {

	private static final String TAG = "DownloadUtil";

	public String util_id;

	private final int threadCount;
	private final String saveDir;
	private final String fileName;
	private final String urlstr;
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnDownloadListener listener;

	/**
	 * Stays -1 until a run reads Content-Length; later runs skip the size request and keep the
	 * preallocated file.
	 */
	private int fileSize = -1;
	/** Bytes already fetched by each thread, counted from the start of its range. */
	private int[] done;
	/**
	 * Total bytes written by all threads across all runs; download() compares it with fileSize
	 * before unpacking, and it is the value each progress report carries.
	 */
	private final AtomicInteger downloaded = new AtomicInteger();
	private volatile boolean running;
	private volatile boolean finished;
	/** Raised by every start(), so threads of an earlier run stop. */
	private volatile int generation;
	/**
	 * The most recently started worker; the next start() joins it before downloading.
	 */
	private Thread worker;

	public interface OnDownloadListener {
		void downloadStart(int fileSize);
		void downloadProgress(int downloadedBytes, String url);
		void downloadEnd();
	}

	public DownloadUtil(int threadCount, String saveDir, String fileName, String url, String unitId, Context context) {
		this.threadCount = threadCount;
		this.saveDir = saveDir;
		this.fileName = fileName;
		this.urlstr = url;
		this.util_id = unitId;
		// Only the application context is kept, so no screen is held by a running download.
		this.context = context.getApplicationContext();
		this.done = new int[threadCount];
	}

	public void setOnDownloadListener(OnDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始或继续下载
	 */
	public synchronized void start() {
		// A running or finished download ignores start(), and without saveDir there is nowhere to
		// write.
		if (running || finished || saveDir == null) {
			return;
		}
		running = true;
		// Threads of this run carry gen; a later start() or delete() changes generation, so
		// isCurrent(gen) turns false for them.
		final int gen = ++generation;
		final Thread previous = worker;
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// A run that was just paused must end before this one writes the same ranges.
					if (previous != null) {
						previous.join();
					}
					download(gen);
				} catch (Exception e) {
					Log.e(TAG, "download " + urlstr + " failed", e);
					// A failed run is left paused, so a later start() retries from the saved
					// positions.
					running = false;
				}
			}
		});
		worker.start();
	}

	public synchronized void pause() {
		running = false;
	}

	/**
	 * 删除下载：停止并删除未完成的文件
	 */
	public synchronized void delete() {
		running = false;
		finished = true;
		// Clearing running and raising generation means no thread of any run passes isCurrent
		// again.
		generation++;
		if (saveDir != null) {
			new File(saveDir + fileName).delete();
		}
		remove();
	}

	/**
	 * 下载完成：记录版本，移出下载列表
	 */
	public synchronized void complete() {
		finished = true;
		// Looks up this unit's bean in the caching list and submits it before remove() drops it; a
		// unit missing from the list is only removed.
		for (DownloadBean bean : CacheObjectUtils.getCachingDataList()) {
			if (bean.unitid.equals(util_id)) {
				UpdateHelper.getInstance(context).submit_object(bean);
				break;
			}
		}
		remove();
	}

	private void remove() {
		CacheObjectUtils.removeDownloadUtils(util_id);
		CacheObjectUtils.removeCachingObject(util_id);
	}

	private boolean isCurrent(int gen) {
		return running && gen == generation;
	}

	private void download(final int gen) throws Exception {
		File file = new File(saveDir + fileName);
		if (fileSize < 0) {
			HttpURLConnection conn = open(-1, -1);
			// Only HTTP 200 with a known length is accepted; a length of -1 throws and leaves
			// fileSize unset, so the next start() asks again.
			int size = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? conn.getContentLength() : -1;
			conn.disconnect();
			if (size < 0) {
				throw new IOException("no file or no content length");
			}
			fileSize = size;
			file.getParentFile().mkdirs();
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			// Preallocating the whole file lets each thread seek straight to its own offset.
			raf.setLength(fileSize);
			raf.close();
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.downloadStart(fileSize);
				}
			}
		});

		// Ceiling division: fileSize 10 with 3 threads gives block 4 and ranges 0-3, 4-7 and 8-9.
		// With more threads than bytes, the extra ranges start past the end and fetchRange returns
		// at once.
		int block = (fileSize + threadCount - 1) / threadCount;
		Thread[] threads = new Thread[threadCount];
		// A single flag shared by all range threads, read only after every thread has joined.
		final boolean[] failed = new boolean[1];
		for (int i = 0; i < threadCount; i++) {
			final int index = i;
			final int from = i * block;
			final int to = Math.min(fileSize, from + block) - 1;
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						fetchRange(gen, index, from, to);
					} catch (IOException e) {
						Log.e(TAG, "range " + from + "-" + to + " of " + urlstr + " failed", e);
						failed[0] = true;
					}
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		if (failed[0]) {
			// Kept as paused; start() fetches what is missing.
			running = false;
			return;
		}
		// A paused, deleted or superseded run, or one still short of the full size, stops here
		// without unpacking.
		if (!isCurrent(gen) || downloaded.get() < fileSize) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				unpack();
			}
		});
	}

	private void fetchRange(int gen, int index, int from, int to) throws IOException {
		// Resumes after the bytes this range already holds; a range that is already complete, or a
		// run no longer current, returns at once.
		int start = from + done[index];
		if (start > to || !isCurrent(gen)) {
			return;
		}
		HttpURLConnection conn = open(start, to);
		InputStream in = null;
		RandomAccessFile raf = null;
		int left = to - start + 1;
		try {
			in = conn.getInputStream();
			// A server that ignores Range sends the whole file: skip to this range.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				long skip = start;
				while (skip > 0) {
					long n = in.skip(skip);
					if (n <= 0) {
						throw new IOException("short file");
					}
					skip -= n;
				}
			}
			raf = new RandomAccessFile(saveDir + fileName, "rw");
			raf.seek(start);
			byte[] buffer = new byte[16 * 1024];
			int len;
			// Reads at most the bytes the range still needs, so a full-file response never spills
			// into the next range, and stops as soon as the run is paused or superseded.
			while (left > 0 && isCurrent(gen) && (len = in.read(buffer, 0, Math.min(buffer.length, left))) > 0) {
				raf.write(buffer, 0, len);
				left -= len;
				// done lets a later run resume this range; total is captured per chunk, so each
				// posted progress report carries its own count.
				done[index] += len;
				final int total = downloaded.addAndGet(len);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.downloadProgress(total, urlstr);
						}
					}
				});
			}
		} finally {
			if (raf != null) {
				raf.close();
			}
			if (in != null) {
				in.close();
			}
			conn.disconnect();
		}
		// A stream that ends before the range is full is an error only for a current run; a paused
		// run is expected to stop short.
		if (left > 0 && isCurrent(gen)) {
			throw new IOException("connection closed early");
		}
	}

	/**
	 * A negative from sends no Range header and asks for the whole file, which is how the size
	 * request is made.
	 */
	private HttpURLConnection open(int from, int to) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlstr).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(20000);
		if (from >= 0) {
			conn.setRequestProperty("Range", "bytes=" + from + "-" + to);
		}
		return conn;
	}

	/**
	 * 解压到压缩包所在目录；完成后通知界面，无人监听时自行完成
	 */
	private void unpack() {
		ZipExtractorTask task = new ZipExtractorTask(saveDir + fileName, saveDir, context, true);
		task.setOnZipUnpackListener(new ZipExtractorTask.OnZipUnpackListener() {
			@Override
			public void onZipUnpackFinish() {
				end();
			}

			@Override
			public void onZipUnpackError() {
				// The zip stays, so the practice page can unpack it again.
				Log.e(TAG, "unpack " + fileName + " failed");
				end();
			}
		});
		task.execute();
	}

	/**
	 * complete() is called here only when no listener is set; with a listener, completion is left
	 * to downloadEnd.
	 */
	private void end() {
		running = false;
		if (listener != null) {
			listener.downloadEnd();
		} else {
			complete();
		}
	}
}
