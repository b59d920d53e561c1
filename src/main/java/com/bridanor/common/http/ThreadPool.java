/*
 * Runs background tasks on a shared pool of three threads; further tasks wait in the queue until a
 * thread is free.
 */
package com.bridanor.common.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池。
 */
public class ThreadPool {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	public static void execute(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
