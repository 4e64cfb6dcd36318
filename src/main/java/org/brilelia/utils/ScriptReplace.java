/*
 * Rewrites text line by line, escaping characters for use inside a quoted script string and
 * replacing each ${name} with the value its IMatchValue returns. doConvert reads lines from a
 * BufferedReader, passes each to ConvertLine and writes the result with PrintWriter.println.
 * ConvertLine is a small state machine over the field state: Text copies and escapes characters, a
 * $ moves to Flage, a following { moves to Expression, and } closes the expression and looks up
 * its name. Because state is a field, it carries over from one line to the next until doConvert
 * resets it.
 */
package org.brilelia.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;

import org.brilelia.utils.json.JSON;
import org.brilelia.utils.json.JSONObject;

/**
 * 一个简单的解析转换
 * 
 */
public class ScriptReplace
{
	/**
	 * 普通文本状态
	 */
	public static final int C_iState_Text = 0;

	/**
	 * js 预搜索,搜索到$
	 */
	public static final int C_iState_Flage = 1;

	/*
	 * js 表达式,搜索到{
	 */
	public static final int C_iState_Expression = 2;

	/**
	 * Supplies values for ${...} names; when it is null, the name itself is written in place of
	 * the expression.
	 */
	private IMatchValue fMatchValue;
	/*
	 * js 解析状态
	 */
	private int state;

	private BufferedReader fReader;

	private PrintWriter fWriter;

	private int fLineNo;

	public ScriptReplace(IMatchValue aMatchValue)
	{
		this.fMatchValue = aMatchValue;
	}

	public final int getLineNo()
	{
		return fLineNo;
	}

	public BufferedReader getReader()
	{
		return fReader;
	}

	public void setReader(BufferedReader reader)
	{
		this.fReader = reader;
	}

	public PrintWriter getWriter()
	{
		return fWriter;
	}

	public void setWriter(PrintWriter writer)
	{
		this.fWriter = writer;
	}

	/*
	 * 是否调试 debug script
	 */
	private boolean fDebugScriptText = false;

	protected void debugScriptText(String aText)
	{
		if (fDebugScriptText)
			System.out.println("lineNo=" + fLineNo
					+ ":" + aText);
	}

	protected void createReaderWriter(Reader aReader, Writer aWriter)
	{
		// A reader or writer already set through setReader or setWriter wins over the arguments,
		// and once created the streams are kept for later doConvert calls.
		if (fReader == null)
			fReader = new BufferedReader(aReader);
		if (fWriter == null)
			fWriter = new PrintWriter(aWriter);
	}

	/**
	 * 转换文本
	 * 
	 * @param aCharArray
	 * @param aIndex
	 * @param aFb
	 * @param aBuffer
	 * @return
	 */
	private int ConvertText(char[] aCharArray, int aIndex,
			StringBuilderAccess aFb, StringBuilderAccess aBuffer)
	{
		char ch = aCharArray[aIndex];
		switch (ch)
		{
			// Control characters, backslashes and quotes become backslash escapes, so a"b is
			// written as a\"b and a vertical tab as \v.
			case '\r' :
				aFb.append("\\r");
				break;
			case '\n' :
				aFb.append("\\n");
				break;
			case '\f' :
				aFb.append("\\f");
				break;
			case '\t' :
				aFb.append("\\t");
				break;
			case '\13' :
				aFb.append("\\v");
				break;
			case '\\' :
			case '"' :
			case '\'' :
				aFb.append("\\");
				aFb.append(ch);
				break;
			// The $ itself is held back; ConvertFlage writes it later only if no { follows.
			case '$' :
				state = C_iState_Flage;
				break;
			default :
				aFb.append(ch);
				break;
		}
		return aIndex;
	}

	/**
	 * 搜索到第一个$符号
	 * 
	 * @param aCharArray
	 * @param aIndex
	 * @param aFb
	 * @param aBuffer
	 * @return
	 */
	private int ConvertFlage(char[] aCharArray, int aIndex,
			StringBuilderAccess aFb, StringBuilderAccess aBuffer)
	{
		char ch = aCharArray[aIndex];
		switch (ch)
		{
			case '{' :
				aBuffer.clear();
				state = C_iState_Expression;
				break;
			default :
				// A $ not followed by { is written back, and the next character is converted as
				// text, so it is escaped; "$x" stays "$x".
				aFb.append('$');
				state = C_iState_Text;
				// $后面没有{
				return ConvertText(aCharArray, aIndex, aFb, aBuffer);
		}
		return aIndex;
	}

	/**
	 * 结束计算表达式
	 * 
	 * @param aExpression
	 * @param aFb
	 */
	private final void endOfExpression(String aExpression,
			StringBuilderAccess aFb)
	{
		// An empty or blank expression such as ${} produces no output at all.
		if (StringUtils.isBlank(aExpression))
			return;
		if (fMatchValue == null)
		{
			aFb.append(aExpression);
		}
		else
		{
			aFb.append(fMatchValue.matchValue(aExpression));
		}
	}

	/**
	 * 转换表达式
	 * 
	 * @param aCharArray
	 * @param aIndex
	 * @param aFb
	 * @param aBuffer
	 */
	private void ConvertExpression(char[] aCharArray, int aIndex,
			StringBuilderAccess aFb, StringBuilderAccess aBuffer)
	{
		char ch = aCharArray[aIndex];
		switch (ch)
		{
			case '}' :
				// Expression text is collected raw, without escaping, and looked up only when }
				// arrives: with id mapped to 001, ${id} becomes 001.
				String ftemp = aBuffer.toString();
				endOfExpression(ftemp, aFb);
				aBuffer.clear();
				state = C_iState_Text;
				break;
			default :
				aBuffer.append(ch);
				break;
		}
	}

	public final String ConvertLine(String aLine)
	{
		if (aLine == null)
			return null;
		char[] fTemp = aLine.toCharArray();
		if (fTemp.length <= 0)
			return "";
		int fLen = fTemp.length;
		StringBuilderAccess fb = new StringBuilderAccess();
		StringBuilderAccess buffer = new StringBuilderAccess();
		for (int i = 0; i < fLen; i++)
		{
			
			switch (state)
			{
				case C_iState_Text :
					i = ConvertText(fTemp, i, fb, buffer);
					break;
				case C_iState_Flage :
					i = ConvertFlage(fTemp, i, fb, buffer);
					break;
				case C_iState_Expression :
					ConvertExpression(fTemp, i, fb, buffer);
					break;
			}
		}
		// An unfinished $ or ${ at the end of the line is written back as typed, and the state is
		// left as it is for the next line.
		if (state != C_iState_Text)
		{
			if (state == C_iState_Flage)
			{
				fb.append('$');
			}
			else if (state == C_iState_Expression)
			{
				fb.append("${");
				fb.append(buffer.toString());
			}
		}
		return fb.toString();
	}

	private void putToOutText(String aStr, boolean aSkip)
	{
		if (aStr == null)
			return;
		String fText;
		if (aSkip)
		{
			fText = aStr;
		}
		else
			fText = aStr.concat("\r\n");
		// println already ends the line, and with aSkip true no extra \r\n is added; a null line,
		// which marks the end of input, writes nothing.
		fWriter.println(fText);
		this.debugScriptText(fText);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////
	// / 执行转换
	// //////////////////////////////////////////////////////////////////////////////////////

	public final void doConvert(Reader aReader, Writer aWriter)
			throws IOException
	{
		state = C_iState_Text;
		fLineNo = 0;
		createReaderWriter(aReader, aWriter);
		String fLine;
		do
		{
			fLine = fReader.readLine();

			// The loop also runs once for the final null read, so fLineNo ends one past the number
			// of lines read.
			fLineNo++;
			String fConverted = ConvertLine(fLine);
			putToOutText(fConverted, true);
		}
		while (fLine != null);
		// Flushes but does not close the writer or the reader, so the caller keeps ownership of
		// the streams.
		fWriter.flush();
	}

	/**
	 * 一个替换接口
	 *
	 */
	public interface IMatchValue
	{
		/**
		 * 获取一个值
		 * 
		 * @param aName
		 * @return
		 */
		String matchValue(String aName);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////
	// / 测试
	// ////////////////////////////////////////////////////////////////////////////////////////////
	private class prvMatch implements IMatchValue
	{
		private JSONObject fObj;

		public prvMatch(JSONObject aObj)
		{
			fObj = aObj;
		}

		@Override
		public String matchValue(String aName)
		{
			return fObj.getString(aName);
		}
	}

	public void doTest() throws IOException
	{
		JSONObject fObj = JSON
				.parseObject("{\"id\":\"001\",\"param\":\"aData\"}");
		// Replaces any IMatchValue given to the constructor, which is why main can pass null.
		fMatchValue = new prvMatch(fObj);
		PrintWriter fWriter = new PrintWriter(System.out);
		// The quotes in this template are escaped in the output, giving id=\"001\" and
		// parameters=\"aData\".
		String ftemp = "<s3:dom id=\"${id}\" inner=\"true\" function=\"bulletin@splitnamespace\" parameters=\"${param}\" />";
		StringReader fReader = new StringReader(ftemp);
		this.doConvert(fReader, fWriter);
	}

	public static void main(String args[])
	{
		try
		{
			ScriptReplace fP = new ScriptReplace(null);
			fP.doTest();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
