/*
 * Downloads one URL into saveDir by splitting it into byte ranges that are fetched in parallel
 * threads. download first asks for the size with a HEAD request and pre-sizes a "-incomplete"
 * file. It then starts one thread per range, and each thread runs downloadPart, which writes its
 * slice at the matching offset. The threads share an AtomicLong byte count, an error list and the
 * volatile stopped flag that stop sets. After all threads are joined, the temp file is renamed
 * only if nothing failed and every byte arrived; otherwise it is deleted and onDownloadFailed is
 * reported.
 */
package com.bridanor.common.download;

import android.content.Context;

import com.bridanor.common.log.GLogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 多线程分段下载：每个线程以 Range 请求下载一段，写入"文件名-incomplete"，全部完成后改名为
 * 下载地址中的文件名；失败或停止时删除未完成的文件。download 会阻塞到结束。
 */
public class FileDownloader {

	private static final String TAG = "FileDownloader";
	private static final int TIMEOUT = 10 * 1000;

	public interface DownloadProgressListener {
		/** 已取得文件大小、建好未完成文件时调用 */
		void onDownloadStart(long fileSize, File saveFile);

		void onDownloadSize(long curSize);

		void onDownloadFinish(long fileSize);

		void onDownloadFailed(String errMsg);
	}

	private final String downloadUrl;
	private final File saveDir;
	private final int threadNum;
	/**
	 * Volatile so that a stop from another thread is seen by the worker read loops, which check it
	 * before each read.
	 */
	private volatile boolean stopped = false;

	public FileDownloader(Context context, String downloadUrl, File saveDir, int threadNum) {
		this.downloadUrl = downloadUrl;
		this.saveDir = saveDir;
		// A thread count of zero or less is raised to one, so the block-size division never
		// divides by zero.
		this.threadNum = Math.max(1, threadNum);
	}

	public void stop() {
		stopped = true;
	}

	public void download(final DownloadProgressListener listener) {
		// The name is the URL text after the last slash with any query cut off, so
		// ".../app.apk?v=2" gives "app.apk".
		String name = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		if (query >= 0) {
			name = name.substring(0, query);
		}
		final File saveFile = new File(saveDir, name);
		final File tmpFile = new File(saveDir, name + "-incomplete");
		final long fileSize;
		saveDir.mkdirs();
		try {
			fileSize = fetchFileSize();
			if (fileSize <= 0) {
				listener.onDownloadFailed("无法获取文件大小");
				return;
			}
			RandomAccessFile raf = new RandomAccessFile(tmpFile, "rw");
			// Pre-sizing to the full length lets each thread seek to its own offset and write
			// independently.
			raf.setLength(fileSize);
			raf.close();
		} catch (IOException e) {
			GLogUtil.error(TAG, "download: " + e);
			tmpFile.delete();
			listener.onDownloadFailed("下载失败");
			return;
		}
		listener.onDownloadStart(fileSize, saveFile);

		final AtomicLong downloaded = new AtomicLong();
		final List<IOException> errors = new ArrayList<IOException>();
		// Ceiling division makes the blocks cover the whole file: 10 bytes over 3 threads gives
		// block 4 and ranges 0-3, 4-7, 8-9.
		long block = (fileSize + threadNum - 1) / threadNum;
		List<Thread> threads = new ArrayList<Thread>();
		for (int i = 0; i < threadNum; i++) {
			final long start = i * block;
			final long end = Math.min(fileSize, start + block) - 1;
			// With fewer bytes than threads, the later ranges are empty: 2 bytes over 3 threads
			// gives 0-0 and 1-1, and the third range would start at 2, past end 1, so the loop
			// stops.
			if (start > end) {
				break;
			}
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						downloadPart(tmpFile, start, end, downloaded, listener);
					} catch (IOException e) {
						// Several workers may fail at once and ArrayList is not thread-safe, so
						// adds lock on the list itself.
						synchronized (errors) {
							errors.add(e);
						}
					}
				}
			});
			threads.add(thread);
			thread.start();
		}
		for (Thread thread : threads) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				stopped = true;
			}
		}
		// Comparing the shared count with fileSize catches short transfers that raised no
		// exception.
		if (stopped || !errors.isEmpty() || downloaded.get() != fileSize) {
			tmpFile.delete();
			listener.onDownloadFailed(stopped ? "下载已停止" : "下载失败");
			return;
		}
		// Any earlier copy is removed first so the rename target is free.
		saveFile.delete();
		if (!tmpFile.renameTo(saveFile)) {
			tmpFile.delete();
			listener.onDownloadFailed("保存文件失败");
			return;
		}
		listener.onDownloadFinish(fileSize);
	}

	private long fetchFileSize() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("HEAD");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when no length is sent, which download treats as a
			// failure.
			return conn.getContentLength();
		} finally {
			conn.disconnect();
		}
	}

	private void downloadPart(File file, long start, long end, AtomicLong downloaded,
			DownloadProgressListener listener) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			// Only 206 is accepted; a server that ignores Range answers 200 with the whole file,
			// so the part fails.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			raf.seek(start);
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			long left = end - start + 1;
			int len;
			// Each read is capped at the bytes left, so extra data cannot spill into the next
			// range; onDownloadSize runs on these worker threads with the running total across all
			// threads.
			while (left > 0 && !stopped && (len = in.read(buf, 0, (int) Math.min(buf.length, left))) != -1) {
				raf.write(buf, 0, len);
				left -= len;
				listener.onDownloadSize(downloaded.addAndGet(len));
			}
			in.close();
			// Running out of stream before the range is filled is an error, but a stop is not,
			// since download reports that case itself.
			if (left > 0 && !stopped) {
				throw new IOException("连接中断");
			}
		} finally {
			raf.close();
			conn.disconnect();
		}
	}
}
