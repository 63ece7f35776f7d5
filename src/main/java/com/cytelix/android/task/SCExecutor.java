package com.cytelix.android.task;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Wraps one thread pool and keeps every Future from submitAndAdd so callers can wait on all of
 * them. The default pool size is 4 * cores - 1, e.g. 4 cores give 15 threads and 1 core gives 3.
 */
public class SCExecutor {
	/** Tag for logging purposes. */
	private static final String TAG = "SCExecutor";

	/** The number of cores available on this device. */
	public static final int NUMBER_OF_CORES = Runtime.getRuntime()
			.availableProcessors();

	/** The default number of threads for the FixedThreadPool. */
	public static final int DEFAULT_NUM_THREADS = 4 * NUMBER_OF_CORES - 1;

	/** Internal ExecutorService. */
	public final ExecutorService _service;

	/** Internal list of futures. */
	public final List<Future<?>> _futures;

	/** Simple flag for errors/exceptions. */
	public boolean FLAG_ERROR;

	/**
	 * inNumThreads is ignored for the cached pool. Zero or negative values are clamped to 1 for
	 * the fixed pool.
	 */
	private SCExecutor(boolean inUseCachedPool, int inNumThreads) {
		if (inUseCachedPool)
			_service = Executors.newCachedThreadPool();
		else
			_service = Executors
					.newFixedThreadPool(inNumThreads <= 0 ? 1 : inNumThreads);

		// Synchronized so submitAndAdd can add from several threads.
		_futures = Collections.synchronizedList(new ArrayList<Future<?>>());
		FLAG_ERROR = false;
	}

	public SCExecutor(boolean inUseCachedPool) {
		this(inUseCachedPool, DEFAULT_NUM_THREADS);
	}

	public SCExecutor(int inNumThreads) {
		this(false, inNumThreads);
	}

	public SCExecutor() {
		this(false, DEFAULT_NUM_THREADS);
	}

	/** Get the number of futures we've submitted. */
	public int getNumFutures() {
		return _futures.size();
	}

	/** Submits a runnable, adds the future to a list, then returns the future.
	 *
	 * @param inRunnable The runnable to submit.
	 * @return The future.
	 */
	public Future<?> submitAndAdd(Runnable inRunnable) {
		Future<?> res = _service.submit(inRunnable);
		_futures.add(res);
		return res;
	}


	/**
	 * Futures are awaited in submission order. A failed or interrupted future is only logged and
	 * still triggers the callback, so the callback fires once per future. After shutdown, further
	 * submissions are rejected.
	 */
	public SCExecutor waitForAllToFinishThenShutDown(OnFinishedCallback inCallback) {
		// Wait for each future in turn, notifying the callback after each one. By index, so a
		// future that a running task adds meanwhile is waited on too.
		for (int x = 0; x < _futures.size(); x++) {
			Future<?> f = _futures.get(x);
			try {
				f.get();
			} catch (InterruptedException e) {
				Log.e(TAG, "waitForAllToFinish: InturruptedException", e);
			} catch (ExecutionException e) {
				Log.e(TAG, "waitForAllToFinish: ExecutionException", e);
			}

			if (inCallback != null)
				inCallback.onFutureFinish();
		}

		_service.shutdown();
		return this;
	}

	public SCExecutor waitForAllToFinishThenShutDown() {
		return waitForAllToFinishThenShutDown(null);
	}

	public static abstract class OnFinishedCallback {
		public abstract void onFutureFinish();
	}
}
