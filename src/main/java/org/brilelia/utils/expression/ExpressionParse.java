/*
 * Turns expression text into tokens, checks and groups them, reorders them into reverse Polish
 * order, and evaluates that order. parseToken scans the characters into data and operation tokens
 * and tracks bracket depth in a ParseTokenContext. compileToken passes those tokens through
 * makeTokenTree, which checks neighbouring tokens, turns leading +/- into sign operators and folds
 * a name followed by '(' into a function item whose parameters are their own token lists;
 * ExpressionUtils.sortToRpn then reorders the tokens. calcResult evaluates the RPN list on a stack
 * through calcSingle and calcDouble, and variables are resolved through an IExpressionCallback.
 * Every stage takes the same char array so that errors can quote the position and up to 10
 * characters of the source.
 */
package org.brilelia.utils.expression;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.StringBuilderAccess;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.expression.impl.ExpressionUtils;

/**
 * 表达式分析 </br>
 * </br>
 * 1.使用堆栈结构的优先级算法,将字符串转换为数组列表</br>
 * 注意: 不能有tab字符,必须转换为空格字符</br>
 * </br>
 * 2. 对数组列表进行计算 1.进行编译,变成可以直接进行计算的逆波兰表达式</br>
 * 2.进行计算: 逆波兰表达法计算
 */
public class ExpressionParse
{
	/**
	 * Follows the same path as compileToken, with two differences. The list returned by sortToRpn
	 * is not used; the tree list is returned. Each function's parameters go through initParamsType
	 * instead of being reordered to RPN.
	 */
	static final ArrayList<IOperItem> compileTokenNoSort(char[] aCharArray, ArrayList<IOperItem> aTokens) throws Exception
	{
		// Filled by makeTokenTree with every function item found at any depth, including calls
		// nested inside other calls' parameters.
		ArrayList<OperItemFunction> fFunctionList = new ArrayList<OperItemFunction>();
		ArrayList<IOperItem> result = makeTokenTree(aTokens, aCharArray, fFunctionList);
		ExpressionUtils.sortToRpn(result);
		for (int i = 0; i < fFunctionList.size(); i++)
		{
			fFunctionList.get(i).initParamsType();
		}
		return result;
	}

	/**
	 * The full compile path, which returns the RPN list that calcResult expects. Each function's
	 * own parameter lists are reordered afterwards so that calcFunc can evaluate them.
	 */
	static final ArrayList<IOperItem> compileToken(char[] aCharArray, ArrayList<IOperItem> aTokens) throws Exception
	{
		ArrayList<OperItemFunction> fFunctionList = new ArrayList<OperItemFunction>();
		ArrayList<IOperItem> result = makeTokenTree(aTokens, aCharArray, fFunctionList);
		result = ExpressionUtils.sortToRpn(result);
		// This runs only after makeTokenTree has returned, because makeTokenTree replaces each
		// parameter list with a rebuilt one.
		for (int i = 0; i < fFunctionList.size(); i++)
		{
			fFunctionList.get(i).sortToRpn();
		}
		return result;
	}

	/**
	 * Pops only when the top item is data. An empty stack, or an operator on top, yields null and
	 * leaves the stack unchanged; that null is then caught by doCalc's left check or by
	 * toCalcData.
	 */
	private static final IOperItemCalcData popDataItem(Stack<IOperItem> aStack)
	{
		if (aStack.isEmpty())
		{
			return null;
		}
		IOperItem result = aStack.peek();
		if (result.isData())
		{
			aStack.pop();
			return (IOperItemCalcData) result;
		}
		return null;
	}

	/**
	 * 将逆波兰结果,最终变为一个 值
	 */
	private static final ResultTwoValue<Integer, Object> toCalcData(IOperItem aItem, IExpressionCallback aCallBack,
			char[] aCharArray) throws Exception
	{
		// Converts one data or function item into a (type code, value) pair. Functions are
		// evaluated through calcFunc. Plain data with type codes 0 to 6 pass their stored value
		// through. Type 7 is tried first by getNullValue and otherwise filled by the callback. Any
		// other code raises an error.
		assertCompileException(aItem != null, aItem, aCharArray, "item is null");
		assertCompileException(aItem.isData(), aItem, aCharArray, "item is operation!");
		ResultTwoValue<Integer, Object> result = new ResultTwoValue<Integer, Object>();
		if (aItem.isFunction())
		{
			OperItemFunction fFunction = (OperItemFunction) aItem;
			return fFunction.calcFunc(aCallBack, aCharArray);
		}
		else
		{
			OperItemData fDataItem = (OperItemData) aItem;
			switch (fDataItem.getValueType())
			{
			case IOperItem.C_iDataType_String:
			case IOperItem.C_iDataType_Number:
			case IOperItem.C_iDataType_Long:
				result.Value1 = fDataItem.getValueType();
				result.Value2 = fDataItem.getValue();
				break;
			case IOperItem.C_iDataType_Boolean:
				result.Value1 = fDataItem.getValueType();
				result.Value2 = fDataItem.getValue();
				break;
			case IOperItem.C_iDataType_DateTime:
			case IOperItem.C_iDataType_Date:
			case IOperItem.C_iDataType_Time:
				result.Value1 = fDataItem.getValueType();
				result.Value2 = fDataItem.getValue();
				break;
			case IOperItem.C_iDataType_ValueName:
				// When getNullValue returns true it has already filled result, so the callback is
				// not asked.
				if (OperItemData.getNullValue(fDataItem, result, aCharArray))
				{
					break;
				}
				else
				{
					aCallBack.getValue(fDataItem, result, aCharArray);
				}
				break;
			default:
				raiseCompileException(aItem, aCharArray, "unkown type,type=%d", fDataItem.getValueType());
				break;
			}
		}
		return result;
	}

	/** 生成计算结果的数值数据 */
	public static final OperItemData newCalcData(IOperItemCalcData aSourceData, int aDatatype, Object aValue)
	{
		// The result keeps the operand's source text, level and span, so an error raised later on
		// a computed value still points into the expression. For example, the result of a+b
		// carries a's start position.
		OperItemData result = new OperItemData();
		result.fSrcData = aSourceData.getSourceData();
		result.fLevel = aSourceData.getLevel();
		result.fStart = aSourceData.getStart();
		result.fEnd = aSourceData.getEnd();
		result.setValueType(aDatatype);
		result.setValue(aValue);
		return result;
	}
	
	/** 单目运算符计算 */
	public static final IOperItemCalcData calcSingle(OperItemOperation aOperation, IOperItemCalcData aData,
			IExpressionCallback aCallBack, char[] aCharArray) throws Exception
	{
		// The operand is converted first, even for code 0 and '('. Those two cases then return the
		// original item rather than the converted value.
		ResultTwoValue<Integer, Object> fData = toCalcData(aData, aCallBack, aCharArray);
		switch (aOperation.getOperation())
		{
		case OperType.C_iType_Null:
		case OperType.C_iType_Brakets:
		{
			return aData;
		}
		case OperType.C_iType_Not:
		{
			// '!' needs type code 3, the code that the boolean checks throughout expect. The
			// result keeps code 3 with the value inverted.
			assertCompileException(fData.Value1 == IOperItem.C_iDataType_Boolean, aData, aCharArray, "'%s' operat mast a boolean ",
					aOperation.getOpertiaonChar());
			return newCalcData(aData, fData.Value1, !((Boolean) fData.Value2).booleanValue());
		}
		case OperType.C_iType_Positive:
		{
			// Unary '+' accepts exactly type code 1; any other code fails here, even one that
			// isNumberType would accept. The value is passed on unchanged.
			assertCompileException(fData.Value1 == IOperItem.C_iDataType_Number, aData, aCharArray, "'%s' operat mast a number ",
					aOperation.getOpertiaonChar());
			return newCalcData(aData, fData.Value1, fData.Value2);
		}
		case OperType.C_iType_Negative:
		{
			// Long handling is tested first. When isLongType accepts the operand's code, the
			// negated value is tagged 2. Other number types produce code 1.
			if (ExpressionUtils.isLongType(fData.Value1))
			{
				return newCalcData(aData, IOperItem.C_iDataType_Long, -ExpressionUtils.getCalcLongValue(fData));
			}
			else if (ExpressionUtils.isNumberType(fData.Value1))
			{
				return newCalcData(aData, IOperItem.C_iDataType_Number, -ExpressionUtils.getCalcNumberValue(fData));
			}
			else
			{
				// This branch is reached only when isNumberType is false, so the assertion always
				// raises its "must a number" message.
				assertCompileException(ExpressionUtils.isNumberType(fData.Value1), aData, aCharArray,
						"'%s' operat mast a number ", aOperation.getOpertiaonChar());
			}
			break;
		}
		default:
			break;
		}
		// Reached for any operation code not handled above.
		raiseCompileException(aOperation, aCharArray, "not support opeartion!type=%s", aOperation.getOpertiaonChar());
		return null;
	}

	/**
	 * Returns true for equal type codes, or for two different codes that isNumberType both
	 * accepts, so mixed numeric operands can still be compared.
	 */
	private static final boolean testCompareType(int aLeftType, int aRightType)
	{
		if (aLeftType == aRightType)
		{
			return true;
		}
		if (ExpressionUtils.isNumberType(aLeftType) && ExpressionUtils.isNumberType(aRightType))
		{
			return true;
		}
		return false;
	}

	private static final OperItemData calcDouble_Compare(OperItemOperation aOperation, IOperItemCalcData aItem,
			ResultTwoValue<Integer, Object> aLeft, ResultTwoValue<Integer, Object> aRight, char[] aCharArray) throws Exception
	{
		// The types are checked first, and the left type must then be one of codes 0 to 6. Every
		// comparison result is tagged 3.
		assertCompileException(testCompareType(aLeft.Value1, aRight.Value1), aItem, aCharArray,
				"'%s' not operat left=%s ltype=%d, right=%s rtype=%d", aOperation.getOpertiaonChar(), aLeft.Value2, aLeft.Value1,
				aRight.Value2, aRight.Value1);
		boolean fValue = false;
		switch (aLeft.Value1)
		{
		case IOperItem.C_iDataType_String:
		case IOperItem.C_iDataType_Number:
		case IOperItem.C_iDataType_Long:
		case IOperItem.C_iDataType_Boolean:
		case IOperItem.C_iDataType_DateTime:
		case IOperItem.C_iDataType_Date:
		case IOperItem.C_iDataType_Time:
			break;
		default:
			raiseCompileException(aItem, aCharArray, "can't compare value value type=%d", aLeft.Value1);
			break;
		}
		// Values of one type code are compared by compareTo, left against right, so both must be
		// non-null. Mixed number codes, as a long against a double, are compared as numbers.
		int fCompare = (aLeft.Value1.equals(aRight.Value1)) ? ((Comparable<Object>) aLeft.Value2).compareTo(aRight.Value2)
				: ExpressionUtils.getCalcNumberValue(aLeft).compareTo(ExpressionUtils.getCalcNumberValue(aRight));
		switch (aOperation.getOperation())
		{
		case OperType.C_iType_Equal:
		{
			fValue = (fCompare == 0);
			break;
		}
		case OperType.C_iType_Noequal:
		{
			fValue = (fCompare != 0);
			break;
		}
		case OperType.C_iType_Greaterorequal:
		{
			fValue = (fCompare >= 0);
			break;
		}
		case OperType.C_iType_Greater:
		{
			fValue = (fCompare > 0);
			break;
		}
		case OperType.C_iType_Less:
		{
			fValue = (fCompare < 0);
			break;
		}
		case OperType.C_iType_Lessequal:
		{
			fValue = (fCompare <= 0);
			break;
		}
		// An operation code not listed here leaves fValue false.
		default:
			break;
		}
		return newCalcData(aItem, IOperItem.C_iDataType_Boolean, fValue);
	}

	/** 双目运算符计算 */
	public static final OperItemData calcDouble(OperItemOperation aOperation, IOperItemCalcData aLeft,
			IOperItemCalcData aRight, IExpressionCallback aCallBack, char[] aCharArray) throws Exception
	{
		// Both operands are converted before the operation is chosen. As a result, && and ||
		// always evaluate both sides, including any callback and function calls.
		ResultTwoValue<Integer, Object> fLeft = toCalcData(aLeft, aCallBack, aCharArray);
		ResultTwoValue<Integer, Object> fRight = toCalcData(aRight, aCallBack, aCharArray);
		switch (aOperation.getOperation())
		{
		case OperType.C_iType_Equal:
		case OperType.C_iType_Noequal:
		case OperType.C_iType_Greaterorequal:
		case OperType.C_iType_Greater:
		case OperType.C_iType_Less:
		case OperType.C_iType_Lessequal:
			// 比较运算,需要返回布尔值
		{
			return calcDouble_Compare(aOperation, aLeft, fLeft, fRight, aCharArray);
		}
		case OperType.C_iType_Plus:
		{
			// The choice goes from long arithmetic, to number arithmetic, to string concatenation
			// of both values' toString. A string operand combined with a number therefore
			// concatenates, with result type code 0.
			if (ExpressionUtils.isLongOperationType(fLeft.Value1, fRight.Value1))
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_Long, ExpressionUtils.getCalcLongValue(fLeft)
						+ ExpressionUtils.getCalcLongValue(fRight));
			}
			else if (ExpressionUtils.isNumberOperationType(fLeft.Value1, fRight.Value1))
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_Number, ExpressionUtils.getCalcNumberValue(fLeft)
						+ ExpressionUtils.getCalcNumberValue(fRight));
			}
			else
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_String, fLeft.Value2.toString() + fRight.Value2.toString());
			}
		}
		case OperType.C_iType_Minus:
		{

			if (ExpressionUtils.isLongOperationType(fLeft.Value1, fRight.Value1))
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_Long, ExpressionUtils.getCalcLongValue(fLeft)
						- ExpressionUtils.getCalcLongValue(fRight));
			}
			else if (ExpressionUtils.isNumberOperationType(fLeft.Value1, fRight.Value1))
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_Number, ExpressionUtils.getCalcNumberValue(fLeft)
						- ExpressionUtils.getCalcNumberValue(fRight));
			}
			else
			{
				// Unlike '+', the operators '-', '*' and '/' have no string fallback. When neither
				// arithmetic test passes, these assertions report whichever operand is not a
				// number.
				assertCompileException(ExpressionUtils.isNumberType(fLeft.Value1), aLeft, aCharArray,
						"'%s' operat mast a number ", aOperation.getOpertiaonChar());
				assertCompileException(ExpressionUtils.isNumberType(fRight.Value1), aRight, aCharArray,
						"'%s' operat mast a number ", aOperation.getOpertiaonChar());
			}
			break;
		}
		case OperType.C_iType_Multiply:
		{
			if (ExpressionUtils.isLongOperationType(fLeft.Value1, fRight.Value1))
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_Long, ExpressionUtils.getCalcLongValue(fLeft)
						* ExpressionUtils.getCalcLongValue(fRight));
			}
			else if (ExpressionUtils.isNumberOperationType(fLeft.Value1, fRight.Value1))
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_Number, ExpressionUtils.getCalcNumberValue(fLeft)
						* ExpressionUtils.getCalcNumberValue(fRight));
			}
			else
			{
				assertCompileException(ExpressionUtils.isNumberType(fLeft.Value1), aLeft, aCharArray,
						"'%s' operat mast a number ", aOperation.getOpertiaonChar());
				assertCompileException(ExpressionUtils.isNumberType(fRight.Value1), aRight, aCharArray,
						"'%s' operat mast a number ", aOperation.getOpertiaonChar());
			}
			break;
		}
		case OperType.C_iType_Divide:
		{
			if (ExpressionUtils.isLongOperationType(fLeft.Value1, fRight.Value1))
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_Long, ExpressionUtils.getCalcLongValue(fLeft)
						/ ExpressionUtils.getCalcLongValue(fRight));
			}
			else if (ExpressionUtils.isNumberOperationType(fLeft.Value1, fRight.Value1))
			{
				return newCalcData(aLeft, IOperItem.C_iDataType_Number, ExpressionUtils.getCalcNumberValue(fLeft)
						/ ExpressionUtils.getCalcNumberValue(fRight));
			}
			else
			{
				assertCompileException(ExpressionUtils.isNumberType(fLeft.Value1), aLeft, aCharArray,
						"'%s' operat mast a number ", aOperation.getOpertiaonChar());
				assertCompileException(ExpressionUtils.isNumberType(fRight.Value1), aRight, aCharArray,
						"'%s' operat mast a number ", aOperation.getOpertiaonChar());
			}
			break;
		}
		case OperType.C_iType_Mod:
		{
			// '%' accepts only type code 1 on both sides and casts each value to Double. A type-1
			// value held as another class would fail the cast.
			assertCompileException(fLeft.Value1 == IOperItem.C_iDataType_Number, aLeft, aCharArray,
					"'%s' operat mast a number ", aOperation.getOpertiaonChar());
			assertCompileException(fRight.Value1 == IOperItem.C_iDataType_Number, aRight, aCharArray,
					"'%s' operat mast a number ", aOperation.getOpertiaonChar());
			return newCalcData(aLeft, IOperItem.C_iDataType_Number, ((Double) fLeft.Value2).doubleValue()
					% ((Double) fRight.Value2).doubleValue());
		}
		case OperType.C_iType_And:
		{
			// Both sides must carry type code 3. They have already been evaluated above, so there
			// is no short-circuit.
			assertCompileException(fLeft.Value1 == IOperItem.C_iDataType_Boolean, aLeft, aCharArray,
					"'%s' operat mast a boolean ", aOperation.getOpertiaonChar());
			assertCompileException(fRight.Value1 == IOperItem.C_iDataType_Boolean, aRight, aCharArray,
					"'%s' operat mast a boolean ", aOperation.getOpertiaonChar());
			return newCalcData(aLeft, IOperItem.C_iDataType_Boolean, ((Boolean) fLeft.Value2).booleanValue()
					&& ((Boolean) fRight.Value2).booleanValue());
		}
		case OperType.C_iType_Or:
		{
			assertCompileException(fLeft.Value1 == IOperItem.C_iDataType_Boolean, aLeft, aCharArray,
					"'%s' operat mast a boolean ", aOperation.getOpertiaonChar());
			assertCompileException(fRight.Value1 == IOperItem.C_iDataType_Boolean, aRight, aCharArray,
					"'%s' operat mast a boolean ", aOperation.getOpertiaonChar());
			return newCalcData(aLeft, IOperItem.C_iDataType_Boolean, ((Boolean) fLeft.Value2).booleanValue()
					|| ((Boolean) fRight.Value2).booleanValue());
		}
		case OperType.C_iType_In:
		{
			// The right operand must carry type code 8. calcIn reads its value as an array of
			// (type, value) pairs.
			assertCompileException(fRight.Value1 == IOperItem.C_iDataType_Array, aLeft, aCharArray, "'%s' operat mast a array",
					aOperation.getOpertiaonChar());
			return calcIn(aLeft, fLeft, fRight);
		}
		case OperType.C_iType_Like:
		{
			assertCompileException(fLeft.Value1 == IOperItem.C_iDataType_String, aLeft, aCharArray,
					"'%s' operat mast a string ", aOperation.getOpertiaonChar());
			assertCompileException(fRight.Value1 == IOperItem.C_iDataType_String, aRight, aCharArray,
					"'%s' operat mast a string ", aOperation.getOpertiaonChar());
			// like is a prefix test: calcLike checks whether the left string starts with the right
			// one.
			return calcLike(aLeft, (String) fLeft.Value2, (String) fRight.Value2);
		}
		default:
			break;
		}
		raiseCompileException(aOperation, aCharArray, "not support opeartion!type=%s", aOperation.getOpertiaonChar());
		return null;
	}

	/**
	 * The result starts as false, and a null array stays false. A null left value matches any null
	 * element, whatever its type code. Otherwise both the type code and equals must agree. For
	 * example, left code 0 "x" matches element code 0 "x" but not an element with another code
	 * holding "x".
	 */
	private static final OperItemData calcIn(IOperItemCalcData aSourceData, ResultTwoValue<Integer, Object> aLeft,
			ResultTwoValue<Integer, Object> aRight)
	{
		OperItemData result = newCalcData(aSourceData, IOperItem.C_iDataType_Boolean, false);
		ResultTwoValue<Integer, Object>[] fInArray = (ResultTwoValue<Integer, Object>[]) aRight.Value2;
		if (fInArray == null)
		{
			return result;
		}
		for (ResultTwoValue<Integer, Object> fInItem : fInArray)
		{
			if ((aLeft.Value2 == null) && (fInItem.Value2 == null))
			{
				result.setValue(true);
				return result;
			}
			else if ((aLeft.Value1 == fInItem.Value1) && (aLeft.Value2 != null) && aLeft.Value2.equals(fInItem.Value2))
			{
				result.setValue(true);
				return result;
			}
		}
		return result;
	}

	/**
	 * Two nulls give true. Two non-null strings give left.startsWith(right): "abcd" like "ab" is
	 * true, and "ab" like "abcd" is false. Exactly one null gives false.
	 */
	private static final OperItemData calcLike(IOperItemCalcData aSourceData, String aLeft, String aRight)
	{
		OperItemData result = newCalcData(aSourceData, IOperItem.C_iDataType_Boolean, true);
		if ((aLeft == null) && (aRight == null))
		{
			return result;
		}
		else if ((aLeft != null) && (aRight != null))
		{
			result.setValue(aLeft.startsWith(aRight));
			return result;
		}
		result.setValue(false);
		return result;
	}

	/**
	 * Every operation needs a left operand. Single operations use only the left one. For double
	 * operations a missing right operand is caught later by toCalcData.
	 */
	private static final IOperItemCalcData doCalc(OperItemOperation aOperation, IOperItemCalcData aLeft, IOperItemCalcData aRight,
			IExpressionCallback aCallBack, char[] aCharArray) throws Exception
	{
		assertCompileException(aLeft != null, aOperation, aCharArray, "operation Left data is null");
		if (ExpressionUtils.isSingleOperation(aOperation.getOperation()))
		{
			return calcSingle(aOperation, aLeft, aCallBack, aCharArray);
		}
		return calcDouble(aOperation, aLeft, aRight, aCallBack, aCharArray);
	}

	/**
	 * Type code 0 with a null value. calcResult returns this when there are no tokens.
	 */
	private static final ResultTwoValue<Integer, Object> newNullResult()
	{
		ResultTwoValue<Integer, Object> result = new ResultTwoValue<Integer, Object>();
		result.Value1 = IOperItem.C_iDataType_String;
		result.Value2 = null;
		return result;
	}

	/** 计算结果 */
	static final ResultTwoValue<Integer, Object> calcResult(//
			ArrayList<IOperItem> aTokens, IExpressionCallback aCallBack, char[] aCharArray) throws Exception
	{
		// Standard RPN evaluation: data is pushed, and each operator pops one or two operands and
		// pushes its result. The right operand is popped before the left because it was pushed
		// last. For tokens 3 4 -, the '-' pops 4 as right and 3 as left and computes 3-4.
		ResultTwoValue<Integer, Object> result = newNullResult();
		if (aTokens == null)
		{
			return result;
		}
		Stack<IOperItem> fResultStack = new Stack<IOperItem>();
		for (IOperItem fOperItem : aTokens)
		{
			if (fOperItem.isData())
			{
				fResultStack.push(fOperItem);
				continue;
			}
			OperItemOperation fCurrentOper = (OperItemOperation) fOperItem;
			IOperItemCalcData fLeft = null;
			IOperItemCalcData fRight = null;
			if (ExpressionUtils.isSingleOperation(fCurrentOper.getOperation()))
			{
				fLeft = popDataItem(fResultStack);
			}
			else
			{
				fRight = popDataItem(fResultStack);
				fLeft = popDataItem(fResultStack);
			}
			IOperItemCalcData fNow = doCalc(fCurrentOper, fLeft, fRight, aCallBack, aCharArray);
			fResultStack.push(fNow);
		}
		// Exactly one item must remain once the loop ends. Operands left over without an operator
		// fail this check.
		assertCompileException(fResultStack.size() == 1, aTokens.get(0), aCharArray, "result stack size error,size=%d", fResultStack.size());
		IOperItem ftemp = fResultStack.pop();
		assertCompileException(ftemp.isData(), ftemp, aCharArray, "calc node not a data!");
		IOperItemCalcData fNow = (IOperItemCalcData) ftemp;
		// The last item may still be an unresolved variable or function. A one-token expression
		// such as a lone name is therefore resolved only here.
		result = toCalcData(fNow, aCallBack, aCharArray);
		return result;
	}

	/** 替换成编译后的原始脚本 */
	static final String repalceValues(ArrayList<IOperItem> aTokens, IExpressionCallback aCallBack, char[] aCharArray)
			throws Exception
	{
		// Joins each token's replacement text in list order. The output follows whatever order the
		// given list has.
		StringBuilder result = new StringBuilder();
		for (IOperItem fOperItem : aTokens)
		{
			assertCompileException(fOperItem != null, fOperItem, aCharArray, "item is null");
			result.append(fOperItem.toRepalceStr(aCallBack, aCharArray));
		}
		return result.toString();
	}

	/**
	 * Returns the item just before aIndex, or null at the start. testAndChangeToSign passes the
	 * output list's size to get the last item emitted so far.
	 */
	private static final IOperItem getPrevItem(ArrayList<IOperItem> aTokens, int aIndex)
	{
		if (--aIndex < 0)
		{
			return null;
		}
		return aTokens.get(aIndex);
	}

	/**
	 * Returns the item just after aIndex, or null past the end.
	 */
	private static final IOperItem getNextItem(ArrayList<IOperItem> aTokens, int aIndex)
	{
		if ((++aIndex) >= aTokens.size())
		{
			return null;
		}
		return aTokens.get(aIndex);
	}

	/**
	 * An item that is already a function stays one. A data item counts as a function call only
	 * when the very next token is '('.
	 */
	private static final boolean testIsFunction(IOperItem aCurrent, IOperItem aNext)
	{
		if (aCurrent.isFunction())
		{
			return true;
		}
		if (aNext == null)
		{
			return false;
		}
		if (aNext.isData())
		{
			return false;
		}
		return ExpressionUtils.isLeftBreaket(aNext);//返回它的下个节点是不是'('
	}

	/**
	 * A ')' ends the call only when it sits at the function's inner level. Brackets belonging to
	 * nested calls sit deeper, so they do not end it.
	 */
	private static final boolean testIsFunctionEnd(IOperItem aItem, int aFunctionLevel)
	{
		if (aItem.isData())
		{
			return false;
		}
		if (aItem.getLevel() != aFunctionLevel)
		{
			return false;
		}
		return ExpressionUtils.isRightBreaket((OperItemOperation) aItem);
	}

	/**
	 * Code 18 is the ',' token produced by parseTextToToken. Only commas at the function's own
	 * inner level split parameters, so commas inside a nested call stay within one parameter.
	 */
	private static final boolean testIsParamSplit(IOperItem aItem, int aFunctionLevel)
	{
		if (aItem.isData())
		{
			return false;
		}
		if (aItem.getLevel() != aFunctionLevel)
		{
			return false;
		}
		OperItemOperation fItem = (OperItemOperation) aItem;
		if (fItem.fOperation == OperType.C_iType_Split)
		{
			return true;
		}
		return false;
	}

	/**
	 * A data token must not be followed directly by another data token, so "a b" fails. A name
	 * followed by '(' never reaches here, because testNodeType turns it into a function first.
	 */
	private static final void checkDataTokenNext(OperItemData aCurrent, IOperItem aNext, char[] aCharArray) throws Exception
	{
		if (aNext == null)
		{
			return;
		}
		assertCompileException(!aNext.isData(), aCurrent, aCharArray, "next not allow data or function,", aCurrent);
	}

	/**
	 * At the start of an expression, or just after '(', only codes 0, 7, 8 and 14 or a left
	 * bracket are accepted. So "* 2" and "(* 2)" fail, and a ')' here fails the left-bracket
	 * assertion.
	 */
	private static final void checkOperationTokenHead(OperItemOperation aCurrent, char[] aCharArray) throws Exception
	{
		switch (aCurrent.fOperation)
		{
		case OperType.C_iType_Null:
		case OperType.C_iType_Plus:
		case OperType.C_iType_Minus:
		case OperType.C_iType_Not: {
				return;
		}
		case OperType.C_iType_Brakets:
		{
			assertCompileException(ExpressionUtils.isLeftBreaket(aCurrent), aCurrent, aCharArray,
					"not allow next operation,type=%s,typeid=%d", aCurrent.fOpertiaonChar, aCurrent.fOperation);
			return;
		}
		default:
			break;
		}
		raiseCompileException(aCurrent, aCharArray, "not allow operation,type=%s,typeid=%d", aCurrent.fOpertiaonChar,
				aCurrent.fOperation);
	}

	/**
	 * Every operator except ')' needs a following token, while a ')' may end the input. After any
	 * bracket (code 17), any operator may follow. Otherwise '+' and '-' are always accepted next,
	 * since they may become signs. '(' is accepted next, but ')' is rejected, as in "a + )". Other
	 * pairs are decided by allowNextOper.
	 */
	private static final void checkOperationTokenNext(OperItemOperation aCurrent, IOperItem aNext, char[] aCharArray)
			throws Exception
	{
		if (ExpressionUtils.isRightBreaket(aCurrent))
		{
			if (aNext == null)
			{
				return;
			}
		}
		else
		{
			assertCompileException(aNext != null, aCurrent, aCharArray, "operation right data is null");
		}
		if (aNext.isData())
		{
			return;
		}
		OperItemOperation fOperationNext = (OperItemOperation) aNext;
		switch (aCurrent.fOperation)
		{
		case OperType.C_iType_Brakets:
		{
			return;
		}
		default:
			break;
		}
		switch (fOperationNext.fOperation)
		{
		case OperType.C_iType_Plus:
		case OperType.C_iType_Minus:
			break;
		case OperType.C_iType_Brakets:
			assertCompileException(ExpressionUtils.isLeftBreaket(fOperationNext), aCurrent, aCharArray, "operation right  is ')'");
			break;
		default: {
				if (!ExpressionUtils.allowNextOper(//
						aCurrent.getOperation(), fOperationNext.getOperation()))
				{
					raiseCompileException(aCurrent, aCharArray, "not allow next operation,type=%s,typeid=%d",
							fOperationNext.fOpertiaonChar, fOperationNext.fOperation);
				}
		}
		}
	}

	/**
	 * Starts just after '('. Tokens up to the matching ')' go into the current parameter, and each
	 * same-level ',' opens a new one. Returns the index after ')'. For f(a,g(b)), f is at level 0
	 * and the inner level is 1. a goes to parameter 0. g, its '(' (level 2), b and its ')' (level
	 * 2) all go to parameter 1. Only the last ')' at level 1 ends the scan.
	 */
	private static final int scanFunctionItem(ArrayList<IOperItem> aTokens, OperItemFunction aFunction, int aIndex, char[] aCharArray) throws Exception
	{
		int fFunctionLevel = aFunction.getLevel() + 1;
		int fParamIndex = 0;
		for (int i = aIndex; i < aTokens.size(); i++)
		{
			IOperItem fItem = aTokens.get(i);
			// A token at a lower level than the inner level means the input left this call without
			// a closing ')'.
			assertCompileException(fItem.getLevel() >= fFunctionLevel, fItem, aCharArray, "not found function end braket");
			if (testIsFunctionEnd(fItem, fFunctionLevel))
			{
				return i + 1;
			}
			else if (testIsParamSplit(fItem, fFunctionLevel))
			{
				aFunction.newParam();
				fParamIndex++;
			}
			else
			{
				aFunction.putParamItem(fParamIndex, fItem);
			}
		}
		raiseCompileException(aFunction, aCharArray, "not found function end");
		return -1;
	}

	/**
	 * Node kinds returned by testNodeType.
	 */
	private static final int NODETYPE_DATA = 0;
	private static final int NODETYPE_OPERATION = 1;
	private static final int NODETYPE_FUNCTION = 2;

	/**
	 * Operators are classified directly. Data is a function when the next token is '(', and plain
	 * data otherwise.
	 */
	private static final int testNodeType(IOperItem aItem, IOperItem aNext)
	{
		if (aItem.isData())//当前节点为数据,
		{
			if (testIsFunction(aItem, aNext))//下一个节点是'(',则当前节点为函数
			{
				return NODETYPE_FUNCTION;
			}
			return NODETYPE_DATA;
		}
		return NODETYPE_OPERATION;
	}

	/**
	 * 本方法 会处理函数的参数数据.
	 */
	private static final ArrayList<IOperItem> makeTokenTree(ArrayList<IOperItem> aTokens, char[] aCharArray,
			ArrayList<OperItemFunction> aFuncList) throws Exception
	{
		// The top-level list is built first. The loop then walks aFuncList by index while
		// doMakeTokenTree keeps appending functions found inside parameters, so calls at every
		// depth are rebuilt as the list grows.
		ArrayList<IOperItem> result = doMakeTokenTree(aTokens, aCharArray, aFuncList);
		int fFuncIndex = 0;
		while (fFuncIndex < aFuncList.size())
		{
			OperItemFunction fFuncItem = aFuncList.get(fFuncIndex);
			if (fFuncItem == null)
			{
				continue;
			}
			ArrayList<ArrayList<IOperItem>> fParams = fFuncItem.getParams();
			if (fParams == null)
			{
				continue;
			}
			for (int fParamIndex = 0; fParamIndex < fParams.size(); fParamIndex++)
			{
				ArrayList<IOperItem> fParamItem = fParams.get(fParamIndex);
				// An empty parameter list comes back as null from doMakeTokenTree, and that null
				// is what gets stored.
				fParamItem = doMakeTokenTree(fParamItem, aCharArray, aFuncList);// 处理函数的参数数据
				fParams.set(fParamIndex, fParamItem);
			}
			fFuncIndex++;
		}
		return result;
	}

	/** 判断当前的 +/- 是否为正负号 */
	private static final boolean testIsSign(IOperItem aLeft, IOperItem aRight)
	{
		if (aLeft == null)
		{
			if (aRight == null)
			{
				return false;
			}
			if (aRight.isData())
			{
				return true;
			}
			return ExpressionUtils.isLeftBreaket(aRight);
		}
		else if (aRight == null)
		{
			return false;
		}
		if (aLeft.isData())
		{
			return false;
		}
		OperItemOperation fOperationLeft = (OperItemOperation) aLeft;
		switch (fOperationLeft.getOperation())
		{
		case OperType.C_iType_Equal:
		case OperType.C_iType_Noequal:
		case OperType.C_iType_Greaterorequal:
		case OperType.C_iType_Greater:
		case OperType.C_iType_Less:
		case OperType.C_iType_Lessequal:
		case OperType.C_iType_Plus:
		case OperType.C_iType_Minus:
		case OperType.C_iType_Multiply:
		case OperType.C_iType_Divide:
		case OperType.C_iType_Mod:
		case OperType.C_iType_And:
		case OperType.C_iType_Or:
		case OperType.C_iType_Positive:
		case OperType.C_iType_Negative:
		case OperType.C_iType_In:
		case OperType.C_iType_Like:
			return true;
		default:
			// after a left bracket, a split or not it is a sign; after a right bracket it is binary
			return !ExpressionUtils.isRightBreaket(aLeft);
		}
	}

	/*
	 * 测试是否是符号运算符,并将运算符号改为特殊的符号运算符*/
	private static final void testAndChangeToSign(OperItemOperation aItem, ArrayList<IOperItem> aPostList,
			ArrayList<IOperItem> aSourceList, int aIndex)
	{
		// The left neighbour comes from the output built so far, and the right neighbour from the
		// source tokens. Codes 7 and 8 are rewritten in place to 15 and 16, which calcSingle
		// handles as unary.
		switch (aItem.getOperation())
		{
		case OperType.C_iType_Plus:
		case OperType.C_iType_Minus:
		{
			IOperItem fLeft = getPrevItem(aPostList, aPostList.size());
			IOperItem fRight = getNextItem(aSourceList, aIndex);
			if (testIsSign(fLeft, fRight))
			{
				if (aItem.getOperation() == OperType.C_iType_Plus)
				{
					aItem.setOperation(OperType.C_iType_Positive);
				}
				else
				{
					aItem.setOperation(OperType.C_iType_Negative);
				}
			}
			break;
		}
		default:
			break;

		}
	}

	/**
	 * 将token 转换为节点树. </br>
	 * 1.判断左右临近节点是否合法</br>
	 * </br>
	 */
	private static final ArrayList<IOperItem> doMakeTokenTree(ArrayList<IOperItem> aTokens, //
			char[] aCharArray, ArrayList<OperItemFunction> aFuncList) throws Exception
	{
		// Null or empty input yields null, which callers store as is.
		if (aTokens == null)
		{
			return null;
		}
		if (aTokens.size() <= 0)
		{
			return null;
		}
		int fIndex = 0;
		ArrayList<IOperItem> result = new ArrayList<IOperItem>();
		// True at the start and again after each '('. Only data and functions clear it, so an
		// operator that follows a head operator is head-checked too, as with '-' in "!-a".
		boolean fHeadOperationFlage = true;
		while (fIndex < aTokens.size())
		{
			IOperItem fItem = aTokens.get(fIndex);
			IOperItem fTempItem = getNextItem(aTokens, fIndex);
			int fNodeType = testNodeType(fItem, fTempItem);
			switch (fNodeType)
			{
			case NODETYPE_OPERATION://运算符
			{
				if (fHeadOperationFlage)
				{
					checkOperationTokenHead((OperItemOperation) fItem, aCharArray);
				}
				checkOperationTokenNext((OperItemOperation) fItem, fTempItem, aCharArray);
				testAndChangeToSign((OperItemOperation) fItem, result, aTokens, fIndex);
				result.add(fItem);
				if (ExpressionUtils.isLeftBreaket(fItem))// 左括号之后的运算符视为头运算符
				{
					fHeadOperationFlage = true;
				}
				fIndex++;
				break;
			}
			case NODETYPE_DATA://数据
			{
				fHeadOperationFlage = false;
				checkDataTokenNext((OperItemData) fItem, fTempItem, aCharArray);
				result.add(fItem);
				fIndex++;
				break;
			}
			case NODETYPE_FUNCTION://函数
			{
				// The name token is replaced by a function item. The tokens from '(' through the
				// matching ')' are consumed into its parameters, so the output holds one item for
				// the whole call.
				OperItemFunction fFunctionItem = OperItemFunction.changeToFunction((OperItemData) fItem);//()前面的当成函数
				// scanFunctionItem returns the index just past the matching ')', which becomes the
				// next token to process.
				fIndex = scanFunctionItem(aTokens, fFunctionItem, fIndex + 2, aCharArray);//跳过函数名和'(',所以+2
				result.add(fFunctionItem);
				aFuncList.add(fFunctionItem);
				fHeadOperationFlage = false;
			}
			}
		}
		return result;
	}

	/** 将文本词汇进行分析,转换成token */
	static final ArrayList<IOperItem> parseToken(char[] aExpression) throws Exception
	{
		// Null or empty text yields null. Otherwise parseTextToToken advances the index one step
		// at a time, and tokens are added to the context's list.
		if (aExpression == null)
		{
			return null;
		}
		if (aExpression.length <= 0)
		{
			return null;
		}
		ArrayList<IOperItem> result = new ArrayList<IOperItem>();
		char[] fCharArry = aExpression;
		StringBuilderAccess fBuffer = new StringBuilderAccess();
		int fIndex = 0;//字符索引
		ParseTokenContext fContext = new ParseTokenContext();//解析上下文
		fContext.fCharArray = fCharArry;
		fContext.fStart = 0;
		fContext.fLevel = 0;
		fContext.fBuffer = fBuffer;
		fContext.fList = result;
		fContext.fBracketStack = new Stack<OperItemOperation>();
		while (fIndex < fCharArry.length)//遍历所有字符
		{
			fIndex = parseTextToToken(fContext, fIndex);
		}
		// Flushes a name or number still in the buffer at the end of the text. For "a+b", "b" is
		// added only here.
		addDataToken(fContext, fIndex);
		OperItemOperation fFirstBracket;
		// A '(' still on the stack was never closed. The error points at the first unclosed '(' in
		// the text.
		if (fContext.fBracketStack.size() > 0)
		{
			fFirstBracket = fContext.fBracketStack.firstElement();
			fIndex = fFirstBracket.fStart;
		}
		else
		{
			fFirstBracket = null;
		}
		assertParseException(fFirstBracket == null, fContext, fIndex, "token ')' not match");
		return result;
	}

	/** 编译表达式时,出现异常调用该方法,便于抛出异常,定位到具体的脚本位置  */
	public static final void assertCompileException(boolean aCondition, IOperItem aItem, char[] aCharArray, String aFormat,
			Object... args) throws Exception
	{
		if (aCondition)
		{
			return;
		}
		// The message gets the item's start and at most 10 characters of the item's own text. For
		// an item spanning 4 to 20, characters 4 through 13 are shown.
		int fLen = Math.min(aItem.getEnd() - aItem.getStart(), 10);
		String ftemp = new String(aCharArray, aItem.getStart(), fLen);
		ftemp = String.format(",pos=%d,expression=%s.", aItem.getStart(), ftemp);
		ExceptionUtils.assertFormat(aCondition, aFormat + ftemp, args);
	}

	/** 编译表达式时,出现异常调用该方法,便于抛出异常,定位到具体的脚本位置 */
	public static void raiseCompileException(IOperItem aItem, char[] aCharArray, String aFormat, Object... args) throws Exception
	{
		// Unlike the assert form, this shows up to 10 characters from the item's start, limited
		// only by the end of the whole text.
		int fLen = Math.min(aCharArray.length - aItem.getStart(), 10);
		String ftemp = new String(aCharArray, aItem.getStart(), fLen);
		ftemp = String.format(",pos=%d,expression=%s.", aItem.getStart(), ftemp);
		ExceptionUtils.raiseExceptionFormat(aFormat + ftemp, args);
	}

	/** 解析表达式时,出现异常调用该方法,便于抛出异常,定位到具体的脚本位置 */
	private static final void assertParseException(boolean aCondition, ParseTokenContext aContext, int aIndex, String aFormat,
			Object... args) throws Exception
	{
		if (aCondition)
		{
			return;
		}
		// Shows the parse position and at most 10 characters from it, cut short at the end of the
		// text.
		int fLen = Math.min(aContext.fCharArray.length - aIndex, 10);//只打印出10个字符
		String ftemp = new String(aContext.fCharArray, aIndex, fLen);
		ftemp = String.format(",pos=%d,expression=%s.", aIndex, ftemp);
		ExceptionUtils.assertFormat(aCondition, aFormat + ftemp, args);
	}

	/** 解析表达式时,出现异常调用该方法,便于抛出异常,定位到具体的脚本位置 */
	private static void raiseParseException(ParseTokenContext aContext, int aIndex, String aFormat, Object... args) throws Exception
	{
		int fLen = Math.min(aContext.fCharArray.length - aIndex, 10);
		String ftemp = new String(aContext.fCharArray, aIndex, fLen);
		ftemp = String.format(",pos=%d,expression=%s.", aIndex, ftemp);
		ExceptionUtils.raiseExceptionFormat(aFormat + ftemp, args);
	}

	/**
	 * Whole-token keyword table, matched case-insensitively, so "AND" and "And" both become code
	 * 12.
	 */
	private static List<ResultTwoValue<String, Integer>> fKeyWords = initKeyWords();//关键字

	private static final List<ResultTwoValue<String, Integer>> initKeyWords()
	{
		List<ResultTwoValue<String, Integer>> result = new ArrayList<ResultTwoValue<String, Integer>>();
		result.add(new ResultTwoValue<String, Integer>("in", 19));//in
		result.add(new ResultTwoValue<String, Integer>("like", 20));//like
		result.add(new ResultTwoValue<String, Integer>("and", 12));//and
		result.add(new ResultTwoValue<String, Integer>("or", 13));//or
		result.add(new ResultTwoValue<String, Integer>("not", 14));//not
		return result;
	}

	/**
	 * Only a token whose whole text equals a keyword is converted. The operation takes over the
	 * data item's level and span. A non-keyword returns aData unchanged.
	 */
	private static IOperItem isKeyWord(OperItemData aData, int aIndex) throws Exception
	{
		for (ResultTwoValue<String, Integer> fKeyWord : fKeyWords)
		{
			if (fKeyWord.Value1.equalsIgnoreCase(aData.fSrcData))
			{
				OperItemOperation fOper = new OperItemOperation();
				fOper.fOperation = fKeyWord.Value2;
				fOper.fLevel = aData.fLevel;
				fOper.fStart = aData.fStart;
				fOper.fEnd = aData.fEnd;
				fOper.fText = aData.fSrcData;
				return fOper;
			}
		}
		return aData;
	}

	/** 添加token数据  */
	private static IOperItem addDataToken(ParseTokenContext aContext, int aIndex) throws Exception
	{
		// A blank buffer adds nothing and leaves fStart where it was. Separator spaces are never
		// put into the buffer.
		String ftemp = aContext.fBuffer.toString();
		if (StringUtils.isBlank(ftemp))
		{
			return null;
		}
		OperItemData fData = new OperItemData();
		fData.fSrcData = ftemp;
		fData.fLevel = aContext.fLevel;
		fData.fStart = aContext.fStart;
		fData.fEnd = aIndex;
		IOperItem result = isKeyWord(fData, aIndex);
		aContext.fList.add(result);
		if (result instanceof OperItemOperation)//关键字,如 in ,like
		{
			OperItemOperation fOper = (OperItemOperation) result;
			// Only in keeps the keyword's data item in the list right after the operator, with
			// its source text set to "_array".
			if (fOper.getOperation() == OperType.C_iType_In)//in 关键字后面跟一个数组数据
			{
				fData.fSrcData = "_array";
				aContext.fList.add(fData);
			}
		}
		// The next token's span starts here, including any spaces that follow. In "a + b", "a"
		// spans 0 to 1; "b" keeps text "b" but spans 3 to 5.
		aContext.fStart = aIndex;
		aContext.fBuffer.clear();
		return result;
	}

	/** 添加运算符token */
	private static OperItemOperation addOperationToken(ParseTokenContext aContext, int aIndex, int aOperType)
	{
		// aIndex arrives as the operator's last character and becomes one past it. The text is
		// taken from fStart, so it includes spaces skipped since the last token: in "a + b" the
		// '+' text is " +", spanning 1 to 3.
		aIndex++;
		if (aContext.fStart > aIndex)
		{
			return null;
		}
		String ftemp = new String(aContext.fCharArray, aContext.fStart, aIndex - aContext.fStart);
		OperItemOperation fOper = new OperItemOperation();
		fOper.fOperation = aOperType;
		fOper.fLevel = aContext.fLevel;
		fOper.fStart = aContext.fStart;
		fOper.fEnd = aIndex;
		fOper.fText = ftemp;
		aContext.fList.add(fOper);
		aContext.fStart = aIndex;
		return fOper;
	}

	/**
	 * The opening quote is already in the buffer, and the token text keeps both quotes. Only the
	 * same kind of quote closes the string, so the other kind is literal, as in "it's". Characters
	 * below 32, such as tab, are rejected. A string still open at the end is flushed, and the
	 * error points at its opening.
	 */
	private static int parseString(ParseTokenContext aContext, int aIndex, boolean aSingle) throws Exception
	{
		int fStringStart = aIndex;
		int fMaxLen = aContext.fCharArray.length;
		while (aIndex < fMaxLen)
		{
			char ch = aContext.fCharArray[aIndex];
			assertParseException((ch >= 32)/* ASCII 空格 字符 */, aContext, aIndex, "error char='%d'", (int) ch);
			switch (ch)
			{
			case '"':
			{
				aContext.fBuffer.append(ch);
				aIndex++;
				if (!aSingle)
				{
					addDataToken(aContext, aIndex);
					return aIndex;
				}
				break;
			}
			case '\'':
			{
				aContext.fBuffer.append(ch);
				aIndex++;
				if (aSingle)
				{
					addDataToken(aContext, aIndex);
					return aIndex;
				}
				break;
			}
			case '\\': {
					// A backslash as the last character has nothing to escape, so it raises.
					if (aIndex + 1 >= fMaxLen)
					{
						raiseParseException(aContext, aIndex, "convert char length error ");
						break;
					}
					char next = aContext.fCharArray[aIndex + 1];
					switch (next)
					{
					case 'n':
						aContext.fBuffer.append('\n');
						break;
					case 'r':
						aContext.fBuffer.append('\r');
						break;
					case 't':
						aContext.fBuffer.append('\t');
						break;
					case '\'':
					case '\"':
					case '\\':
						aContext.fBuffer.append(next);
						break;
					default:
						raiseParseException(aContext, aIndex, "unkown convert char %s", next);
						break;
					}
					// Skips both the backslash and the escaped character.
					aIndex = aIndex + 2;
					break;
			}
			default: {
					aContext.fBuffer.append(ch);
					aIndex++;
			}
			}
		}
		addDataToken(aContext, aIndex);
		raiseParseException(aContext, fStringStart, "unclose quotes ");
		return aIndex;
	}

	/**
	 * Returns false past the end, so a trailing '!', '>' or '<' is read as a single-character
	 * operator.
	 */
	private static final boolean testNextChar(ParseTokenContext aContext, int aIndex, char aTag) throws Exception
	{
		if (aContext.fCharArray.length <= aIndex)
		{
			return false;
		}
		char ch = aContext.fCharArray[aIndex];
		if (ch == aTag)
		{
			return true;
		}
		return false;
	}

	/**
	 * Handles one character, or a two-character operator, and returns the next index. Each
	 * operator case first flushes the pending name, so "a+b" splits without needing spaces.
	 */
	private static int parseTextToToken(ParseTokenContext aContext, int aIndex) throws Exception
	{
		OperItemOperation fOperation;
		char ch = aContext.fCharArray[aIndex];
		switch (ch)
		{
		case ' ':
		case '\r':
		case '\n':
			addDataToken(aContext, aIndex);
			aIndex++;
			break;
		case '!':
			addDataToken(aContext, aIndex);
			// "!=" becomes code 2. A lone '!' becomes code 14.
			if (testNextChar(aContext, aIndex + 1, '='))
			{
				addOperationToken(aContext, aIndex + 1, OperType.C_iType_Noequal).fOpertiaonChar = '=';
				aIndex = aIndex + 2;
				break;
			}
			addOperationToken(aContext, aIndex, OperType.C_iType_Not).fOpertiaonChar = ch;
			aIndex = aIndex + 1;
			break;
		case '%':
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex, OperType.C_iType_Mod).fOpertiaonChar = ch;
			aIndex = aIndex + 1;
			break;
		case '*':
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex, OperType.C_iType_Multiply).fOpertiaonChar = ch;
			aIndex = aIndex + 1;
			break;
		case '/':
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex, OperType.C_iType_Divide).fOpertiaonChar = ch;
			aIndex = aIndex + 1;
			break;
		case '+':
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex, OperType.C_iType_Plus).fOpertiaonChar = ch;
			aIndex = aIndex + 1;
			break;
		case '-':
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex, OperType.C_iType_Minus).fOpertiaonChar = ch;
			aIndex = aIndex + 1;
			break;
		case '\'':
			addDataToken(aContext, aIndex);
			aContext.fBuffer.append(ch);
			aIndex++;
			aIndex = parseString(aContext, aIndex, true);
			break;
		case '"':
			addDataToken(aContext, aIndex);
			aContext.fBuffer.append(ch);
			aIndex++;
			aIndex = parseString(aContext, aIndex, false);
			break;
		case '|':
			// A single '|', '&' or '=' is rejected; each must be doubled. The check runs before
			// the pending name is flushed.
			assertParseException(testNextChar(aContext, aIndex + 1, '|'), aContext, aIndex, "mast use '||'");
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex + 1, OperType.C_iType_Or).fOpertiaonChar = ch;
			aIndex = aIndex + 2;
			break;
		case '&':
			assertParseException(testNextChar(aContext, aIndex + 1, '&'), aContext, aIndex, "mast use '||'");
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex + 1, OperType.C_iType_And).fOpertiaonChar = ch;
			aIndex = aIndex + 2;
			break;
		case '=':
			assertParseException(testNextChar(aContext, aIndex + 1, '='), aContext, aIndex, "mast use '=='");
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex + 1, OperType.C_iType_Equal).fOpertiaonChar = ch;
			aIndex = aIndex + 2;
			break;
		case '>':
			addDataToken(aContext, aIndex);
			if (testNextChar(aContext, aIndex + 1, '='))
			{
				addOperationToken(aContext, aIndex + 1, OperType.C_iType_Greaterorequal).fOpertiaonChar = ch;
				aIndex = aIndex + 2;
				break;
			}
			// A '>' without '=' becomes code 4, and '<' likewise becomes code 5.
			addOperationToken(aContext, aIndex, OperType.C_iType_Greater);
			aIndex = aIndex + 1;
			break;
		case '<':
			addDataToken(aContext, aIndex);
			if (testNextChar(aContext, aIndex + 1, '='))
			{
				addOperationToken(aContext, aIndex + 1, OperType.C_iType_Lessequal);
				aIndex = aIndex + 2;
				break;
			}
			addOperationToken(aContext, aIndex, OperType.C_iType_Less);
			aIndex = aIndex + 1;
			break;
		case ',':
			addDataToken(aContext, aIndex);
			addOperationToken(aContext, aIndex, OperType.C_iType_Split).fOpertiaonChar = ch;
			aIndex = aIndex + 1;
			break;
		case '(':
			addDataToken(aContext, aIndex);
			// '(' raises the level before its token is made, while ')' makes its token before
			// lowering it. A matching pair therefore shares one level: in "(a)" both brackets and
			// a sit at level 1. scanFunctionItem relies on this.
			aContext.fLevel++;// 每遇到一个(括号,当前层数+1
			fOperation = addOperationToken(aContext, aIndex, OperType.C_iType_Brakets);
			aContext.fBracketStack.push(fOperation);//加入到'(' 堆栈
			aIndex++;
			fOperation.fOpertiaonChar = ch;
			break;
		case ')':
			addDataToken(aContext, aIndex);
			fOperation = addOperationToken(aContext, aIndex, OperType.C_iType_Brakets);
			aContext.fLevel--;
			// A ')' with no matching '(' fails here, before the bracket stack is popped.
			assertParseException((aContext.fLevel >= 0), aContext, aIndex, "token ')' not match");
			aContext.fBracketStack.pop();
			aIndex++;
			fOperation.fOpertiaonChar = ch;
			break;
		// '?' is dropped without flushing the buffer, so the characters on each side join one
		// token: "a?b" gives "ab".
		case '?':
			aIndex++;
			break;
		// Any other character, including letters, digits and tab, is added to the current token.
		// Only space, CR and LF act as separators.
		default:
			aContext.fBuffer.append(ch);
			aIndex++;
		}
		return aIndex;
	}
}
