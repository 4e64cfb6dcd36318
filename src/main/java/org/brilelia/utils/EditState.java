/*
 * Enumerates edit states, each with an integer key and a display string, and looks instances up by
 * either one.
 */
package org.brilelia.utils;

/**
 * 编辑状态。
 */
public enum EditState {

	None(0, "none"), New(1, "New"), Modify(2, "modify"), Delete(3, "delete");

	EditState(int aKey, String aValue) {
		this.fKey = aKey;
		this.fValue = aValue;
	}

	private int fKey;
	private String fValue;

	/**
	 * These constants repeat the enum keys for code that works with plain ints, e.g.
	 * getEnumByKey(C_iEditState_Modify) returns Modify.
	 */
	public final static int C_iEditState_None = 0;
	public final static int C_iEditState_New = 1;
	public final static int C_iEditState_Modify = 2;
	public final static int C_iEditState_Delete = 3;

	public int getKey() {
		return this.fKey;
	}

	public String getValue() {
		return this.fValue;
	}

	/**
	 * 通过关键值枚举实例。
	 *
	 * @param aKey
	 *            关键值。
	 */
	public static EditState getEnumByKey(int aKey) {
		for (EditState fE : EditState.values()) {
			if (fE.getKey() == aKey) {
				return fE;
			}
		}
		// A key outside 0 to 3 ends in IllegalArgumentException rather than null.
		throw new IllegalArgumentException("Undefined key!key=" + aKey);
	}

	/**
	 * 通过字符串值枚举实例。
	 *
	 * @param aValue
	 *            字符串值（不区分大小写）。
	 */
	public static EditState getEnumByValue(String aValue) {
		for (EditState fE : EditState.values()) {
			// Case-insensitive, so "new" matches New; a null aValue matches nothing and ends in
			// the exception below.
			if (fE.getValue().equalsIgnoreCase(aValue)) {
				return fE;
			}
		}
		throw new IllegalArgumentException("Undefined value!value=" + aValue);
	}
}
