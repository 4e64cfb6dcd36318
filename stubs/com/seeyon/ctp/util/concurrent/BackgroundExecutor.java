/*
 * Stand-in for the outside concurrency library's BackgroundExecutor (no registry serves it),
 * written from this project's callers: starts the background runners.
 */
package com.seeyon.ctp.util.concurrent;

public class BackgroundExecutor {

	/** Runs aTask on its own thread after each inactive wait and lazy-run wait. */
	public static BackgroundOperatorInActiveWait executeBackgroundExecutorInActiveWait(String aName,
			long aInactiveWait, long aLazyRun, RunnableEnd aTask) {
		return new BackgroundOperatorInActiveWait(aName, aInactiveWait, aLazyRun, aTask);
	}

	/** Runs aTask on its own thread every aWaitTime milliseconds. */
	public static BackgroundOperator executeBackgroundExecutor(String aName, long aWaitTime,
			BackgroundRunnable aTask) {
		return new BackgroundOperator(aName, aWaitTime, aTask);
	}
}
