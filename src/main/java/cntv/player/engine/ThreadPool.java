/*
 * Runs tasks on one shared cached pool. The pool adds a thread when none is idle, so a submitted
 * task does not wait behind others.
 */
package cntv.player.engine;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The player's background threads (P2P tasks, requests).
 */
public class ThreadPool {

	private static ThreadPool mThreadPool;
	private ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized ThreadPool getInstance() {
		if (mThreadPool == null) {
			mThreadPool = new ThreadPool();
		}
		return mThreadPool;
	}

	public void execute(Runnable task) {
		mExecutor.execute(task);
	}
}
