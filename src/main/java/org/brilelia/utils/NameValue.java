/*
 * Name/value pair built on ResultTwoValue: the name lives in Value1 and the value in Value2, and
 * toString renders them as "name=value", for example "id=001".
 */
package org.brilelia.utils;

public class NameValue extends ResultTwoValue<String, String>
		implements
			INameValue
{

	public NameValue()
	{
		Value1 = null;
		Value2 = null;
	}

	public NameValue(String aName, String aValue)
	{
		Value1 = aName;
		Value2 = aValue;
	}

	@Override
	public String getItemValue()
	{
		return Value2;
	}

	@Override
	public void setItemValue(String aItemValue)
	{
		Value2 = aItemValue;
	}

	@Override
	public String getItemName()
	{
		return Value1;
	}

	@Override
	public void setItemName(String aItemName)
	{
		Value1 = aItemName;
	}

	@Override
	public String toString()
	{
		return String.format("%s=%s", Value1, Value2);
	}

}
