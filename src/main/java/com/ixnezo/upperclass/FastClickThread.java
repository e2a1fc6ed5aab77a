/*
 * Runs a task once after a countdown that can be extended. A background thread lowers a counter
 * every 600 ms and runs the task when the counter reaches zero; setRemain resets the count and
 * starts the thread if it is idle.
 */
package com.ixnezo.upperclass;

import java.util.concurrent.atomic.AtomicInteger;

public class FastClickThread {
	private Runnable taskRunnable;
	private Thread taskThread;
	private volatile boolean running = false;
	
	private AtomicInteger atomicInteger = new AtomicInteger();
	
	private Runnable rootRunnable = new Runnable() {
		
		@Override
		public void run() {
			int nValue = 0;
			do {
				// The decrement comes before the sleep, so a remain of 3 gives about 1800 ms
				// before the task runs.
				nValue = atomicInteger.decrementAndGet();
				try {
					Thread.sleep(600);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
			} while (nValue > 0);
			
			synchronized (FastClickThread.this) {
				if (taskRunnable != null) {
					taskRunnable.run();
				}
				running = false;
			}
			
		}
	};
	
	public void setTask(Runnable runnable) {
		taskRunnable = runnable;
	}
	
	/**
	 * Clearing the task and zeroing the counter make the thread stop after its current sleep
	 * without running anything, and join waits for that.
	 */
	public void cancelThread() {
		if (isRunning()) {
			setTask(null);
			atomicInteger.set(0);
			try {
				taskThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void startDecThread() {
		if (!running) {
			taskThread = new Thread(rootRunnable);
			taskThread.start();
			running = true;
		}
	}
	
	public boolean isRunning() {
		return running;
	}
	
	public int getRemain() {
		return atomicInteger.get();
	}
	
	public void setRemain(int paramValue) {
		atomicInteger.set(paramValue);
		startDecThread();
	}
}
