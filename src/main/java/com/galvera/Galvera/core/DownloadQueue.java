/*
 * Runs GET downloads in submission order on one shared worker thread. Each enqueued URL becomes a
 * task that calls HttpClient.send directly, so its callback also runs on that worker.
 */
package com.galvera.Galvera.core;

import com.galvera.Galvera.communication.http.HttpClient;
import com.galvera.Galvera.communication.http.HttpMethod;
import com.galvera.Galvera.communication.http.ResponseCallback;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Downloads URLs one after another on a thread of their own.
 */
public final class DownloadQueue {
	/**
	 * One core and one maximum thread with an unbounded queue: downloads never run in parallel and
	 * none is rejected for lack of room.
	 */
	private static final ThreadPoolExecutor queue = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
			new LinkedBlockingQueue<Runnable>());

	public static ThreadPoolExecutor getQueue() {
		return queue;
	}

	/**
	 * Drops the downloads that have not started.
	 */
	public static void clear(ThreadPoolExecutor queue) {
		// Acts on the queue passed in, normally getQueue(); a download already running is not
		// stopped.
		queue.getQueue().clear();
	}

	public static void enqueue(final String url, final ResponseCallback callback) {
		queue.execute(new Runnable() {
			public void run() {
				HttpClient.send(HttpMethod.GET, url, null, callback);
			}
		});
	}
}
