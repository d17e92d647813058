/*
 * Eagerly created singleton holding one cached thread pool: execute hands each runnable to submit,
 * which reuses idle threads or starts new ones with no fixed limit, and the returned Future is
 * discarded.
 */
package com.brivanix.coolmmsuv.view;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolFactory {
	private static ThreadPoolFactory ourInstance = new ThreadPoolFactory();

	private ExecutorService threadPool = null;

	public static ThreadPoolFactory getInstance() {
		return ourInstance;
	}

	private ThreadPoolFactory() {
		threadPool = Executors.newCachedThreadPool();
	}

	public void execute(Runnable run) {
		threadPool.submit(run);
	}
}
