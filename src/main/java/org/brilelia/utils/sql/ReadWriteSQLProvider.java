/*
 * Runs parameterized SQL through JDBC on connections from an IConProvider, which init must set
 * before any query or update. Without a batch, execQuery and execUpdate take a fresh read or write
 * connection and close it afterwards. With an IBatchCon from startBatch, the first statement opens
 * one connection with auto-commit off, and later statements reuse it until endBatch commits or
 * rolls back, restores auto-commit and closes it. Parameters are bound by Java type, and
 * ISQLNullParam values bind a typed SQL NULL. Batch objects also log the sequence numbers they
 * issue per table.
 */
package org.brilelia.utils.sql;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.IConst;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.VarParam;

/**
 * 数据库读写访问
 */
public class ReadWriteSQLProvider {
	/**
	 * Null until init runs; every connection and the database type come from it.
	 */
	private IConProvider fProvider;
	/**
	 * Backs the batch sequence methods, which fail their null check if this was never set.
	 */
	private ITableSequnce fTableSequnce;

	public ITableSequnce getTableSequnce() {
		return fTableSequnce;
	}

	public void setTableSequnce(ITableSequnce aTableSequnce) {
		fTableSequnce = aTableSequnce;
	}

	public final DatabaseType getDatabaseType() {
		return fProvider.getDatabaseType();
	}

	public ReadWriteSQLProvider() {
	}

	public void init(IConProvider aProvider) throws SQLException {
		ExceptionUtils.checkNull(aProvider, "aProvider");
		fProvider = aProvider;
	}

	/**
	 * With no batch, returns a fresh read connection that the caller must close. With a batch,
	 * opens the batch connection on first use and returns the shared one; the batch's own
	 * read-only flag picks the connection kind, not this method.
	 */
	private final Connection innerGetConnectionByRead(IBatchCon aBatchCon) throws SQLException {
		if (aBatchCon == null)
			return this.getConnectionByRead();
		else
			initBatch(aBatchCon);
		return aBatchCon.getBatchCon();
	}

	/**
	 * Same as the read variant but returns a fresh write connection; a batch still picks its own
	 * connection kind.
	 */
	private final Connection innerGetConnectionByWrite(IBatchCon aBatchCon) throws SQLException {
		if (aBatchCon == null)
			return this.getConnectionByWrite();
		else
			initBatch(aBatchCon);
		return aBatchCon.getBatchCon();
	}

	public final Connection getConnectionByRead() throws SQLException {
		return fProvider.getReadCon();

	}

	public final Connection getConnectionByWrite() throws SQLException {
		return fProvider.getWriteCon();
	}

	/**
	 * Checks that aSQL can be prepared on a read connection without executing it. Any exception,
	 * including one from getting the connection, gives false, and its message is copied into
	 * aErrorMsg when one is given.
	 */
	public final boolean testComplieSQL(String aSQL, VarParam<String> aErrorMsg) {
		try {
			Connection fcon = null;
			try {
				fcon = getConnectionByRead();
				PreparedStatement fps = null;
				try {
					fps = fcon.prepareStatement(aSQL);
				} finally {
					if (fps != null)
						fps.close();
				}
			} finally {
				// Passing null as the batch makes closeCon really close the connection.
				closeCon(null, fcon);
			}
			return true;
		} catch (Exception e) {
			if (aErrorMsg != null)
				aErrorMsg.fValue = e.getMessage();
			return false;
		}
	}

	/**
	 * Connections that belong to a batch are left open because endBatch closes them; only
	 * standalone connections are closed here.
	 */
	private final void closeCon(IBatchCon aBatchCon, Connection aCon) throws SQLException {
		if (aBatchCon != null)
			return;
		if (aCon != null) {
			aCon.close();
		}
	}

	public final void execQuery(String aSQL, IBatchCon aBatchCon, ISQLQueryFetch aFetch, Object... aParams)
			throws SQLException, IOException {
		Connection fcon = null;
		try {
			fcon = this.innerGetConnectionByRead(aBatchCon);
			execQuery_Con(fcon, aSQL, aFetch, aParams);
		} finally {
			// Runs even when the query throws, so a standalone connection is closed on every path
			// while a batch connection stays open.
			closeCon(aBatchCon, fcon);
		}
	}

	public final void execUpdate(String aSQL, IBatchCon aBatchCon, Object... aParams) throws SQLException {
		Connection fcon = null;
		try {
			fcon = this.innerGetConnectionByWrite(aBatchCon);
			execUpdate_Con(fcon, aSQL, aParams);
		} finally {
			closeCon(aBatchCon, fcon);
		}
	}

	/**
	 * Parameter that setPrepareParam binds with setNull, using the java.sql.Types code it returns.
	 */
	public static interface ISQLNullParam {
		Integer getNulltype();
	}

	private class SQLNullParamImpl implements ISQLNullParam {
		private Integer fNulltype;

		public SQLNullParamImpl() {
		}

		@Override
		public Integer getNulltype() {
			return fNulltype;
		}

		public void setNulltype(Integer aNulltype) {
			fNulltype = aNulltype;
		}

	}

	/**
	 * Builds an empty instance; newNullType assigns the type afterwards.
	 */
	private final SQLNullParamImpl doNewNullType(int aType) {
		return new SQLNullParamImpl();
	}

	/**
	 * SQLNullParamImpl is an inner class and needs an enclosing instance, so one provider is
	 * created lazily here and never given a connection provider.
	 */
	private static ReadWriteSQLProvider fStaticInstance;

	/**
	 * Example: newNullType(java.sql.Types.INTEGER) returns a parameter that binds as
	 * setNull(index, Types.INTEGER).
	 */
	public static final ISQLNullParam newNullType(int aType) {
		if (fStaticInstance == null)
			fStaticInstance = new ReadWriteSQLProvider();
		SQLNullParamImpl result = fStaticInstance.doNewNullType(aType);
		result.setNulltype(aType);
		return result;
	}

	/**
	 * Plain null is rejected by the assert, so callers pass newNullType or makeParamValue_*
	 * results instead. Types are tested in this order: ISQLNullParam, String, Integer, Long,
	 * Double, java.sql.Date, byte[]. Any other type matches no branch, and the method returns
	 * without binding.
	 */
	private final void setPrepareParam(PreparedStatement aPs, int aIndex, Object aObj) throws SQLException {
		ExceptionUtils.assertFormat(aObj != null, "setPrepareParam param is null!");
		if (aObj instanceof ISQLNullParam) {
			aPs.setNull(aIndex, ((ISQLNullParam) aObj).getNulltype());
			return;
		}
		if (aObj instanceof String) {
			aPs.setString(aIndex, (String) aObj);
			return;
		}
		if (aObj instanceof Integer) {
			aPs.setInt(aIndex, (int) aObj);
			return;
		}
		if (aObj instanceof Long) {
			aPs.setLong(aIndex, (long) aObj);
			return;
		}
		if (aObj instanceof Double) {
			aPs.setDouble(aIndex, (double) aObj);
			return;
		}
		if (aObj instanceof java.sql.Date) {
			aPs.setDate(aIndex, (java.sql.Date) aObj);
			return;
		}
		if (aObj instanceof byte[]) {
			aPs.setBytes(aIndex, (byte[]) aObj);
			return;
		}
	}

	/**
	 * Acts only while the batch has no connection, so the first statement of a batch opens it and
	 * later ones reuse it. The prior auto-commit flag is saved before it is switched off so that
	 * endBatch can restore it.
	 */
	private final void initBatch(IBatchCon aBatchCon) throws SQLException {
		if (aBatchCon == null)
			return;
		if (aBatchCon.getBatchCon() == null) {
			if (aBatchCon.getReadOnly())
				aBatchCon.setBatchCon(getConnectionByRead());
			else
				aBatchCon.setBatchCon(getConnectionByWrite());
			aBatchCon.setOldBatchAutoCommit(aBatchCon.getBatchCon().getAutoCommit());
			aBatchCon.getBatchCon().setAutoCommit(false);
		}
	}

	/**
	 * No connection is opened here; the first execQuery or execUpdate with this batch opens one,
	 * read or write according to aReadOnly.
	 */
	public final IBatchCon startBatch(boolean aReadOnly) throws SQLException {
		prvBatchCon result = new prvBatchCon();
		result.fReadOnly = aReadOnly;
		return result;
	}

	/**
	 * Does nothing for a null batch or for one that never ran a statement. Otherwise it commits or
	 * rolls back, restores the saved auto-commit flag, and then, even when those throw, closes the
	 * connection and clears it, so a later use of the same batch object would open a new connection.
	 */
	public final void endBatch(IBatchCon aBatchCon, boolean aCommit) throws SQLException {
		if (aBatchCon == null)
			return;
		if (aBatchCon.getBatchCon() == null)
			return;
		Connection fCon = aBatchCon.getBatchCon();
		try {
			if (aCommit)
				fCon.commit();
			else
				fCon.rollback();
			fCon.setAutoCommit(aBatchCon.getOldBatchAutoCommit());
		} finally {
			fCon.close();
			aBatchCon.setBatchCon(null);
		}
	}

	/**
	 * Binds aParams to placeholders 1..n in order, so their count and order must match the ?s in
	 * aSQL. The ResultSet is valid only inside doFetch and is closed in finally afterwards. With a
	 * null aFetch the query still runs. aCon is never closed here; the caller owns it.
	 */
	public final void execQuery_Con(Connection aCon, String aSQL, ISQLQueryFetch aFetch, Object... aParams)
			throws SQLException, IOException {
		PreparedStatement fps = null;
		ResultSet frs = null;
		try {
			fps = aCon.prepareStatement(aSQL);
			int fIndex = SQLUtils.C_IParam_Start;
			if (aParams.length >= 0) {
				for (int i = 0; i < aParams.length; i++) {
					setPrepareParam(fps, fIndex, aParams[i]);
					fIndex++;
				}
			}
			frs = fps.executeQuery();

			if (aFetch == null)
				return;
			aFetch.doFetch(frs);
		} finally {
			if (frs != null)
				frs.close();
			if (fps != null)
				fps.close();
		}
	}

	/**
	 * Binds parameters the same way as execQuery_Con and then calls execute(). It neither commits
	 * nor closes aCon, so the connection's auto-commit setting decides whether a standalone write
	 * is committed.
	 */
	public final void execUpdate_Con(Connection aCon, String aSQL, Object... aParams) throws SQLException {
		PreparedStatement fps = null;
		try {
			fps = aCon.prepareStatement(aSQL);
			int fIndex = SQLUtils.C_IParam_Start;
			if (aParams.length >= 0)
				for (int i = 0; i < aParams.length; i++) {
					setPrepareParam(fps, fIndex, aParams[i]);
					fIndex++;
				}
			fps.execute();
		} finally {
			if (fps != null)
				fps.close();
		}
	}

	/**
	 * Turns Java null into a VARCHAR-typed SQL NULL that setPrepareParam accepts, where plain null
	 * would be rejected.
	 */
	public final Object makeParamValue_String(String aValue) {
		if (aValue == null)
			return ReadWriteSQLProvider.newNullType(java.sql.Types.VARCHAR);
		return aValue;
	}

	/**
	 * Integer counterpart: null becomes an INTEGER-typed SQL NULL.
	 */
	public final Object makeParamValue_Int(Integer aValue) {
		if (aValue == null)
			return ReadWriteSQLProvider.newNullType(java.sql.Types.INTEGER);
		return aValue;
	}

	/**
	 * Builds the placeholder list for an IN clause: a three-element array gives "?,?,?", and an
	 * array that StringUtils counts as blank gives "".
	 */
	public final <T> String getParamSQL_Array(T[] aArray) {
		if (StringUtils.isBlankArray(aArray))
			return "";
		StringBuilder fb = new StringBuilder();
		for (int i = 0; i < aArray.length; i++) {
			if (i != 0)
				fb.append(",");
			fb.append("?");
		}
		return fb.toString();
	}

	/**
	 * Copies a String array into an Object[] so it can be passed as the varargs parameters; a null
	 * array returns null.
	 */
	public final Object[] getParamSQLArray_String(String[] aArray) {
		if (aArray == null)
			return null;
		Object[] result = new Object[aArray.length];
		for (int i = 0; i < aArray.length; i++)
			result[i] = aArray[i];
		return result;
	}

	/**
	 * Example that collects column 1 of each row into a list. The list must be set on the fetch
	 * before the query runs, because doFetch appends to it.
	 */
	public final void SampleQuery(ReadWriteSQLProvider aTools) throws SQLException, IOException {
		SQLQueryFetch_Result<List<String>> fFetch = new SQLQueryFetch_Result<List<String>>() {
			@Override
			public void doFetch(ResultSet aRs) throws SQLException {
				while (aRs.next()) {
					fResult.add(StringConvertUtils.getRsString(aRs, SQLUtils.C_iResultset_Start));
				}

			}
		};
		List<String> fList = new ArrayList<String>();
		fFetch.setResult(fList);
		aTools.execQuery("select * from test where id=? ", null, fFetch, 1);
	}

	public final void SampleUpdate(ReadWriteSQLProvider aTools) throws SQLException {
		aTools.execUpdate("update test set name=? where id=?", null, "张三", 1);
	}

	/**
	 * Example of the batch pattern: the three updates share one transaction, which commits if all
	 * succeed and rolls back if any step throws; the exception is then thrown on.
	 */
	public final void SampleBatch(ReadWriteSQLProvider aTools) throws SQLException {
		IBatchCon fBatchCon = aTools.startBatch(false);
		try {
			aTools.execUpdate("update test set name=? where id=?", fBatchCon, "张三", 1);
			aTools.execUpdate("update test set name=? where id=?", fBatchCon, "李四", 2);
			aTools.execUpdate("update test set name=? where id=?", fBatchCon, "王五", 3);
			aTools.endBatch(fBatchCon, true);
		} catch (Exception ex) {
			aTools.endBatch(fBatchCon, false);
			throw ex;
		}
	}

	public static void main(String[] args) {
		ReadWriteSQLProvider ftools = new ReadWriteSQLProvider();
		try {
			ftools.init(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Per-batch state: the shared connection, the saved auto-commit flag, the read-only choice, a
	 * string-keyed map of ClientLinkValueInfo for callers, and a per-table log of issued sequence
	 * numbers. It is non-static so that it can reach the provider's fTableSequnce.
	 */
	private class prvBatchCon implements IBatchCon {
		private boolean fOldBatchAutoCommit;
		private HashMap<String, List<Long>> fNewSequnceLogs;
		private Connection fBatchCon;
		private boolean fReadOnly;
		private HashMap<String, ClientLinkValueInfo> fClientLinkValueHash;

		public prvBatchCon() {
			fClientLinkValueHash = new HashMap<String, ClientLinkValueInfo>();
			fNewSequnceLogs = new HashMap<String, List<Long>>();
		}

		@Override
		public boolean getOldBatchAutoCommit() {
			return fOldBatchAutoCommit;
		}

		@Override
		public void setOldBatchAutoCommit(boolean aOldBatchAutoCommit) {
			this.fOldBatchAutoCommit = aOldBatchAutoCommit;
		}

		@Override
		public Connection getBatchCon() {
			return fBatchCon;
		}

		@Override
		public void setBatchCon(Connection aBatchCon) {
			fBatchCon = aBatchCon;
		}

		@Override
		public boolean getReadOnly() {
			return fReadOnly;
		}

		@Override
		public HashMap<String, ClientLinkValueInfo> getClientLinkValueHash() {
			return fClientLinkValueHash;
		}

		/**
		 * Creates a table's list on first access, so even a read-only lookup registers an empty
		 * entry.
		 */
		private final List<Long> getSequnceLog(String aTableName) {
			List<Long> result = fNewSequnceLogs.get(aTableName);
			if (result == null) {
				result = new ArrayList<Long>();
				fNewSequnceLogs.put(aTableName, result);
			}
			return result;
		}

		@Override
		public long newSequnce(String aTableName) {
			ExceptionUtils.checkNull(fTableSequnce, "TableSequnce");
			List<Long> fLog = getSequnceLog(aTableName);
			long result = fTableSequnce.newSequnce(aTableName);
			fLog.add(result);
			return result;
		}

		@Override
		public long newSequnceArray(String aTableName, int aCount) {
			ExceptionUtils.checkNull(fTableSequnce, "TableSequnce");
			List<Long> fLog = getSequnceLog(aTableName);
			long result = fTableSequnce.newSequnceArray(aTableName, aCount);
			for (long i = result; i < result + aCount; i++)
				fLog.add(i);
			return result;
		}

		@Override
		public Long[] getTableSequnceLogs(String aTableName) {
			List<Long> fLog = getSequnceLog(aTableName);
			if (fLog == null || fLog.size() <= 0)
				return IConst.C_sLongArray_Zero;
			Long[] result = new Long[fLog.size()];
			result = fLog.toArray(result);
			return result;
		}

	}
}
