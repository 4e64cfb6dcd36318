/*
 * Maps int keys to string values held in two parallel arrays, and looks up either side with a
 * linear scan that stops at the first match. The key and value labels are used only in the
 * messages of the exceptions thrown when a lookup misses.
 */
package org.brilelia.utils;

public class IntEnumList
{
	private int[] fKey;
	private String[] fValue;
	
	private String fKeyMsg = "key";
	private String fValueMsg = "value";
	
	public String getKeyMsg()
	{
		return fKeyMsg;
	}
	public void setKeyMsg(String aKeyMsg)
	{
		fKeyMsg = aKeyMsg;
	}
	public String getValueMsg()
	{
		return fValueMsg;
	}
	public void setValueMsg(String aValueMsg)
	{
		fValueMsg = aValueMsg;
	}
	/**
	 * The arrays are kept by reference, not copied. Index i of aKey pairs with index i of aValue,
	 * so fValue must be at least as long as fKey.
	 */
	public IntEnumList(int[] aKey,String[] aValue)
	{
		fKey = aKey;
		fValue = aValue;
	}
	
	public String getValue(int aKey)
	{
		for(int i = 0; i < fKey.length; i++)
			if(fKey[i] == aKey) return fValue[i];
		throw ExceptionUtils.newExceptionFormat("unkown %s=%d",fKeyMsg,aKey);
	}
	/**
	 * Example: with keys {0,1,2} and values {"aaa","bbb","ccc"}, "bbb" matches at index 1, so 1 is
	 * returned.
	 */
	public int getKey(String aValue)
	{
		for(int i = 0; i < fValue.length; i++)
		{
			if(StringUtils.sameString(aValue, fValue[i])) return fKey[i];
		}
		throw ExceptionUtils.newExceptionFormat("unkown %s=%s",fValueMsg,aValue);
	}
	/**
	 * Runs the same scan as getKey, but a miss returns aDefault instead of throwing.
	 */
	public int getKeyToDefault(String aValue,int aDefault)
	{
		for(int i = 0; i < fValue.length; i++)
		{
			if(StringUtils.sameString(aValue, fValue[i])) return fKey[i];
		}
		return aDefault;
	}
	public static void main(String[] args)
	{
		try
		{
			IntEnumList fEnum = new IntEnumList(new int[]{0,1,2}, new String[]{"aaa","bbb","ccc"});
			System.out.println(fEnum.getKey("bbb"));
			System.out.println(fEnum.getValue(2));
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
