/*
 * Wraps an integer code for a SQL parameter value type (String, Integer, Double, DateTime,
 * ByteArray, Long, Memo, Cursor) and maps codes to names and back. The mapping is a static
 * IntEnumList built on first use from two parallel arrays and shared by all instances. Equality
 * and the string forms depend only on the code.
 */
package org.brilelia.utils.sql;

import org.brilelia.utils.IntEnumList;

/**
 * @func SQL Param Value Type
 */
public class SQLParamValueType {

	/**
	 * The codes run from 0 to 7. Each one is paired with its name by its position in
	 * fValueTypeKeys and fValueTypeValues.
	 */
	public static final int C_iValueType_String = 0;

	public static final int C_iValueType_Integer = 1;

	public static final int C_iValueType_Double = 2;

	public static final int C_iValueType_DateTime = 3;

	public static final int C_iValueType_ByteArray = 4;
	
	public static final int C_iValueType_Long = 5;
	
	public static final int C_iValueType_Memo = 6;
	
	public static final int C_iValueType_Cursor = 7;

	public static final String C_sValueType_String = "String";

	public static final String C_sValueType_Integer = "Integer";

	public static final String C_sValueType_Double = "Double";

	public static final String C_sValueType_DateTime = "DateTime";

	public static final String C_sValueType_ByteArray = "ByteArray";
	
	public static final String C_sValueType_Long = "Long";
	
	public static final String C_sValueType_Memo = "Memo";
	
	public static final String C_sValueType_Cursor = "Cursor";
	
	/**
	 * Built once by init and then shared; the constructor, newSQLParamValueTypeByStr and
	 * convertToSQLParamValueTypeStr call init before reading it.
	 */
	private static IntEnumList fList;
	/**
	 * This array and fValueTypeValues must stay the same length and order. Index i of one names
	 * index i of the other, so a new type has to be appended to both arrays at the same position.
	 */
	private static final int[] fValueTypeKeys = { 
		C_iValueType_String
		, C_iValueType_Integer
		, C_iValueType_Double
		, C_iValueType_DateTime
		, C_iValueType_ByteArray
		, C_iValueType_Long
		, C_iValueType_Memo
		, C_iValueType_Cursor
	};
	private static final String[] fValueTypeValues = { C_sValueType_String,
			C_sValueType_Integer, C_sValueType_Double, C_sValueType_DateTime
			, C_sValueType_ByteArray
			, C_sValueType_Long
			, C_sValueType_Memo
			, C_sValueType_Cursor };

	private static final void init() {
		if (fList != null) {
			return;
		}
		fList = new IntEnumList(fValueTypeKeys, fValueTypeValues);
		// Both messages label the list as SQLParamValueType.
		fList.setKeyMsg("SQLParamValueType");
		fList.setValueMsg("SQLParamValueType");
	}

	@Override
	public boolean equals(Object obj) {
		// Two instances are equal when their codes match; null or another class is not equal.
		if (obj instanceof SQLParamValueType && this.fType == ((SQLParamValueType) obj).fType) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return fType;
	}

	@Override
	public String toString() {
		// Returns the name for the code, for example code 3 gives "DateTime".
		return fList.getValue(fType);
	}

	/**
	 * 类型
	 */
	private int fType;

	/**
	 * @param aType
	 */
	public SQLParamValueType(int aType) {
		// init runs first so that fList exists before toString or getTypeStr needs it.
		init();
		fType = aType;
	}

	public String getTypeStr() {
		return fList.getValue(fType);
	}

	public int getType() {
		return fType;
	}

	/**
	 * The code is replaced in place and is not checked against the known codes.
	 */
	public final void changeType(int aType) {
		this.fType = aType;
	}

	/**
	 * @param aDatatype
	 * @func NewInstance
	 */
	public static SQLParamValueType newSQLParamValueTypeByStr(String aDatatype) {
		init();
		// Looks up the code for a name, for example "Memo" gives 6. How an unknown name is handled
		// is left to IntEnumList.getKey.
		int fKey = fList.getKey(aDatatype);
		return new SQLParamValueType(fKey);
	}

	public static String convertToSQLParamValueTypeStr(int aType) {
		init();
		return fList.getValue(aType);
	}

	public static SQLParamValueType newString() {
		return new SQLParamValueType(C_iValueType_String);
	}

	public static SQLParamValueType newInteger() {
		return new SQLParamValueType(C_iValueType_Integer);
	}

	public static SQLParamValueType newDouble() {
		return new SQLParamValueType(C_iValueType_Double);
	}

	public static SQLParamValueType newDateTime() {
		return new SQLParamValueType(C_iValueType_DateTime);
	}

	public static SQLParamValueType newByteArray() {
		return new SQLParamValueType(C_iValueType_ByteArray);
	}
	
	public static SQLParamValueType newLong() {
		return new SQLParamValueType(C_iValueType_Long);
	}
	
	public static SQLParamValueType newMemo() {
		return new SQLParamValueType(C_iValueType_Memo);
	}
	public static SQLParamValueType newCursor() {
		return new SQLParamValueType(C_iValueType_Cursor);
	}

}
