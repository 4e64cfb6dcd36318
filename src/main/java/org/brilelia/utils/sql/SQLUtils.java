/*
 * Static JDBC helpers. They print result sets to the console, supply a fetch callback that prints,
 * map java.sql.Types codes to SQLParamValueType codes, and run SQL text stored in resources, with
 * or without String.format. They also bind varargs to a PreparedStatement for an update or a
 * query, and run one DML statement per list item inside a single commit or rollback. Parameter and
 * column indexes follow the JDBC rule of starting at 1.
 */
package org.brilelia.utils.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

import org.brilelia.utils.StreamUtils;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;

public class SQLUtils {

	/**
	 * Resultset的列数据 从1开始
	 */
	public static final int C_iResultset_Start = 1;

	/**
	 * JDBC parameter indexes start at 1, so the first vararg is bound to index 1.
	 */
	public static final int C_IParam_Start = 1;

	public static void doPrint(String aMsg) {
		System.out.print(aMsg);
	}

	public static void doPrintln(String aMsg) {
		System.out.println(aMsg);
	}

	public static void doPrintFormat(String aFormat, Object... args) {
		doPrint(String.format(aFormat, args));
	}

	public static void doPrintFormatln(String aFormat, Object... args) {
		doPrintln(String.format(aFormat, args));
	}

	public static void printRs(ResultSet aRs) throws SQLException {

		if (aRs == null) {
			doPrintln("aRs is null!");
			return;
		}

		ResultSetMetaData fMetadata = null;

		doPrintln("-------aRs print start");

		// The metadata is fetched on the first row. An empty result set prints only the start and
		// end markers.
		while (aRs.next()) {

			if (fMetadata == null) {
				fMetadata = aRs.getMetaData();
			}

			// Columns run from 1 to getColumnCount inclusive. A row with columns id=1 and name=x
			// prints id='1', name='x'.
			for (int i = C_iResultset_Start; i <= fMetadata.getColumnCount(); i++) {
				String fName = fMetadata.getColumnName(i);
				// The separator goes before every column except the first.
				if (i > C_iResultset_Start) {
					doPrint(", ");
				}
				doPrintFormat("%s='%s'", fName,
						StringConvertUtils.getRsString(aRs, i));
			}

			doPrintln("");
		}

		doPrintln("-------aRs print end");

	}

	public static final ISQLQueryFetch getPrintQueryFetch() {

		// Each call returns a new stateless callback that passes each result set it gets to
		// printRs.
		ISQLQueryFetch result = new ISQLQueryFetch() {

			@Override
			public void doFetch(ResultSet aRs) throws SQLException {

				printRs(aRs);
			}

		};

		return result;
	}

	/**
	 * 把 java.sql.Types 的类型转换为 SQLParamValueType 的类型, 不支持的返回 -1
	 */
	public static int SQLTypeToDataType(int aSQLType) {
		// Unsupported codes return -1. For example, BIGINT gives 5 (Long), NUMERIC gives 2
		// (Double) and BIT gives 1 (Integer).
		switch (aSQLType) {
		case Types.BIGINT:
			return SQLParamValueType.C_iValueType_Long;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return SQLParamValueType.C_iValueType_DateTime;
		case Types.DECIMAL:
		case Types.NUMERIC:
		case Types.DOUBLE:
		case Types.REAL:
		case Types.FLOAT:
			return SQLParamValueType.C_iValueType_Double;
		case Types.BIT:
		case Types.INTEGER:
		case Types.SMALLINT:
		case Types.TINYINT:
			return SQLParamValueType.C_iValueType_Integer;
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
			return SQLParamValueType.C_iValueType_ByteArray;
		// BLOB is mapped like the binary types, and CLOB like the character types.
		case Types.BLOB:
			return SQLParamValueType.C_iValueType_ByteArray;
		case Types.CLOB:
			return SQLParamValueType.C_iValueType_String;
		case Types.CHAR:
		case Types.LONGVARCHAR:
		case Types.VARCHAR:
			return SQLParamValueType.C_iValueType_String;
		default:
			return -1;
		}
	}

	/**
	 * @param aCon
	 * @param aClass
	 * @param aResourceName
	 * @throws SQLException
	 * @func 执行resource文件中的sql语句
	 */
	public static final void execResourceSQL(Connection aCon, Class<?> aClass,
			String aResourceName) throws SQLException {

		// The resource name is resolved relative to the package of aClass before the name-based
		// overload runs.
		String fName = StringUtils.getPackageResourceName(aClass, aResourceName);

		execResourceSQL(aCon, fName);

	}

	/**
	 * @param aCon
	 * @param aClass
	 * @param aResourceName
	 * @throws SQLException
	 * @func 执行resource文件中的sql语句 但是是使用String.format 方式
	 */
	public static final void execResourceSQLFmt(Connection aCon, Class<?> aClass,
			String aResourceName, Object ... args) throws SQLException {

		String fName = StringUtils.getPackageResourceName(aClass, aResourceName);

		execResourceSQLFmt(aCon, fName, args);

	}

	/**
	 * @param aCon
	 * @param aResourceName
	 * @throws SQLException
	 * @func 执行resource文件中的sql语句 但是是使用String format 的方式
	 */
	public static final void execResourceSQLFmt(Connection aCon, String aResourceName, Object ... args)
			throws SQLException {

		// The whole resource is read as UTF-8 and sent as one execute call.
		String fSQL = StreamUtils.readResourceText(aResourceName, "UTF-8", true);

		// The entire SQL text is the format string, so a literal percent sign in the resource must
		// be written as %%. The arguments become part of the SQL text rather than bound
		// parameters.
		fSQL = String.format(fSQL, args);
		
		// The statement is closed in finally even when execute throws. The connection stays open
		// and belongs to the caller.
		Statement fStatement = aCon.createStatement();
		try {
			fStatement.execute(fSQL);
		} finally {
			fStatement.close();
		}

	}
	
	/**
	 * @param aPs
	 * @param aParams
	 * @throws Exception
	 * @func 调用PreparedStatement
	 * 用于 有 返回值的也会返回, 如果没有就返回null
	 */
	public static final Object execPS(PreparedStatement aPs, Object ... aParams)
			throws Exception {

		int fIndex = C_IParam_Start;

		// Old bindings are cleared so that values from an earlier call do not remain when fewer
		// arguments are passed now.
		aPs.clearParameters();

		for (int i = 0; i < aParams.length; i++) {
			aPs.setObject(fIndex, aParams[i]);
			fIndex++;
		}
		
		aPs.execute();
		
		
		// The value returned is the first column of the first generated-key row, such as a new
		// auto-increment id. It is null when there is no key result set or it has no rows.
		ResultSet frs = aPs.getGeneratedKeys();
		
		if (frs == null) {
			return null;
		}
		try {
			// 如果没有取到数据, 那么就表示, 没有返回值
			if (! frs.next()) {
				return null;
			}
		
			return frs.getObject(C_iResultset_Start);
			
		} finally {
			// The key result set is closed after its value has been read, on every path.
			frs.close();
		}
			
	}
	
	/**
	 * @param aPs
	 * @param aParams
	 * @throws Exception
	 * @func 设置参数后调用PreparedStatement的查询, 返回查询结果集
	 */
	public static final ResultSet queryPs(PreparedStatement aPs, Object ... aParams)
			throws Exception {

		int fIndex = C_IParam_Start;

		aPs.clearParameters();

		for (int i = 0; i < aParams.length; i++) {
			aPs.setObject(fIndex, aParams[i]);
			fIndex++;
		}
		
		// The caller must close the returned ResultSet. The PreparedStatement is left open for
		// reuse.
		ResultSet result = aPs.executeQuery();
		
		return result;
	}
	
	
	/**
	 * @param aCon
	 * @param aResourceName
	 * @throws SQLException
	 * @func 执行resource文件中的sql语句
	 */
	public static final void execResourceSQL(Connection aCon, String aResourceName)
			throws SQLException {

		// Same as execResourceSQLFmt but without formatting, so percent signs reach the database
		// unchanged.
		String fSQL = StreamUtils.readResourceText(aResourceName, "UTF-8", true);

		Statement fStatement = aCon.createStatement();
		try {
			fStatement.execute(fSQL);
		} finally {
			fStatement.close();
		}

	}

	/**
	 * 执行SQL操作, alist 里面的每一个元素都会调用一次 aTask
	 * 
	 * @param aContext
	 * @param aCon
	 * @param aSQL
	 *            DML , 没有返回结果的
	 * @param aList
	 * @param aTask
	 * @throws Exception
	 */
	public static final <C, L> void doSQLListItem(C aContext, Connection aCon,
			String aSQL, List<L> aList, ISQLTask<C, L> aTask) throws Exception {
		try {
			// One statement is prepared and reused for every item in the list.
			PreparedStatement fPs = aCon.prepareStatement(aSQL);
			try {
				for (L fItem : aList) {
					// aTask binds this item's parameters, then one update runs. The bindings are
					// cleared before the next item.
					aTask.doTask(aContext, fPs, fItem);
					fPs.executeUpdate();
					fPs.clearParameters();
				}
			} finally {
				fPs.close();
			}
			// All items are committed together once the statement is closed. An empty list commits
			// with no updates. Any exception, including one thrown from aTask, rolls back every
			// item and is rethrown.
			aCon.commit();
		} catch (Exception ex) {
			aCon.rollback();
			throw ex;
		}
	}

	/**
	 * @func 为每一个元素设置PreparedStatement的参数
	 */
	public static interface ISQLTask<T, I> {

		/**
		 * This method only binds parameters on aPs for aItem. doSQLListItem runs the update itself
		 * afterwards.
		 */
		public void doTask(T aContext, PreparedStatement aPs, I aItem)
				throws Exception;

	}
}
