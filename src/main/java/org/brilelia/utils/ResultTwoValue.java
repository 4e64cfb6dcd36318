package org.brilelia.utils;

public class ResultTwoValue<T, G>
{
	public ResultTwoValue()
	{
	}

	public ResultTwoValue(T aValue1, G aValue2)
	{
		Value1 = aValue1;
		Value2 = aValue2;
	}

	public T Value1;
	public G Value2;

	public void clear()
	{
		Value1 = null;
		Value2 = null;
	}
}
