/*
 * Front end for an expression engine: compile turns text into a token list through
 * ExpressionParse, and calcResult or repalceValues then walks those tokens, asking an
 * IExpressionCallback for named values and function results. The two private callbacks are
 * samples: one evaluates username, userid, if() and round(), the other only logs lookups for text
 * replacement. testCalc and testReplace load an expression from a classpath resource and print the
 * result; main runs testReplace, then testCalc.
 */
package org.brilelia.utils.expression;

import java.util.ArrayList;
import java.util.List;

import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.StreamUtils;
import org.brilelia.utils.expression.impl.ExpressionUtils;

public class ExpressionService
{

	public ExpressionService()
	{
	}

	public static final ArrayList<IOperItem> compile(String aExpression)
			throws Exception
	{
		// A null expression, or a parse that yields no tokens, gives null rather than an
		// exception.
		if (aExpression == null)
			return null;
		char[] fExpression = aExpression.toCharArray();
		ArrayList<IOperItem> fTokens = ExpressionParse
				.parseToken(fExpression);
		if (fTokens == null)
			return null;
		fTokens = ExpressionParse.compileToken(fExpression, fTokens);
		return fTokens;
	}

	/**
	 * Same as compile but ends with compileTokenNoSort; testReplace uses this form before
	 * repalceValues.
	 */
	public static final ArrayList<IOperItem> compileNoSort(String aExpression)
			throws Exception
	{
		if (aExpression == null)
			return null;
		char[] fExpression = aExpression.toCharArray();
		ArrayList<IOperItem> fTokens = ExpressionParse
				.parseToken(fExpression);
		if (fTokens == null)
			return null;
		fTokens = ExpressionParse.compileTokenNoSort(fExpression, fTokens);
		return fTokens;
	}

	public static final ResultTwoValue<Integer, Object> calcResult(
			ArrayList<IOperItem> aTokens, IExpressionCallback aCallBack,
			String aExpression) throws Exception
	{
		// Pass the same text the tokens were compiled from, since tokens record start and end
		// positions in it.
		return ExpressionParse.calcResult(aTokens, aCallBack, aExpression
				.toCharArray());
	}

	public static final String repalceValues(ArrayList<IOperItem> aTokens,
			IExpressionCallback aCallBack, String aExpression) throws Exception
	{
		return ExpressionParse.repalceValues(aTokens, aCallBack, aExpression
				.toCharArray());
	}

	private class prvCallback implements
			IExpressionCallback
	{

		public static final String C_sValueName_UserName = "username";
		public static final String C_sValueName_UserId = "userid";
		public static final String C_sValueName_If = "if";
		public static final String C_sValueName_Round = "round";

		@Override
		public void getValue(OperItemData aValueInfo,
				ResultTwoValue<Integer, Object> aResult, char[] aCharArray)
				throws Exception
		{
			// Names are matched exactly, so any other spelling or case reaches the error branch.
			String fValueName = aValueInfo.getData();
			if (fValueName.equals(C_sValueName_UserName))
			{
				aResult.Value1 = Integer
						.valueOf(IOperItem.C_iDataType_String);
				aResult.Value2 = "demo_user";
				return;
			} else if (fValueName.equals(C_sValueName_UserId))
			{
				ExpressionUtils.setNumberValue(aResult, 1014);
				return;
			} else
				ExpressionParse.raiseCompileException(aValueInfo, aCharArray,
						"not found value '%s'", fValueName);
		}

		/**
		 * Expected parameter types for round(): one number.
		 */
		private int[] fTruncParam = new int[] { IOperItem.C_iDataType_Number, };

		@Override
		public void calcFunction(OperItemFunction aFunction,
				List<ResultTwoValue<Integer, Object>> aParams,
				ResultTwoValue<Integer, Object> aResult, char[] aCharArray)
				throws Exception
		{
			String fFunctionName = aFunction.getName();
			if (fFunctionName.equals(C_sValueName_If))
			{
				// if() needs three arguments, the first boolean; for if(true, 1, 2) the type and
				// value of the second argument (1) are copied, for false those of the third.
				ExpressionParse.assertCompileException(
						aParams.size() == 3,
						aFunction,
						aCharArray,
						"if() param count not %s",
						aParams.size());
				// The index in the message counts from 1, naming the first argument.
				ExpressionParse
						.assertCompileException(
								aParams.get(0).Value1
										.intValue()
										== IOperItem.C_iDataType_Boolean,
								aFunction,
								aCharArray,
								"if() error,mast (boolean,object,object),param index=%d",
								1);
				// The first argument was checked as boolean above, so the Boolean cast holds.
				if (((Boolean) aParams.get(0).Value2)
						.booleanValue())
				{
					aResult.Value1 = aParams.get(1).Value1;
					aResult.Value2 = aParams.get(1).Value2;
				} else
				{
					aResult.Value1 = aParams.get(2).Value1;
					aResult.Value2 = aParams.get(2).Value2;
				}
				return;

			} else if (fFunctionName.equals(C_sValueName_Round))
			{
				ExpressionUtils.checkFunctionParam(aParams, fTruncParam);
				aResult.Value1 = Integer
						.valueOf(IOperItem.C_iDataType_Number);
				// The value is read as a Double; for 2.5 Math.round gives 3, stored back as 3.0
				// with number type.
				aResult.Value2 = Double.valueOf(Math.round(((Double) aParams
						.get(0).Value2)
						.doubleValue()));
				return;
			} else
				ExpressionParse.raiseCompileException(aFunction, aCharArray,
						"not found function '%s'",
						fFunctionName);
		}
	}

	private class prvCallbackR implements
			IExpressionCallback
	{

		public static final String C_sValueName_UserName = "username";
		public static final String C_sValueName_UserId = "userid";

		@Override
		public void getValue(OperItemData aValueInfo,
				ResultTwoValue<Integer, Object> aResult, char[] aCharArray)
				throws Exception
		{
			String fValueName = aValueInfo.getData();
			// Logs every lookup; names it does not know leave aResult untouched, so
			// OperItemData.toRepalceStr sees type -1 and keeps the original text.
			System.out.printf("get value '%s'\r\n",
					fValueName);
			if (fValueName.equals(C_sValueName_UserName))
			{
				aResult.Value1 = Integer.valueOf(IOperItem.C_iDataType_String);
				aResult.Value2 = "demo_user";
				return;
			} else if (fValueName.equals(C_sValueName_UserId))
			{
				ExpressionUtils.setNumberValue(aResult, 1014);
				return;
			}
		}

		/**
		 * Functions are not evaluated in replace mode, so this does nothing.
		 */
		@Override
		public void calcFunction(OperItemFunction aFunction,
				List<ResultTwoValue<Integer, Object>> aParams,
				ResultTwoValue<Integer, Object> aResult, char[] aCharArray)
				throws Exception
		{
		}
	}

	/**
	 * true selects the logging replacement callback, false the evaluating one.
	 */
	private final IExpressionCallback newCallback(boolean aIsReplace)
	{
		IExpressionCallback result;
		if (aIsReplace)
		{
			result = new prvCallbackR();
		} else
			result = new prvCallback();
		return result;
	}

	public static void testCalc(ExpressionService aService) throws Exception
	{
		String fExpression = StreamUtils
				.readResourceText_UTF8("org/brilelia/utils/expression/impl/testexpression.properties");
		// The resource text is compiled with compile and evaluated with the evaluating callback.
		ArrayList<IOperItem> ftempList = ExpressionService.compile(fExpression);
		ResultTwoValue<Integer, Object> result = ExpressionService.calcResult(
				ftempList,
				aService.newCallback(false),
				fExpression);
		System.out.printf("result: value=%s,type=%d",
				ExpressionUtils.getValueShow(result.Value2, result.Value1.intValue()),
				result.Value1);
	}

	public static void testReplace(ExpressionService aService) throws Exception
	{
		String fExpression = StreamUtils
				.readResourceText_UTF8("org/brilelia/utils/expression/impl/testexpression.properties");
		ArrayList<IOperItem> ftempList = ExpressionService
				.compileNoSort(fExpression);
		String result = ExpressionService.repalceValues(
				ftempList,
				aService.newCallback(true),
				fExpression);
		System.out.printf("replace: %s",
				result);
	}

	/**
	 * Runs the replacement test, then the calculation test, on the sample resource.
	 */
	public static void main(String[] args)
	{
		try
		{
			ExpressionService fService = new ExpressionService();
			testReplace(fService);
			System.out.println();
			testCalc(fService);
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}

}
