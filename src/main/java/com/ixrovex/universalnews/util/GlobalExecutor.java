/*
 * Lazily builds one shared thread pool and returns it through a single instance. getInstance
 * creates that instance from the application context on its first call. The executor lives in a
 * static field, so setExecutor replaces it for every caller.
 */
package com.ixrovex.universalnews.util;

import android.content.Context;

import com.ensighten.Ensighten;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class GlobalExecutor {

	private int CORE_THREAD_POOL_SIZE = 50;
	private int MAX_THREAD_POOL_SIZE = 50;

	private static GlobalExecutor mInstance = null;
	private static ExecutorService mExecutor;
	
	/**
	 * This is a singleton class
	 */
	private GlobalExecutor(Context context) {
		// Core and maximum sizes are both 50, so at most 50 tasks run at once. The
		// LinkedBlockingQueue is unbounded, so further tasks wait in it instead of being rejected.
		setExecutor(new ThreadPoolExecutor(CORE_THREAD_POOL_SIZE,
				MAX_THREAD_POOL_SIZE, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>()));
	}
	
	public static GlobalExecutor getInstance(Context context) {
		Ensighten.evaluateEvent(null,"com.ixrovex.universalnews.util.GlobalExecutor","getInstance",new Object[]{context});
		if(mInstance == null) {
			mInstance = new GlobalExecutor(context.getApplicationContext());
		}
		return mInstance;
	}
	
	public ExecutorService getExecutor() {
		Ensighten.evaluateEvent(this,"getExecutor",null);
		return mExecutor;
	}

	public void setExecutor(ExecutorService mExecutor) {
		Ensighten.evaluateEvent(this,"setExecutor",new Object[]{mExecutor});
		GlobalExecutor.mExecutor = mExecutor;
	}

}
