/*
 * Hands out increasing long ids for each table name from in-memory AtomicLong counters held in a
 * map guarded by a read-write lock. A counter starts at the start value when its table is first
 * used. Names are upper-cased before lookup, so "orders" and "ORDERS" share one counter. Each
 * allocation signals the lazy-save hook through LazySaveDataUtils.putLazySaveData. The counters
 * round-trip as JSON of the form {"data":[{"table":..,"current":..}]}, and loadFromFile and
 * saveToFile wrap that with file I/O.
 */
package org.brilelia.utils.sql;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.Lock;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.HashMap_ReadWriteLock;
import org.brilelia.utils.IClassCreater;
import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.LazySaveDataUtils;
import org.brilelia.utils.LogUtils;
import org.brilelia.utils.StreamUtils;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.IJSonIEObject;
import org.brilelia.utils.json.JSONArray;
import org.brilelia.utils.json.JSONObject;

public class TableSequnceBase implements ITableSequnce, IJSonIEObject {

	/**
	 * The counter is incremented before a value is returned, so with this default the first id for
	 * a new table is 10001.
	 */
	public static final long C_iDefault_StartCount = 10000;

	/**
	 * 数据集区域
	 */
	public static final String C_sValueName_Data = "data";

	/**
	 * 表名
	 */
	public static final String C_sValueName_Table = "table";
	/**
	 * 数值名
	 */
	public static final String C_sValueName_Current = "current";

	/**
	 * 起始值
	 */
	private long fStartCount;

	/**
	 * Reads fStartCount when a table is first seen, so new counters use the current start value.
	 */
	private class prvCreater implements IClassCreater<AtomicLong> {

		@Override
		public AtomicLong createObject() {
			return new AtomicLong(fStartCount);
		}
	}

	private prvCreater fCreater;

	/**
	 * This hook is passed to LazySaveDataUtils after every allocation.
	 */
	private LazySaveDataUtils.ILazySave fLazySave;

	public LazySaveDataUtils.ILazySave getLazySave() {
		return fLazySave;
	}

	public void setLazySave(LazySaveDataUtils.ILazySave aLazySave) {
		this.fLazySave = aLazySave;
	}

	/**
	 * 记录表的items
	 */
	private HashMap_ReadWriteLock<String, AtomicLong> fTableHash;

	/**
	 * Both constructors go through init, which gives each instance an empty map and its own
	 * creator.
	 */
	private final void init(long aStartCount) {
		fStartCount = aStartCount;
		fTableHash = new HashMap_ReadWriteLock<String, AtomicLong>();
		fCreater = new prvCreater();
	}

	public TableSequnceBase() {
		init(C_iDefault_StartCount);
	}

	public TableSequnceBase(long aStartCount) {
		init(aStartCount);
	}

	/**
	 * With the default start this prints 10001, then 10002 to 10006, 10007, 10008 to 10012, 10013,
	 * and finally 10014 to 10018. Each block continues from where the previous value stopped.
	 */
	public static void main(String[] args) {
		TableSequnceBase fseqnce = new TableSequnceBase();
		long ftemp = fseqnce.newSequnce("aaa");
		LogUtils.printErrFmtln("aaa=%d", ftemp);

		final int fCount = 5;
		ftemp = fseqnce.newSequnceArray("aaa", fCount);
		for (int i = 0; i < fCount; i++) {
			LogUtils.printErrFmtln("aaa=%d", ftemp + i);
		}

		ftemp = fseqnce.newSequnce("aaa");
		LogUtils.printErrFmtln("aaa=%d", ftemp);

		ftemp = fseqnce.newSequnceArray("aaa", fCount);
		for (int i = 0; i < fCount; i++) {
			LogUtils.printErrFmtln("aaa=%d", ftemp + i);
		}

		ftemp = fseqnce.newSequnce("aaa");
		LogUtils.printErrFmtln("aaa=%d", ftemp);

		ftemp = fseqnce.newSequnceArray("aaa", fCount);
		for (int i = 0; i < fCount; i++) {
			LogUtils.printErrFmtln("aaa=%d", ftemp + i);
		}
	}

	private final AtomicLong getTableSequnce(String aTableName) {

		// A blank name yields null. The public methods turn that null into an exception that
		// quotes the name.
		if (StringUtils.isBlank(aTableName)) {
			return null;
		}
		// 统一采用大写的方式
		AtomicLong result = fTableHash.getAndNew(aTableName.toUpperCase(),
				fCreater);

		return result;
	}

	@Override
	public long newSequnce(String aTableName) {

		AtomicLong fSequnce = getTableSequnce(aTableName);
		ExceptionUtils.checkNull(fSequnce, new StringBuilder("'")
				.append(aTableName).append("'").toString());

		// 获取序列自增结果
		long result = fSequnce.incrementAndGet();

		// The counter has already advanced in memory before the save hook is signalled.
		LazySaveDataUtils.putLazySaveData(fLazySave);

		return result;
	}

	/**
	 * 获取一个连续序列的开始值
	 * 
	 * @param aTableName
	 * @param aCount
	 * @return 这个序列的物理结束为 result.longdata + count - 1, 所以每个数 都是 连续的
	 */
	@Override
	public long newSequnceArray(String aTableName, int aCount) {
		// The block is reserved with a single atomic addAndGet, so concurrent callers get ranges
		// that do not overlap. For example, if the current value is 10001 and aCount is 5, the
		// counter moves to 10006 and 10002 is returned, covering 10002 to 10006. With aCount 0 the
		// counter is unchanged.
		AtomicLong fSequnce = getTableSequnce(aTableName);
		ExceptionUtils.checkNull(fSequnce, new StringBuilder("'")
				.append(aTableName).append("'").toString());

		// 获取序列自增结果
		long result = (fSequnce.addAndGet(aCount)) - aCount + 1;

		LazySaveDataUtils.putLazySaveData(fLazySave);

		return result;
	}

	@Override
	public void importFromJSon(JSONObject aJSON) {
		// All counters are replaced under the write lock, so the map is never seen half loaded
		// through lock-aware calls. Keys are stored exactly as they appear in the JSON.
		JSONArray fJSonArray = aJSON.getJSONArray(C_sValueName_Data);
		Lock fWriteLock = fTableHash.getWriteLock();
		fWriteLock.lock();
		try {
			fTableHash.clear();
			for (int i = 0; i < fJSonArray.size(); i++) {
				JSONObject fitem = fJSonArray.getJSONObject(i);
				String fKey = fitem.getString(C_sValueName_Table);
				Long fValue = fitem.getLongValue(C_sValueName_Current);
				fTableHash.put(fKey, new AtomicLong(fValue));
			}
		} finally {
			fWriteLock.unlock();
		}
	}

	@Override
	public JSONObject exportToJSon(JSONObject aJSONObject) {
		// The write lock is held for the whole snapshot, so no other user of the lock can add or
		// remove tables while the entries are iterated.
		Lock fWriteLock = fTableHash.getWriteLock();
		JSONArray fJSonArray = new JSONArray();
		fWriteLock.lock();
		try {
			for (Map.Entry<String, AtomicLong> fItem : fTableHash.entrySet()) {
				if (fItem == null) {
					continue;
				}
				JSONObject ftemp = new JSONObject();
				ftemp.put(C_sValueName_Table, fItem.getKey());
				// current is the last value handed out, so after importing it the next allocation
				// resumes one above it.
				ftemp.put(C_sValueName_Current, fItem.getValue().longValue());
				fJSonArray.add(ftemp);
			}

			JSONObject result;

			// When a target object is passed in, the "data" array is written into it. Otherwise a
			// new object is created.
			if (aJSONObject == null) {
				result = new JSONObject();
			} else {
				result = aJSONObject;
			}

			result.put(C_sValueName_Data, fJSonArray);

			return result;
		} finally {
			fWriteLock.unlock();
		}
	}

	@Override
	public void clear() {
		// Dropping the counters means each table restarts from fStartCount on its next use.
		fTableHash.clear();
	}

	public void loadFromFile(String aFileName) throws IOException {
		String fStr = StringUtils.readFileString(aFileName,
				StringConvertUtils.getBytesCharset());
		// An empty or blank file leaves the existing counters as they are instead of clearing
		// them.
		if (StringUtils.isBlank(fStr)) {
			return;
		}
		JSONObject fObj = JSONUtils.parseJSon(fStr);
		this.importFromJSon(fObj);
	}

	/**
	 * Writes with the same byte charset that loadFromFile reads with, so a saved file can be
	 * loaded back.
	 */
	public void saveToFile(String aFileName) throws IOException {
		JSONObject fObj = this.exportToJSon(null);
		String fStr = fObj.toJSONString();
		StreamUtils.writeStringToFile(aFileName, fStr,
				StringConvertUtils.getBytesCharset());
	}

}
