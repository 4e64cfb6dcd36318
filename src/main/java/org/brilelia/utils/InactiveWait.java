/*
 * Lets a worker thread pause for an idle period or a lazy-run period, and lets other threads end
 * that pause early or have coming pauses skipped. fWaitState records which kind of wait is in
 * progress, so each notify method wakes only its matching kind. fSkipState holds either a one-shot
 * state to skip (1 or 2) or, above C_iState_Max, a countdown of waits to skip. Both waits block on
 * this object's monitor for the configured milliseconds, so notifyAll or the timeout ends them.
 */
package org.brilelia.utils;

import java.util.concurrent.atomic.AtomicInteger;

public  class InactiveWait {

	private long fInactiveWait;
	private long fLazyRun;

	private AtomicInteger fWaitState = new AtomicInteger(0);

	private AtomicInteger fSkipState = new AtomicInteger(0);

	public static final int C_iState_None = 0;

	public static final int C_iState_InactiveWait = 1;

	public static final int C_iState_LazyRun = 2;

	public static final int C_iState_Max = 2;

	public InactiveWait() {

	}

	public InactiveWait(long aInactiveWait, long aLazyRun) {
		this();
		fInactiveWait = aInactiveWait;
		fLazyRun = aLazyRun;
	}

	public final long getInactiveWait() {
		return this.fInactiveWait;
	}

	public final void setInactiveWait(long aInactiveWait) {
		this.fInactiveWait = aInactiveWait;
	}

	public final long getLazyRun() {
		return this.fLazyRun;
	}

	public final void setLazyRun(long aLazyRun) {
		this.fLazyRun = aLazyRun;
	}

	/**
	 * Returns true while fSkipState holds a countdown above C_iState_Max, decrementing it on each
	 * call and resetting it to 0 when it falls back to C_iState_Max. Example: skipWaitCount(3)
	 * stores 5, so three calls skip and log counts 3, 2, 1. The third decrement lands on 2, which
	 * is set to 0, and the fourth call waits.
	 */
	private final boolean skipCountWait(boolean aIsInactive) {
		int fCount = fSkipState.get();
		if (fCount <= InactiveWait.C_iState_Max) {
			return false;
		}
		fCount -= InactiveWait.C_iState_Max;
		if (fSkipState.decrementAndGet() == InactiveWait.C_iState_Max) {
			fSkipState.set(0);
		}

		LogUtils.outDebugFmt("%s skip wait '%s',count=%d\r\n", Thread.currentThread().getName(),
				aIsInactive ? "Inactive" : "LazyRun", fCount);
		return true;

	}

	public final void waitInactive() throws InterruptedException {

		if (skipCountWait(true)) {
			return;
		}

		// A one-shot skip from skipWaitState(C_iState_InactiveWait) is consumed here, so only the
		// next inactive wait is skipped.
		if (fSkipState.compareAndSet(InactiveWait.C_iState_InactiveWait, InactiveWait.C_iState_None)) {
			LogUtils.outDebugFmt("%s skip wait 'Inactive',skipstate='Inactive'\r\n", Thread.currentThread().getName());
			return;
		}

		// The state is published before taking the monitor so notifyInactiveWait can see it. The
		// recheck inside the lock skips the wait if a notify already reset the state in between,
		// so that wakeup is not lost.
		fWaitState.set(InactiveWait.C_iState_InactiveWait);

		try {
			LogUtils.outDebugFmt("%s wait 'Inactive',time='%d'\r\n", Thread.currentThread().getName(),
					this.fInactiveWait);
			synchronized (this) {
				if (fWaitState.get() == InactiveWait.C_iState_InactiveWait) {
					// With the default constructor fInactiveWait is 0, and Object.wait(0) blocks
					// until notified, with no timeout.
					this.wait(fInactiveWait);
				}
			}
			LogUtils.outDebugFmt("%s end 'Inactive'\r\n", Thread.currentThread().getName());
		} finally {
			// Resetting in finally also covers timeout and interruption, so later
			// notifyInactiveWait calls are ignored until the next wait starts.
			fWaitState.set(C_iState_None);
		}
	}

	public final void waitLazyRun() throws InterruptedException {
		if (skipCountWait(false)) {
			return;
		}

		// A one-shot skip from skipWaitState(C_iState_LazyRun) is consumed here, so only the next
		// lazy-run wait is skipped.
		if (fSkipState.compareAndSet(InactiveWait.C_iState_LazyRun, InactiveWait.C_iState_None)) {
			LogUtils.outDebugFmt("%s skip wait 'LazyRun',skipstate='LazyRun'\r\n", Thread.currentThread().getName());
			return;
		}
		fWaitState.set(InactiveWait.C_iState_LazyRun);
		try {
			LogUtils.outDebugFmt("%s wait 'LazyRun',time='%d'\r\n", Thread.currentThread().getName(), this.fLazyRun);
			synchronized (this) {
				if (fWaitState.get() == InactiveWait.C_iState_LazyRun) {
					this.wait(fLazyRun);
				}
			}
			LogUtils.outDebugFmt("%s end 'LazyRun'\r\n", Thread.currentThread().getName());
		} finally {
			fWaitState.set(InactiveWait.C_iState_None);
		}
	}

	/**
	 * Wakes any waiter of either kind without changing fWaitState; the woken waiter's finally
	 * block resets the state.
	 */
	public final void notifyAllWait() {
		synchronized (this) {
			this.notifyAll();
		}
	}

	public final void notifyLazyRunWait() {

		// Only acts while a lazy-run wait is current. Setting the state to None here also stops a
		// waiter that has not yet reached its locked recheck.
		if (!fWaitState.compareAndSet(InactiveWait.C_iState_LazyRun, InactiveWait.C_iState_None)) {
			return;
		}

		synchronized (this) {
			this.notifyAll();
		}

		LogUtils.outDebugFmt("%s notifyLazyRunWait \r\n", Thread.currentThread().getName());
	}

	public final void notifyInactiveWait() {

		if (!fWaitState.compareAndSet(InactiveWait.C_iState_InactiveWait, InactiveWait.C_iState_None)) {
			return;
		}

		synchronized (this) {
			this.notifyAll();
		}

		LogUtils.outDebugFmt("%s notifyInactiveWait \r\n", Thread.currentThread().getName());
	}

	/**
	 * One-shot skips use C_iState_InactiveWait or C_iState_LazyRun. Any value above C_iState_Max
	 * is read by skipCountWait as a countdown. Unlike skipWaitCount, this does not wake a waiter
	 * already blocked.
	 */
	public final void skipWaitState(int aState) {
		fSkipState.set(aState);
	}

	/**
	 * The count is offset by C_iState_Max so it cannot clash with the one-shot states; for example
	 * aCount 1 stores 3 and skips one wait. It then wakes any current waiter.
	 */
	public final void skipWaitCount(int aCount) {
		fSkipState.set(InactiveWait.C_iState_Max + aCount);
		synchronized (this) {
			this.notifyAll();
		}
	}

	public final void reset() {
		fWaitState.set(C_iState_None);
		fSkipState.set(C_iState_None);
	}
}
