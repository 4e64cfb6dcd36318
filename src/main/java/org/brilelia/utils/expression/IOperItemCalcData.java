/*
 * Token that carries a typed value and its source text.
 */
package org.brilelia.utils.expression;

public interface IOperItemCalcData extends IOperItem
{
	int getValueType();

	Object getValue();

	String getSourceData();
}
