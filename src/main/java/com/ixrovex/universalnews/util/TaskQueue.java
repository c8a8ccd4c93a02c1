/*
 * Runs posted Runnables one at a time, in post order, on a daemon worker thread at maximum
 * priority. post appends a task under the tasks lock and notifies the worker. The worker loop in
 * internalRun pulls tasks through getNextTask, which waits while the list is empty. The loop ends
 * once running is false or the thread field no longer refers to the worker, which is how stop and
 * clear end it. waitThread and resumeThread lock on thread, so start must run first.
 */
package com.ixrovex.universalnews.util;

import android.util.Log;

import com.ensighten.Ensighten;

import java.util.LinkedList;

public class TaskQueue {
	private LinkedList<Runnable> tasks = new LinkedList<Runnable>();
	private Runnable internalRunnable = new InternalRunnable();

	private volatile Thread thread;

	private volatile boolean running;

	private class InternalRunnable implements Runnable {
		@Override
		public void run() {
			Ensighten.evaluateEvent(this,"run",null);
			internalRun();
		}
	}

	public void start() {
		Ensighten.evaluateEvent(this,"start",null);
		if (!running) {
			thread = new Thread(internalRunnable);
			thread.setDaemon(true);
			running = true;
			thread.setPriority(Thread.MAX_PRIORITY);
			thread.start();
		}
	}

	public void waitThread() {
		Ensighten.evaluateEvent(this,"waitThread",null);
		try {
			synchronized (thread) {
				thread.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void resumeThread() {
		Ensighten.evaluateEvent(this,"resumeThread",null);
		synchronized (thread) {
			thread.notifyAll();
		}
	}

	public void stop() {
		Ensighten.evaluateEvent(this,"stop",null);
		running = false;
	}

	public void post(Runnable task) {
		Ensighten.evaluateEvent(this,"post",new Object[]{task});
		synchronized (tasks) {
			tasks.addLast(task);
			tasks.notify();
		}
	}

	public void clear() {
		Ensighten.evaluateEvent(this,"clear",null);
		synchronized (tasks) {
			tasks.clear();
			running = false;
			tasks.notifyAll();
			thread = new Thread(internalRunnable);
			thread.setDaemon(true);
		}
	}

	private Runnable getNextTask() {
		Runnable task = null;
		Ensighten.evaluateEvent(this,"getNextTask",null);
		synchronized (tasks) {

			// If there aren't any tasks, wait.
			if (tasks.isEmpty()) {
				try {
					// After waking, the method returns null instead of a task. internalRun then
					// rechecks running before asking again, which lets clear's notifyAll end the
					// worker.
					tasks.wait();
				} catch (InterruptedException e) {
					Log.e("FlowTextView", "Task interrupted", e);
					stop();
				}
			} else {
				task = tasks.removeFirst();
			}
		}

		return task;
	}

	private void internalRun() {
		Ensighten.evaluateEvent(this,"internalRun",null);
		while (running && thread == Thread.currentThread()) {
			Runnable task = getNextTask();
			if (task != null) {
				try {
					task.run();
				} catch (Throwable t) {
					// Any Throwable from a task is logged and swallowed, so one failing task does
					// not end the worker loop.
					Log.e("FlowTextView", "Task threw an exception", t);
				}
			}
		}
	}
}
