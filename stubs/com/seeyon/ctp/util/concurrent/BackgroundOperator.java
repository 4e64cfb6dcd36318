/*
 * Stand-in for the outside concurrency library's BackgroundOperator (no registry serves it),
 * written from this project's callers: a daemon thread that runs its task every wait time, or
 * earlier when notified, until stopped; then it calls the task's onEnd.
 */
package com.seeyon.ctp.util.concurrent;

public class BackgroundOperator {
	private final long fWaitTime;
	private final BackgroundRunnable fTask;
	private final Thread fThread;
	private volatile boolean fStopped = false;

	BackgroundOperator(String aName, long aWaitTime, BackgroundRunnable aTask) {
		fWaitTime = aWaitTime;
		fTask = aTask;
		fThread = new Thread(this::loop, aName);
		fThread.setDaemon(true);
		fThread.start();
	}

	private void loop() {
		try {
			while (!fStopped) {
				synchronized (this) {
					this.wait(fWaitTime);
				}
				if (!fStopped && fTask.isRunTask()) {
					fTask.run();
				}
			}
		} catch (InterruptedException ex) {
			// stops the runner
		} finally {
			fTask.onEnd();
		}
	}

	/** Ends the current wait, so the task runs now. */
	public void notifyWaitTime() {
		synchronized (this) {
			this.notifyAll();
		}
	}

	/** Stops the runner; with aWaitEnd, returns once it has ended. */
	public void stop(boolean aWaitEnd) throws InterruptedException {
		fStopped = true;
		notifyWaitTime();
		if (aWaitEnd) {
			fThread.join();
		}
	}
}
