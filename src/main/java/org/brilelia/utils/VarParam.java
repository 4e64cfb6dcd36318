/*
 * Mutable holder for one value, so a method can return a result through a parameter.
 */
package org.brilelia.utils;

public class VarParam<T>
{
	public T fValue;

	public VarParam()
	{
	}

	public VarParam(T aValue)
	{
		fValue = aValue;
	}

	public T getValue()
	{
		return fValue;
	}

	public void setValue(T aValue)
	{
		fValue = aValue;
	}

}
