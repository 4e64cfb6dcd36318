/*
 * Abstract cache whose values live in a read-write-locked map that subclasses fill in doLoadData.
 * getValue is the entry point. If the last load is older than the reload interval, it reloads on
 * the calling thread before reading. If the data is older than the shorter lazy interval, it wakes
 * a background runner that calls loadData off the request path. loadData stamps fLastLoadtime only
 * after doLoadData returns, and that stamp drives both checks.
 */
package org.brilelia.utils;

import com.seeyon.ctp.util.concurrent.BackgroundOperator;
import com.seeyon.ctp.util.concurrent.BackgroundRunnable;

import java.io.IOException;
import java.sql.SQLException;

/**
 * 缓存懒加载抽象类。
 *
 * @param <K>
 *            缓存中键值数据类型。
 * @param <V>
 *            缓存中数据类型。
 */
public abstract class Cache_LazyLoad<K, V> {

	/**
	 * Default intervals in milliseconds: 3000 before a background refresh is requested and 30000
	 * before a synchronous reload.
	 */
	public static final int C_iTime_DefaultLazy = 3 * 1000;
	public static final int C_iTime_DefaultReLoad = 30 * 1000;

	/**
	 * 数据缓存区。
	 */
	protected HashMap_ReadWriteLock<K, V> fHashMap = new HashMap_ReadWriteLock<>();

	// ###缓存数据操作
	// ### 上次加载时间
	/**
	 * 上次加载时间。 （当前时间和上次加载时间大于fReLoadTime时, 使用当前线程立即同步加载方式重新加载数据）
	 */
	private volatile long fLastLoadtime;

	/**
	 * @return 上次加载时间 （当前时间和上次加载时间大于fReLoadTime时, 使用当前线程立即同步加载方式重新加载数据）。
	 */
	public long getLastLoadtime() {
		return fLastLoadtime;
	}

	/**
	 * 设置上次加载时间 （当前时间和上次加载时间大于fReLoadTime时, 使用当前线程立即同步加载方式重新加载数据）。
	 *
	 * @param aLastLoadtime
	 *            上次加载时间。
	 */
	public void setLastLoadtime(long aLastLoadtime) {
		// Setting an older time forces the next getValue to reload; e.g. 0 makes any current time
		// exceed fLastLoadtime + fReLoadTime with the default interval.
		this.fLastLoadtime = aLastLoadtime;
	}

	// ### 懒加载间隔时间
	/**
	 * 懒加载间隔时间。
	 */
	private long fLazyLoadtime = C_iTime_DefaultLazy;

	/**
	 * 获取懒加载间隔时间。
	 *
	 * @return 懒加载间隔时间。
	 */
	public long getLazyLoadtime() {
		return fLazyLoadtime;
	}

	/**
	 * 设置懒加载间隔时间：毫秒。
	 * @param aLazyLoadtime 懒加载间隔时间：毫秒。
	 */
	public void setLazyLoadtime(long aLazyLoadtime) {
		this.fLazyLoadtime = aLazyLoadtime;
	}

	// ### 重新加载间隔时间
	/**
	 * 重新加载间隔时间。当超过这个时间，并且被请求使用cache数据时，使用当前线程执行立即同步加载数据原则。
	 */
	private long fReLoadTime = C_iTime_DefaultReLoad;

	/**
	 * @return 重新加载间隔时间。当超过这个时间，并且被请求使用cache数据时，使用当前线程执行立即同步加载数据原则。
	 */
	public long getReLoadTime() {
		return fReLoadTime;
	}

	/**
	 * 设置重新加载间隔时间。当超过这个时间，并且被请求使用cache数据时，使用当前线程执行立即同步加载数据原则。
	 *
	 * @param aReLoadTime
	 *            重新加载间隔时间:毫秒。
	 */
	public void setReLoadTime(long aReLoadTime) {
		this.fReLoadTime = aReLoadTime;
	}

	// ### 私有类型
	private class CacheLazyLoadThread implements BackgroundRunnable {

		private BackgroundOperator fOperator;

		public CacheLazyLoadThread() {
			// fLazyLoadThread is a field initializer, so every cache instance registers its own
			// runner with the library at construction, passing 10 * 60 * 1000 ms.
			fOperator = com.seeyon.ctp.util.concurrent.BackgroundExecutor.executeBackgroundExecutor("CacheLazyLoadThread", 10 * 60 * 1000L, this);
		}

		/*
		 * 执行活动
		 * @see java.lang.Runnable#run()
		 */
		@Override
		public void run() {
			try {
				// Runs the full loadData, so a background refresh also updates fLastLoadtime; on
				// failure the exception is printed and the old stamp stays.
				loadData();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * 进行通知。
		 */
		public void doNotify() {
			// Wakes the runner through its operator instead of loading here, so lazyLoadData
			// returns without waiting for the load.
			this.fOperator.notifyWaitTime();
		}

		/*
		 * 结束。
		 * @see com.seeyon.ctp.util.concurrent.RunnableEnd#onEnd()
		 */
		@Override
		public void onEnd() {
		}

		/*
		 * 是否循环执行。
		 * @see com.seeyon.ctp.util.concurrent.BackgroundRunnable#isRunTask()
		 */
		@Override
		public boolean isRunTask() {
			return true;
		}
	}

	private CacheLazyLoadThread fLazyLoadThread = new CacheLazyLoadThread();

	/**
	 * 加载数据,子类需要实现此抽象方法。
	 * @throws IOException 读写异常。
	 * @throws SQLException 数据库异常。
	 */
	protected abstract void doLoadData() throws IOException, SQLException;

	/**
	 * 加载数据。数据加载操作，使用当前线程执行。
	 * @throws IOException 读写异常。
	 * @throws SQLException 数据库异常。
	 */
	public void loadData() throws IOException, SQLException {
		// If doLoadData throws, the stamp below is not updated, so the next getValue sees the old
		// load time and can try again.
		doLoadData();
		// The stamp is written while holding the map's monitor.
		synchronized (this.fHashMap) {
			this.fLastLoadtime = System.currentTimeMillis();
		}
	}

	/**
	 * 懒加载数据（通知懒加载执行线程进行加载动作，就是数据加载操作使用懒加载执行线程执行）。
	 * @throws IOException 读写异常。
	 * @throws SQLException 数据库异常。
	 */
	public void lazyLoadData() throws IOException, SQLException {
		this.fLazyLoadThread.doNotify();
	}

	/**
	 * 初始化。
	 * @throws IOException 读写异常。
	 * @throws SQLException 数据库异常。
	 */
	public void init() throws IOException, SQLException {
		// Clearing first means keys dropped from the source do not survive a re-init; the load
		// then runs on the calling thread.
		this.fHashMap.clear();
		this.loadData();
	}

	/**
	 * 获取值。所有数据请求，均需要使用此方法请求获取它。
	 * @param aKey 键。
	 * @return 请求结果。
	 * @throws IOException 读写异常。
	 * @throws SQLException 数据库异常。
	 */
	public V getValue(K aKey) throws IOException, SQLException {

		// One timestamp serves both checks. With defaults and the last load at t: a read at t+2000
		// triggers nothing, at t+5000 it returns the cached value and requests a background load,
		// and at t+31000 it reloads before reading.
		long fTime = System.currentTimeMillis();

		// 测试是否需要重新加载
		if (testDoReload(fTime)) {
			// After this load fLastLoadtime is at least fTime, so with a non-negative lazy
			// interval the lazy check below does not also fire.
			this.loadData();
		}

		// 测试并加入懒加载请求
		V retObj = this.fHashMap.get(aKey);

		// The value is read before the lazy request, so the caller gets the current cached value
		// without waiting for the refresh.
		if (testDoLazyLoad(fTime)) {
			this.lazyLoadData();
		}

		return retObj;
	}

	/**
	 * 测试是否需要重新加载数据。
	 * @param aTime 时间。
	 * @return 如果上次加载时间超过重新加载间隔，则进行重新加载，返回 true；否则为 false。
	 */
	private boolean testDoReload(long aTime) {
		// The comparison is strict: with fReLoadTime 30000 and a last load at 1000, time 31000
		// does not reload but 31001 does. Since fLastLoadtime starts at 0, the first getValue
		// loads synchronously under the default interval.
		if (this.fLastLoadtime + this.fReLoadTime < aTime) {
			return true;
		}
		return false;
	}

	/**
	 * 测试是否需要懒加载数据。
	 * @param aTime 时间。
	 * @return 如果上次加载时间超过懒加载间隔，则进行懒加载，返回 true；否则为 false。
	 */
	private boolean testDoLazyLoad(long aTime) {
		// Same rule with the lazy interval, so with defaults any read between 3 and 30 seconds
		// after a load requests a background refresh.
		if (this.fLastLoadtime + this.fLazyLoadtime < aTime) {
			return true;
		}
		return false;
	}
}
