/*
 * Wraps an integer data-type code and converts between codes and type names through a shared
 * IntEnumList. The list is built lazily from two parallel arrays on the first call to init. Both
 * the constructor and the static converters call init, so instance methods can rely on the list
 * existing. Equality compares only the integer code.
 */
package org.brilelia.utils;

/**
 * 数据类型。
 */
public class DataType {

	// ### 数据类型整型常数
	public final static int C_iDataType_String = 0;
	public final static int C_iDataType_Number = 1;
	public final static int C_iDataType_Boolean = 2;
	public final static int C_iDataType_Object = 3;

	// 内部用的字符串类型应该只用3中：
	// 1.String 字符串，
	// 2.Number 数字类型的字符串，
	// 3.Object 对象类型的字符串，暂时不识别其它的类型
	// 4.Boolean、Integer、Double  隐藏提供的数字类型字符串。

	// ### 数据类型关联加载
	private static IntEnumList fList = null;

	// ### 数据类型常数
	public final static String C_sDataType_String = "String";
	public final static String C_sDataType_Number = "Number";
	public final static String C_sDataType_Boolean = "Boolean";
	public final static String C_sDataType_Object = "Object";
	public final static String C_sDataType_Integer = "Integer";
	public final static String C_sDataType_Double = "Double";

	/**
	 * Matched by position with fDataTypeValues; "Integer" and "Double" both pair with the Number
	 * code 1.
	 */
	private final static int[] fDataTypeKeys = { C_iDataType_String,
			C_iDataType_Number, C_iDataType_Boolean, C_iDataType_Object,
			C_iDataType_Number, C_iDataType_Number };
	private final static String[] fDataTypeValues = { C_sDataType_String,
			C_sDataType_Number, C_sDataType_Boolean, C_sDataType_Object,
			C_sDataType_Integer, C_sDataType_Double };

	private static final void init() {
		// Built on the first call only; later calls find a non-null list and return.
		if (DataType.fList == null) {
			DataType.fList = new IntEnumList(DataType.fDataTypeKeys,
					DataType.fDataTypeValues);
			DataType.fList.setKeyMsg("datatype");
			DataType.fList.setValueMsg("datatype");
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// null or another class is not equal; only fType is compared.
		if (obj instanceof DataType && this.fType == ((DataType) obj).fType) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return this.fType;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// fList is always set here because every constructor call runs init first.
		return DataType.fList.getValue(this.fType);
	}

	// ### 默认构造

	/**
	 * 用数值初始化。
	 *
	 * @param aType
	 *            类型值。
	 */
	public DataType(int aType) {
		super();
		// init runs before the code is stored, so toString and getTypeStr can use fList.
		init();
		this.fType = aType;
	}

	// ### 属性
	/**
	 * @return 类型字符串。
	 */
	public String getTypeStr() {
		return DataType.fList.getValue(this.fType);
	}

	// ### 私有成员
	private int fType;

	/**
	 * @return 类型值。见 @see IntEnumList
	 */
	public int getType() {
		return this.fType;
	}

	// ###静态方法

	/**
	 * 用数据类型串新建数据类型。
	 *
	 * @param aDatatype
	 *            数据类型串。
	 */
	public static DataType newDatatypeByStr(String aDatatype) {
		init();
		// The name is resolved to its code by IntEnumList.getKey and then wrapped in a new
		// instance.
		int fKey = DataType.fList.getKey(aDatatype);
		return new DataType(fKey);
	}

	/**
	 * 将数据类型值转换成字符串。
	 *
	 * @param aType
	 *            数据类型值。
	 */
	public static String convertToDataTypeStr(int aType) {
		init();
		return DataType.fList.getValue(aType);
	}

	/**
	 * 新建一个字符串数据类型。
	 */
	public static DataType newString() {
		return new DataType(C_iDataType_String);
	}

	/**
	 * 新建一个数字数据类型。
	 */
	public static DataType newNumber() {
		return new DataType(C_iDataType_Number);
	}

	/**
	 * 新建一个对象数据类型。
	 */
	public static DataType newObject() {
		return new DataType(C_iDataType_Object);
	}

}
