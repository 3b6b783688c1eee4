/*
 * Runs a RequestTask's execute on the thread that calls run, then posts its onFinished to the main
 * thread, so onFinished always comes after execute returns.
 */
package com.obleno.sdk.threading;

import android.os.Handler;
import android.os.Looper;

import com.obleno.sdk.request.RequestTask;

public final class CallbackRunner implements Runnable {
	RequestTask task;
	private final Handler handler = new Handler(Looper.getMainLooper());
	
	public CallbackRunner(RequestTask task) {
		this.task = task;
	}

	@Override
	public final void run() {

		task.execute();

		// This post is never reached if execute throws, so onFinished is then never called.
		handler.post(new Runnable() {
			@Override
			public final void run() {
				task.onFinished();
			}
		});
	}
}
