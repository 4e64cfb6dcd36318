/*
 * Mutable holder of three values of independent types, exposed as public fields.
 */
package org.brilelia.utils;

public class ParamThreeValue<T, G, K>
{

	public ParamThreeValue()
	{
	}

	public ParamThreeValue(T aValue1, G aValue2, K aValue3)
	{
		Value1 = aValue1;
		Value2 = aValue2;
		Value3 = aValue3;
	}

	public T Value1;
	public G Value2;
	public K Value3;

}
