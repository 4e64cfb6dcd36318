/*
 * Base of the s3 script parsers. It reads a template and writes JavaScript code: text becomes
 * s3out.push("...") statements, ${head:expression} placeholders go through getExpressionValue
 * (outer ones into the pushed text, ${...} inside another placeholder, a tag head or a script body
 * at parse time), <s3:name ...> tags write what their exportHead and exportEnd return, and
 * <%-- --%> comments are dropped. doConvertFunction wraps the code in a function that returns the
 * joined output.
 */
package org.s3.script.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.StreamUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;
import org.s3.script.IS3ScriptParserContext;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;

/**
 * One instance holds the state of a conversion. doConvertSkipNewArray resets the source, position
 * and tag stack, while tags, flags and collected call methods carry over to later conversions.
 */
public abstract class S3ScriptPaserBase implements IS3ScriptPaserCallback {

	/**
	 * The first head in this order that starts an expression is taken and stripped; with no match
	 * the caller's default type applies.
	 */
	private static final String[] C_aHeads = { ScriptUtils.C_sHead_H, ScriptUtils.C_sHead_V,
			ScriptUtils.C_sHead_HB, ScriptUtils.C_sHead_VB, ScriptUtils.C_sHead_VS,
			ScriptUtils.C_sHead_Data, ScriptUtils.C_sHead_DataS };
	private static final String C_sTag_Js = "s3:js";
	private static final String C_sTag_Switch = "s3:switch";

	/** 函数头,第一个%s为函数名,第二个为参数 **/
	protected String C_sFunctionHead = "function %s(%s){";
	/** 跳过标签结束后的换行 **/
	protected boolean fSkipTagEndLn = false;
	protected IS3ScriptParserContext fParserContext;
	/** 模板中s3:call调用的方法 **/
	protected final ArrayList<String> fCallmethod = new ArrayList<String>();

	private final JSONObject fCommonData;
	private final boolean fMakeBuildVersion;
	private final HashMap<String, IS3ScriptTag> fTags = new HashMap<String, IS3ScriptTag>();
	/**
	 * Open tags that are not single, innermost last.
	 */
	private final ArrayList<IS3ScriptTag.ITagData> fTagStack = new ArrayList<IS3ScriptTag.ITagData>();
	/**
	 * Off by default, so ${ is plain text and replaceInner leaves attributes and s3:js bodies as
	 * they are.
	 */
	private boolean fAllowExpression = false;
	/**
	 * When set, every CR and LF of plain text is dropped.
	 */
	private boolean fSkipPushLn = false;
	private boolean fSkipPushBlank = false;
	private boolean fAddPreLn = true;
	private Reader fReader;
	private Writer fWriter;
	private String fSrc = "";
	private int fPos = 0;
	/**
	 * Pending text, already escaped for a JavaScript string; fTextBlank stays true while it holds
	 * only whitespace.
	 */
	private final StringBuilder fText = new StringBuilder();
	private boolean fTextBlank = true;

	public S3ScriptPaserBase(JSONObject aCommonData, boolean aMakeBuildVersion) {
		fCommonData = aCommonData;
		fMakeBuildVersion = aMakeBuildVersion;
	}

	public abstract String getParseFileName();

	public abstract boolean isInJspParser();

	public abstract boolean isInPush();

	protected abstract String getExpressionValue(String aType, String aExpression, boolean aIsInner);

	public void regTag(IS3ScriptTag aTag) {
		fTags.put(aTag.getTagName(), aTag);
	}

	public void setAllowExpression(boolean aAllowExpression) {
		fAllowExpression = aAllowExpression;
	}

	public void setSkipPushLn(boolean aSkipPushLn) {
		fSkipPushLn = aSkipPushLn;
	}

	@Override
	public void setSkipPushBlank(boolean aSkipPushBlank) {
		fSkipPushBlank = aSkipPushBlank;
	}

	@Override
	public void setAddPreLn(boolean aAddPreLn) {
		fAddPreLn = aAddPreLn;
	}

	public JSONObject getCommonData() {
		return fCommonData;
	}

	public boolean isMakeBuildVersion() {
		return fMakeBuildVersion;
	}

	@Override
	public IS3ScriptParserContext getParserContext() {
		return fParserContext;
	}

	@Override
	public void addCallMethod(String aCallName) {
		fCallmethod.add(aCallName);
	}

	@Override
	public IS3ScriptTag.ITagData findOwnerTagData(String aTagName) {
		// Searches from the innermost tag outwards, so the nearest enclosing tag of that name
		// wins.
		for (int i = fTagStack.size() - 1; i >= 0; i--) {
			if (fTagStack.get(i).getOwnerTag().getTagName().equals(aTagName)) {
				return fTagStack.get(i);
			}
		}
		return null;
	}

	/** 当前解析到的行号 **/
	public int getLineNo() {
		int result = 1;
		for (int i = 0; i < fPos && i < fSrc.length(); i++) {
			if (fSrc.charAt(i) == '\n') {
				result++;
			}
		}
		return result;
	}

	protected void createReaderWriter(Reader aReader, Writer aWriter) {
		fReader = aReader;
		fWriter = aWriter;
	}

	protected Writer getWriter() {
		return fWriter;
	}

	/**
	 * 输出为一个函数,函数返回模板的输出
	 */
	public void doConvertFunction(String aFuncName, String[] aParams, Reader aReader, Writer aWriter,
			IS3ScriptParserContext aContext) throws IOException {
		fParserContext = aContext;
		createReaderWriter(aReader, aWriter);
		// For example function f with params a and b starts as function f(a,b){var s3out=[]; and
		// ends with return s3out.join("");}; aParams must not be null for String.join.
		aWriter.write(String.format(C_sFunctionHead, aFuncName, String.join(",", aParams)));
		aWriter.write("var s3out=[];");
		doConvertSkipNewArray(fReader, aWriter);
		aWriter.write("\r\nreturn s3out.join(\"\");}");
		aWriter.flush();
	}

	/**
	 * 只输出函数体,不声明输出数组s3out
	 */
	protected void doConvertSkipNewArray(Reader aReader, Writer aWriter) throws IOException {
		fWriter = aWriter;
		// The whole input is read into memory at once, and positions and line numbers refer to
		// that text.
		fSrc = StreamUtils.readReader(aReader);
		fPos = 0;
		fTagStack.clear();
		int fLen = fSrc.length();
		while (fPos < fLen) {
			if (fSrc.startsWith("<%--", fPos)) {
				fPos = indexOfOrRaise("--%>", fPos + 4) + 4;
			} else if (fAllowExpression && fSrc.startsWith("${", fPos)) {
				int fEnd = findExpressionEnd(fSrc, fPos + 2);
				String fExpression = fSrc.substring(fPos + 2, fEnd);
				fTextBlank = false;
				// The value goes into the text buffer unescaped and ends up inside a double-quoted
				// push, so it must already fit in a JavaScript string literal.
				fText.append(expressionValue(fExpression, ScriptUtils.C_sHead_Data, false));
				fPos = fEnd + 1;
			} else if (fSrc.startsWith("</s3:", fPos)) {
				int fEnd = indexOfOrRaise(">", fPos);
				// The name is the text between </ and >, trimmed, so </s3:if > closes s3:if.
				doTagEnd(fSrc.substring(fPos + 2, fEnd).trim(), fEnd + 1);
			} else if (fSrc.startsWith("<s3:", fPos)) {
				doTagHead();
			} else {
				char fChar = fSrc.charAt(fPos++);
				if (fSkipPushLn && (fChar == '\r' || fChar == '\n')) {
					continue;
				}
				fTextBlank = fTextBlank && Character.isWhitespace(fChar);
				fText.append(StringUtils.Java2JavaScriptStr(String.valueOf(fChar)));
			}
		}
		if (!fTagStack.isEmpty()) {
			// An unclosed tag raises an error naming the innermost one.
			ExceptionUtils.raiseExceptionFormat("tag '%s' not end,lineNumber=%d",
					fTagStack.get(fTagStack.size() - 1).getOwnerTag().getTagName(), getLineNo());
		}
		flushText();
		aWriter.flush();
	}

	private int indexOfOrRaise(String aFind, int aFrom) {
		int result = fSrc.indexOf(aFind, aFrom);
		if (result < 0) {
			ExceptionUtils.raiseExceptionFormat("'%s' not found,lineNumber=%d", aFind, getLineNo());
		}
		return result;
	}

	/** 查找与aFrom前的${配对的},其中可以嵌套${};没有时报错 **/
	private int findExpressionEnd(String aText, int aFrom) {
		int fDepth = 1;
		for (int i = aFrom; i < aText.length(); i++) {
			// For ${a${b}c} scanned from a, ${b raises the depth to 2, the } after b lowers it to
			// 1 and the last } ends the expression; i++ skips the {.
			if (aText.startsWith("${", i)) {
				fDepth++;
				i++;
			} else if (aText.charAt(i) == '}' && --fDepth == 0) {
				return i;
			}
		}
		// The message shows the text from the opening ${ onwards; the line number is that of fPos,
		// not of the expression itself.
		ExceptionUtils.raiseExceptionFormat("expression not end '%s',lineNumber=%d", aText.substring(aFrom - 2),
				getLineNo());
		return -1;
	}

	private String expressionValue(String aExpression, String aDefaultType, boolean aIsInner) {
		String fType = aDefaultType;
		for (String fHead : C_aHeads) {
			if (aExpression.startsWith(fHead)) {
				fType = fHead;
				aExpression = aExpression.substring(fHead.length());
				break;
			}
		}
		// Nested ${} in the expression are replaced first, so the subclass sees their values.
		return getExpressionValue(fType, replaceInner(aExpression), aIsInner);
	}

	/** 在解析时替换文本中的${} **/
	private String replaceInner(String aText) {
		if (!fAllowExpression || aText.indexOf("${") < 0) {
			return aText;
		}
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < aText.length()) {
			if (aText.startsWith("${", i)) {
				int fEnd = findExpressionEnd(aText, i + 2);
				// Inner expressions default to the empty type and are inserted raw into the
				// surrounding text.
				result.append(expressionValue(aText.substring(i + 2, fEnd), "", true));
				i = fEnd + 1;
			} else {
				result.append(aText.charAt(i++));
			}
		}
		return result.toString();
	}

	private void doTagHead() throws IOException {
		int i = fPos + 1;
		// fPos is at <, so the name keeps its s3: prefix: <s3:if test='x'> gives s3:if.
		while (i < fSrc.length() && !Character.isWhitespace(fSrc.charAt(i)) && fSrc.charAt(i) != '/'
				&& fSrc.charAt(i) != '>') {
			i++;
		}
		String fName = fSrc.substring(fPos + 1, i);
		int fAttStart = i;
		char fQuote = 0;
		// Stops at the first > outside quotes, so a value such as test="a>b" stays whole.
		for (; i < fSrc.length() && (fQuote != 0 || fSrc.charAt(i) != '>'); i++) {
			char fChar = fSrc.charAt(i);
			if (fQuote == 0 && (fChar == '"' || fChar == '\'')) {
				fQuote = fChar;
			} else if (fChar == fQuote) {
				fQuote = 0;
			}
		}
		if (i >= fSrc.length()) {
			ExceptionUtils.raiseExceptionFormat("tag '%s' not end,lineNumber=%d", fName, getLineNo());
		}
		String fAtt = fSrc.substring(fAttStart, i).trim();
		// A trailing / marks a self-closed tag and is cut from the attribute text.
		boolean fClosed = fAtt.endsWith("/");
		if (fClosed) {
			fAtt = fAtt.substring(0, fAtt.length() - 1);
		}
		IS3ScriptTag fTag = fTags.get(fName);
		if (fTag == null) {
			ExceptionUtils.raiseExceptionFormat("tag '%s' not found,lineNumber=%d", fName, getLineNo());
		}
		IS3ScriptTag.ITagData fData = fTag.newTagData();
		fData.setAttData(replaceInner(fAtt));
		// exportHead runs before the data is stacked, so findOwnerTagData called from it sees the
		// enclosing tags but not this one.
		String fResult = fTag.exportHead(fData, this);
		writeTagResult(fTag, fData, fResult);
		fPos = skipTagEndLn(fTag, i + 1);
		// Single tags are never stacked, so they need no end tag, and an end tag for one fails as
		// not matching.
		if (fTag.isSingle()) {
			return;
		}
		fTagStack.add(fData);
		if (fClosed) {
			// A self-closed tag is stacked and ended at once, so exportEnd still runs.
			doTagEnd(fName, fPos);
		} else if (C_sTag_Js.equals(fName)) {
			// The s3:js body up to </s3:js is written as code, not pushed as text; fPos stops at
			// that end tag so the main loop pops the tag.
			int fEnd = indexOfOrRaise("</" + C_sTag_Js, fPos);
			flushText();
			writeCode(replaceInner(fSrc.substring(fPos, fEnd)));
			fPos = fEnd;
		}
	}

	private void doTagEnd(String aName, int aNext) throws IOException {
		int fTop = fTagStack.size() - 1;
		// An end tag must name the innermost open tag.
		if (fTop < 0 || !fTagStack.get(fTop).getOwnerTag().getTagName().equals(aName)) {
			ExceptionUtils.raiseExceptionFormat("tag not match '%s',lineNumber=%d", aName, getLineNo());
		}
		IS3ScriptTag.ITagData fData = fTagStack.remove(fTop);
		IS3ScriptTag fTag = fData.getOwnerTag();
		// exportEnd runs after the pop, so the tag no longer finds its own data.
		writeTagResult(fTag, fData, fTag.exportEnd(fData, this));
		fPos = skipTagEndLn(fTag, aNext);
	}

	private int skipTagEndLn(IS3ScriptTag aTag, int aPos) {
		// Skips one line end after the tag, so <s3:if x>\r\nabc resumes at a; a second line end
		// stays.
		if (fSkipTagEndLn && !aTag.getNoSkipEndLn()) {
			if (fSrc.startsWith("\r\n", aPos)) {
				return aPos + 2;
			}
			if (fSrc.startsWith("\n", aPos)) {
				return aPos + 1;
			}
		}
		return aPos;
	}

	private void writeTagResult(IS3ScriptTag aTag, IS3ScriptTag.ITagData aData, String aResult)
			throws IOException {
		if (aResult == null) {
			// A null result writes nothing and leaves pending text buffered.
			return;
		}
		if (aTag.isResultPush(aData)) {
			writeCode(String.format("s3out.push(%s);", aResult));
		} else {
			writeCode(aResult);
		}
	}

	private void writeCode(String aCode) throws IOException {
		// Pending text goes out before the code, which keeps the output in source order.
		flushText();
		if (fAddPreLn) {
			fWriter.write("\r\n");
		}
		fWriter.write(aCode);
	}

	/** 输出积累的文本,空白文本在s3:switch中或设置了跳过时不输出 **/
	private void flushText() throws IOException {
		if (fText.length() == 0) {
			return;
		}
		String fValue = fText.toString();
		boolean fBlank = fTextBlank;
		// The buffer is emptied before writeCode, which calls flushText again; otherwise the same
		// text would be written endlessly.
		fText.setLength(0);
		fTextBlank = true;
		// Only the innermost tag is checked, so blank text inside a tag nested in s3:switch is
		// still pushed.
		if (fBlank && (fSkipPushBlank || findTopTag(C_sTag_Switch))) {
			return;
		}
		writeCode(String.format("s3out.push(\"%s\");", fValue));
	}

	private boolean findTopTag(String aTagName) {
		return !fTagStack.isEmpty()
				&& fTagStack.get(fTagStack.size() - 1).getOwnerTag().getTagName().equals(aTagName);
	}
}
