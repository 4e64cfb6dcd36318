/*
 * Stand-in for the outside concurrency library's BackgroundRunnable (no registry serves it),
 * written from this project's callers: a task run again and again while isRunTask is true.
 */
package com.seeyon.ctp.util.concurrent;

public interface BackgroundRunnable extends RunnableEnd {
	public boolean isRunTask();
}
