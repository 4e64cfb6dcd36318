/*
 * Stand-in for the outside concurrency library's BackgroundOperatorInActiveWait (no registry
 * serves it), written from this project's callers. A daemon thread waits the inactive time, or
 * until notifyInactiveWait, then the lazy-run time, then runs its tasks, over and over until
 * stopped; a stopped task gets onEnd.
 */
package com.seeyon.ctp.util.concurrent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brilelia.utils.InactiveWait;

public class BackgroundOperatorInActiveWait {
	private final InactiveWait fWait;
	private final List<RunnableEnd> fTasks = new CopyOnWriteArrayList<RunnableEnd>();
	private final Thread fThread;

	BackgroundOperatorInActiveWait(String aName, long aInactiveWait, long aLazyRun, RunnableEnd aTask) {
		fWait = new InactiveWait(aInactiveWait, aLazyRun);
		fTasks.add(aTask);
		fThread = new Thread(this::loop, aName);
		fThread.setDaemon(true);
		fThread.start();
	}

	private void loop() {
		try {
			while (!fTasks.isEmpty()) {
				fWait.waitInactive();
				fWait.waitLazyRun();
				for (RunnableEnd fTask : fTasks) {
					fTask.run();
				}
			}
		} catch (InterruptedException ex) {
			// stops the runner
		}
	}

	/** Ends the inactive wait, so the tasks run after the lazy-run time. */
	public void notifyInactiveWait() {
		fWait.notifyInactiveWait();
	}

	/** Takes aTask off the runner without ending it. */
	public void removeTask_InactiveWait(RunnableEnd aTask) {
		fTasks.remove(aTask);
		fWait.notifyAllWait();
	}

	/**
	 * Takes aTask off the runner and calls its onEnd; the runner stops with its last task. With
	 * aWaitEnd, returns once the runner has ended.
	 */
	public void stop(RunnableEnd aTask, boolean aWaitEnd) {
		removeTask_InactiveWait(aTask);
		aTask.onEnd();
		if (aWaitEnd && fTasks.isEmpty()) {
			try {
				fThread.join();
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
			}
		}
	}
}
