/*
 * Common interface for parsed tokens, also convertible to and from JSON: each reports whether it
 * is data or a function, its level, and its start and end positions, and can render itself as text
 * for replacement.
 */
package org.brilelia.utils.expression;

import org.brilelia.utils.json.IJSonIEObject;

public interface IOperItem extends
		IJSonIEObject
{
	/**
	 * Node kinds, written under the itemtype key when a token is exported.
	 */
	public static final int C_iNodeType_Data = 0;
	public static final int C_iNodeType_Operation = 1;
	public static final int C_iNodeType_Function = 2;

	public static final int C_iDataType_String = 0;
	public static final int C_iDataType_Number = 1;
	public static final int C_iDataType_Long = 2;
	public static final int C_iDataType_Boolean = 3;
	public static final int C_iDataType_DateTime = 4;
	public static final int C_iDataType_Date = 5;
	public static final int C_iDataType_Time = 6;
	public static final int C_iDataType_ValueName = 7;
	public static final int C_iDataType_Array = 8;

	public final static String C_sValueName_NodeType = "itemtype";

	boolean isData();

	boolean isFunction();

	int getLevel();

	int getStart();

	int getEnd();

	String toRepalceStr(IExpressionCallback aCallBack, char[] aCharArray)
			throws Exception;
}
