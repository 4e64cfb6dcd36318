/*
 * Hooks the engine calls to resolve named values and evaluate functions; both write a type code
 * into aResult.Value1 and the value into Value2.
 */
package org.brilelia.utils.expression;

import java.util.List;

import org.brilelia.utils.ResultTwoValue;

public interface IExpressionCallback
{
	void getValue(
			OperItemData aValueInfo,
			ResultTwoValue<Integer, Object> aResult,
			char[] aCharArray) throws Exception;

	void calcFunction(
			OperItemFunction aFunction,
			List<ResultTwoValue<Integer, Object>> aParams,
			ResultTwoValue<Integer, Object> aResult,
			char[] aCharArray) throws Exception;

}
