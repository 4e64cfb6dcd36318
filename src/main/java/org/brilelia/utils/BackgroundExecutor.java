/*
 * Collects Runnable tasks in a synchronized list and runs them on a background runner registered
 * through the concurrency library's executeBackgroundExecutorInActiveWait. Each run of the inner
 * runner executes a snapshot of all tasks. When the runner ends, it gives each RunnableEnd task
 * its onEnd callback and clears its own runner and operator references. start and stop synchronize
 * on the instance and replace or clear that runner-and-operator pair, while addTask and removeTask
 * work on the list whether or not a runner exists.
 */
package org.brilelia.utils;

import com.seeyon.ctp.util.concurrent.BackgroundOperatorInActiveWait;
import com.seeyon.ctp.util.concurrent.RunnableEnd;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Each instance owns its own task list and holds at most one runner reference at a time.
 */
public class BackgroundExecutor {

    //### 私有成员定义

    /**
     * 任务列表。
     */
    private List<Runnable> fTasks = Collections.synchronizedList(new ArrayList<Runnable>());
    /**
     * 非活动等待。
     */
    private long fInactiveWait;
    /**
     * 操作者，也就是系统后台线程执行器。
     */
    private BackgroundOperatorInActiveWait fOperator = null;
    /**
     * 懒加载时间。
     */
    private long fLazyRun;
    /**
     * 后台执行线程。
     */
    private prvBackgroundThread fBackRunThread;


    //### 构造

    /**
     * 构造。
     * @param aInactiveWait 非活动等待时间。
     * @param aLazyRun 懒加载时间。
     */
    public BackgroundExecutor(long aInactiveWait, long aLazyRun) {
        super();
        // Both timings are only stored here and are handed to the library each time start
        // registers a runner.
        this.fInactiveWait = aInactiveWait;
        this.fLazyRun = aLazyRun;
    }

    //### 私有类型

    /**
     * 私有类型。后台线程执行器。
     */
    private class prvBackgroundThread implements RunnableEnd {

        /*
         * 执行活动
         * @see java.lang.Runnable#run()
         */
        @Override
        public void run() {
            // Any Throwable escaping the task loop is printed here, so it does not leave run.
            try {
                runTasks();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        /**
         * 运行任务。
         */
        private final void runTasks() {
            // Iterating a toArray snapshot lets addTask and removeTask run concurrently without
            // affecting this pass; a task removed mid-pass still runs once.
            Object[] fArray = fTasks.toArray();
            for (Object fObj : fArray) {
                // Each task has its own try, so one failing task does not stop the tasks after it.
                try {
                    Runnable fRunnable = (Runnable) fObj;
                    fRunnable.run();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * 运行任务结束。
         */
        private final void runTasksEnd() {
            Object[] fArray = fTasks.toArray();
            for (Object fObj : fArray) {
                try {
                    // Only tasks that also implement RunnableEnd get the end callback; plain
                    // Runnables are skipped.
                    if (fObj instanceof RunnableEnd) {
                        RunnableEnd fRunnableEnd = (RunnableEnd) fObj;
                        fRunnableEnd.onEnd();
                    }
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }
        }

        /*
         * 结束。
         * @see com.seeyon.ctp.util.concurrent.RunnableEnd#onEnd()
         */
        @Override
        public void onEnd() {
            // Tasks are notified first, then both references are cleared, so a later stop finds no
            // operator and only resets fields.
            runTasksEnd();
            fBackRunThread = null;
            fOperator = null;
        }

    }

    //### 属性

    /**
     * @return 操作者，也就是系统后台线程执行器。
     */
    public final BackgroundOperatorInActiveWait getWait() {
        return this.fOperator;
    }

    //### 公开方法

    /**
     * 开始执行。
     */
    public final void start() {
        synchronized (this) {
            if (fOperator != null) {
                if (fBackRunThread != null) {
                    // The earlier runner is withdrawn from its operator before a new one is
                    // created.
                    this.fOperator.removeTask_InactiveWait(fBackRunThread);
                }
                fBackRunThread = null;
            }
            fOperator = null;
            fBackRunThread = new prvBackgroundThread();
            // The library returns the operator that drives the new runner; it is kept for stop and
            // getWait.
            this.fOperator = com.seeyon.ctp.util.concurrent.BackgroundExecutor.executeBackgroundExecutorInActiveWait("BackgroundExecutor-Thread", this.fInactiveWait, this.fLazyRun, fBackRunThread);
        }
    }

    /**
     * 停止执行。
     * @param aWaitEnd 等待线程结束。
     */
    public final void stop(boolean aWaitEnd) {
        synchronized (this) {
            // Stopping when never started, or after onEnd cleared the operator, only resets the
            // runner reference.
            if (this.fOperator == null) {
                fBackRunThread = null;
                return;
            }
            // aWaitEnd is passed through to the library's stop; both references are then cleared
            // so a later start begins fresh.
            this.fOperator.stop(fBackRunThread, aWaitEnd);

            this.fOperator = null;
            fBackRunThread = null;
        }
    }

    /**
     * 默认的后台执行器实例（非活动等待30秒，懒加载时间3秒）。
     */
    public static final BackgroundExecutor fBackgroundExecutor = new BackgroundExecutor(30 * 1000, 3 * 1000);

    /**
     * @return 默认的后台执行器实例。
     */
    public static BackgroundExecutor getBackgroundExecutor() {
        // All callers share this one instance and therefore one task list.
        return fBackgroundExecutor;
    }

    /**
     * 添加任务。
     * @param aTask 任务实例。
     */
    public final void addTask(Runnable aTask) {
        // Tasks added here are seen by the next snapshot that runTasks takes.
        this.fTasks.add(aTask);
    }

    /**
     * 删除任务。
     * @param aTask 任务实例。
     */
    public final void removeTask(Runnable aTask) {
        // Uses the list's equals-based remove, so only the first matching task is dropped.
        this.fTasks.remove(aTask);
    }

}
