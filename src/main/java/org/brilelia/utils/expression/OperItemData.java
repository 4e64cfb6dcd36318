/*
 * A data token holds its source text, level, start and end positions, a type code from IOperItem
 * and a value, and moves them to and from JSON. In replacement, a value-name token asks the
 * callback for its value and prints that in place of its text; other tokens print their source
 * text unchanged.
 */
package org.brilelia.utils.expression;

import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.expression.impl.ExpressionUtils;
import org.brilelia.utils.json.JSONObject;

public class OperItemData implements
		IOperItemCalcData
{
	public static final String C_sValueName_Data = "data";
	public static final String C_sValueName_Level = "level";
	public static final String C_sValueName_Start = "start";
	public static final String C_sValueName_End = "end";

	public static final String C_sValueName_ValueType = "valuetype";
	public static final String C_sValueName_Value = "value";

	/**
	 * The positions and the value type use -1 to mean not set; clear restores exactly these
	 * defaults.
	 */
	String fSrcData = null;
	int fLevel = 0;
	int fStart = -1;
	int fEnd = -1;

	private int fValueType = -1;
	private Object fValue = null;

	@Override
	public int getValueType()
	{
		return fValueType;
	}

	public void setValueType(int aValueType)
	{
		fValueType = aValueType;
	}

	@Override
	public Object getValue()
	{
		return fValue;
	}

	@Override
	public String getSourceData()
	{
		return fSrcData;
	}

	public void setValue(Object aValue)
	{
		fValue = aValue;
	}

	/**
	 * Returns the same text as getSourceData.
	 */
	public String getData()
	{
		return fSrcData;
	}

	public void setData(String aData)
	{
		fSrcData = aData;
	}

	@Override
	public int getLevel()
	{
		return fLevel;
	}

	public void setLevel(int aLevel)
	{
		fLevel = aLevel;
	}

	@Override
	public int getStart()
	{
		return fStart;
	}

	public void setStart(int aStart)
	{
		fStart = aStart;
	}

	@Override
	public int getEnd()
	{
		return fEnd;
	}

	public void setEnd(int aEnd)
	{
		fEnd = aEnd;
	}

	/**
	 * Reads the same keys exportToJSon writes; the itemtype key is ignored here.
	 */
	@Override
	public void importFromJSon(JSONObject aJSON)
	{
		this.fSrcData = aJSON.getString(C_sValueName_Data);
		this.fLevel = aJSON.getIntValue(C_sValueName_Level);
		this.fStart = aJSON.getIntValue(C_sValueName_Start);
		this.fEnd = aJSON.getIntValue(C_sValueName_End);
		fValueType = aJSON.getIntValue(C_sValueName_ValueType);
		fValue = aJSON.get(C_sValueName_Value);
	}

	/**
	 * Fills the given object, or a new one when null; the itemtype entry marks it as a data node.
	 */
	@Override
	public JSONObject exportToJSon(JSONObject aJSONObject)
	{
		JSONObject result;
		if (aJSONObject == null)
			result = new JSONObject();
		else
			result = aJSONObject;
		result.put(C_sValueName_NodeType,
				Integer.valueOf(C_iNodeType_Data));
		result.put(C_sValueName_Data,
				fSrcData);
		result.put(C_sValueName_Level,
				Integer.valueOf(fLevel));
		result.put(C_sValueName_Start,
				Integer.valueOf(fStart));
		result.put(C_sValueName_End,
				Integer.valueOf(fEnd));
		result.put(C_sValueName_ValueType,
				Integer.valueOf(fValueType));
		result.put(C_sValueName_Value,
				fValue);
		return result;
	}

	@Override
	public void clear()
	{
		fSrcData = null;
		fLevel = 0;
		fStart = -1;
		fEnd = -1;
		fValueType = -1;
		fValue = null;
	}

	@Override
	public String toString()
	{
		// Value type and value are left out of the text.
		String result = "";
		result += "Data=" + fSrcData + ",";
		result += "Level=" + fLevel + ",";
		result += "Start=" + fStart + ",";
		result += "End=" + fEnd;
		return result;
	}

	@Override
	public boolean isData()
	{
		return true;
	}

	@Override
	public boolean isFunction()
	{
		return false;
	}

	public static final String C_sSysValue_Null = "null";

	/**
	 * Handles the literal name null: the result takes this token's own value type and a null
	 * value, and true tells the caller the name was resolved; any other name returns false and
	 * leaves aResult untouched.
	 */
	public static boolean getNullValue(OperItemData aValueInfo,
			ResultTwoValue<Integer, Object> aResult, char[] aCharArray)
			throws Exception
	{
		String fValueName = aValueInfo.getData();
		if (fValueName.equals(C_sSysValue_Null))
		{
			aResult.Value1 = aValueInfo.getValueType();
			aResult.Value2 = null;
			return true;
		} else
			return false;
	}

	@Override
	public String toRepalceStr(IExpressionCallback aCallBack, char[] aCharArray)
			throws Exception
	{
		if (aCallBack != null)
		{
			ResultTwoValue<Integer, Object> result = new ResultTwoValue<Integer, Object>();
			// -1 marks no answer: if the callback leaves Value1 at -1, or the token is not a value
			// name, the source text is returned; a lookup of userid that sets the number 1014 is
			// printed through getValueReplace instead.
			result.Value1 = Integer.valueOf(-1);
			if (fValueType == IOperItem.C_iDataType_ValueName)
			{
				aCallBack.getValue(this, result, aCharArray);
				if (result.Value1.intValue() != -1)
				{
					return ExpressionUtils.getValueReplace(result.Value2,
							result.Value1.intValue());
				}
			}
		}
		return fSrcData;
	}

}
