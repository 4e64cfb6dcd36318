/*
 * Static helpers around java.util.regex that find the first match of a pattern in a text and
 * return the match, the text before or after it, or both halves. Overloads taking a String compile
 * the pattern on every call, while those taking a Pattern reuse it. The Fmt variants first build
 * the pattern with String.format and then delegate. Most methods return null for a null text or
 * when nothing matches.
 */
package org.brilelia.utils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegularUtils
{
	/**
	 * 获取匹配
	 * 
	 * @param aText
	 * @param aLeftPatternFmt
	 * @param args
	 * @return
	 */
	public final static String getMatchGroupFmt(String aText,
			String aLeftPatternFmt, Object... args)
	{
		return RegularUtils.getMatchGroup(aText,
				String.format(aLeftPatternFmt, args));
	}

	/**
	 * 获取当前匹配的字符串及其右边的字符串
	 * 
	 * @return
	 */
	public final static ResultTwoValue<String, String> getMatchGroupAndRightStr(
			String aText, String aPattern)
	{
		if (aText == null)
			return null;
		String ftemp = aText;
		Pattern pattern = Pattern.compile(aPattern);
		Matcher matcher = pattern.matcher(ftemp);
		if (!matcher.find())
			return null;
		ResultTwoValue<String, String> result = new ResultTwoValue<>();
		result.Value1 = matcher.group();
		int fIndex = matcher.end();
		// When the match reaches the end of the text, Value2 stays null rather than empty: "key="
		// with pattern "=" gives ("=", null), while "key=val" gives ("=", "val").
		if (fIndex < aText.length())
		{
			result.Value2 = aText.substring(fIndex);
		}
		return result;
	}

	/**
	 * 
	 * 获取指定模式的匹配字符
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static String getMatchGroup(String aText, String aPattern)
	{
		if (aText == null)
			return null;
		String result = aText;
		Pattern pattern = Pattern.compile(aPattern);
		Matcher matcher = pattern.matcher(result);
		if (!matcher.find())
			return null;
		return matcher.group();
	}

	/**
	 * 
	 * 获取指定模式的匹配字符
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static String getMatchGroup(String aText, Pattern aPattern)
	{
		if (aText == null)
			return null;
		String result = aText;
		Matcher matcher = aPattern.matcher(result);
		if (!matcher.find())
			return null;
		return matcher.group();
	}

	/**
	 * 得到当前左匹配右的Bracket的字符串
	 * 
	 * @param aText
	 * @param aPattern
	 * @param aRightStr
	 * @return
	 */
	public static final String getMatchBracketFmt(String aText,
			String aLeftPatternFmt, String aRightStr, Object... args)
	{
		return getMatchBracket(aText, String.format(aLeftPatternFmt, args),
				aRightStr);
	}

	/**
	 * 得到当前左匹配右的Bracket的字符串
	 * 
	 * @param aText
	 * @param aPattern
	 * @param aRightStr
	 * @return
	 */
	public static final String getMatchBracket(String aText, String aLeftPattern,
			String aRightStr)
	{
		// aLeftPattern is used as it is; getMatchBracketFmt has already formatted it.
		String result = getMatchRight(aText,
				aLeftPattern);
		if (result == null)
			return null;
		// Cuts at the first occurrence of aRightStr as plain text, not as a pattern: text "a[b]c",
		// left pattern \[ and right "]" give "b]c" and then "b". If aRightStr is absent, the
		// result is null.
		int fIndex = result.indexOf(aRightStr);
		if (fIndex < 0)
			return null;
		result = result.substring(0, fIndex);
		return result;
	}

	/**
	 * 
	 * 得到当前匹配的字符串的右边的字符串
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static String getMatchRightFmt(String aText,
			String aPatternFmt, Object... args)
	{
		return getMatchRight(aText, String.format(aPatternFmt, args));

	}

	/**
	 * 
	 * 得到当前匹配的字符串的右边的字符串
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static String getMatchRight(String aText, String aPattern)
	{
		if (aText == null)
			return null;
		String result = aText;
		Pattern pattern = Pattern.compile(aPattern);
		Matcher matcher = pattern.matcher(result);
		if (!matcher.find())
			return null;
		// Returns everything after the first match, which is empty when the match ends the text;
		// "key=val" with "=" gives "val".
		return result.substring(matcher.end(), result.length());
	}

	/**
	 * 获取所有匹配字符串的数组
	 * 
	 * @return
	 */
	public static final String[] getMatchArray(String aText, String aPattern)
	{
		ArrayList<String> fList = new ArrayList<>();
		Pattern pattern = Pattern.compile(aPattern);
		// There is no null check on aText here, unlike the single-match helpers.
		Matcher matcher = pattern.matcher(aText);
		boolean fFlage;
		do
		{
			// Each find resumes after the previous match, so matches never overlap: "aaa" with
			// "aa" yields a single "aa".
			fFlage = matcher.find();
			if (fFlage)
			{
				String ftemp = aText.substring(matcher.start(),
						matcher.end());
				fList.add(ftemp);
			}
		}
		while (fFlage);
		if (fList.size() <= 0)
			return IConst.C_aString_Zero;
		String[] result = new String[fList.size()];
		result = fList.toArray(result);
		return result;
	}

	/**
	 * 
	 * 得到当前匹配的字符串的左边的字符串
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static String getMatchLeft(String aText, Pattern aPattern)
	{
		if (aText == null)
			return null;
		String result = aText;
		Matcher matcher = aPattern.matcher(result);
		if (!matcher.find())
			return null;
		// Text before the first match, which is empty when the match starts at index 0; "key=val"
		// with "=" gives "key".
		return result.substring(0, matcher.start());
	}

	/**
	 * 
	 * 得到当前匹配的字符串的左边的字符串
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static String getMatchLeft(String aText, String aPattern)
	{
		if (aText == null)
			return null;
		String result = aText;
		Pattern pattern = Pattern.compile(aPattern);
		Matcher matcher = pattern.matcher(result);
		if (!matcher.find())
			return null;
		return result.substring(0, matcher.start());
	}

	/**
	 * 以匹配结束位置把字符串分成2部分
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static ResultTwoValue<String, String> getMatchTwo(
			String aText, String aPattern)
	{
		if (aText == null)
			return null;
		Pattern pattern = Pattern.compile(aPattern);
		Matcher matcher = pattern.matcher(aText);
		if (!matcher.find())
			return null;
		ResultTwoValue<String, String> result = new ResultTwoValue<String, String>();
		// Splits at the end of the first match, so the match stays in the left half: "key=val"
		// with "=" gives ("key=", "val"). Unlike getMatchGroupAndRightStr, the right half is ""
		// when nothing follows.
		result.Value1 = aText.substring(0, matcher.end());
		result.Value2 = aText.substring(matcher.end(),
				aText.length());
		return result;
	}

	/**
	 * 以匹配结束位置把字符串分成2部分
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static ResultTwoValue<String, String> getMatchTwo(
			String aText, Pattern aPattern)
	{
		if (aText == null)
			return null;
		Matcher matcher = aPattern.matcher(aText);
		if (!matcher.find())
			return null;
		ResultTwoValue<String, String> result = new ResultTwoValue<String, String>();
		result.Value1 = aText.substring(0, matcher.end());
		result.Value2 = aText.substring(matcher.end(),
				aText.length());
		return result;
	}

	/**
	 * 是否匹配
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static boolean match(String aText, String aPattern)
	{
		// find looks for the pattern anywhere in the text, so a partial hit counts: "abc" with "b"
		// is true. Anchor with ^ and $ for a whole-text test.
		Pattern pattern = Pattern.compile(aPattern);
		Matcher matcher = pattern.matcher(aText);
		return matcher.find();
	}

	/**
	 * 是否匹配
	 * 
	 * @param aPattern
	 * @param aText
	 * @return
	 */
	public final static boolean match(String aText, Pattern aPattern)
	{
		Matcher matcher = aPattern.matcher(aText);
		return matcher.find();
	}

	/**
	 * 测试正则表达式的正确性
	 * 
	 * @param aPattern
	 * @param aErrorMsg
	 * @return
	 */
	public final static boolean testPattern(String aPattern,
			VarParam<String> aErrorMsg)
	{
		if (aPattern == null)
		{
			if (aErrorMsg != null)
				aErrorMsg.fValue = "aPattern is null!";
			return false;
		}
		try
		{
			// Compiles only to check the syntax; the exception's message goes into
			// aErrorMsg.fValue when a holder is given.
			Pattern.compile(aPattern);
			return true;
		}
		catch (Exception ex)
		{
			if (aErrorMsg != null)
				aErrorMsg.fValue = ex.getMessage();
			return false;
		}
	}
}
