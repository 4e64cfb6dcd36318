/*
 * Stand-in for the outside concurrency library's RunnableEnd (no registry serves it), written
 * from this project's callers: a background task that is told when its runner ends.
 */
package com.seeyon.ctp.util.concurrent;

public interface RunnableEnd extends Runnable {
	public void onEnd();
}
