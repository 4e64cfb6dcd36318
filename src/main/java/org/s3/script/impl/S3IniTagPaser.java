/*
 * Converts s3 script text by handing the reader and writer to the shared parser base, with
 * expressions allowed and only the common-data and call tags registered. doConvertTag sets the
 * parser context before parsing, and getCommonData reads its not-script list and cache flag from
 * that context. Placeholders are resolved by getExpressionValue: inner ones become looked-up
 * values, and outer ones become escaped values or JavaScript string splices that call c2v or c2vs.
 */
package org.s3.script.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.s3.script.IS3ScriptParserContext;
import org.s3.script.tag.CallTag;
import org.s3.script.tag.CommonDataTag;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;

/**
 * 将s3文件转式输出
 */
public class S3IniTagPaser extends S3ScriptPaserBase {
	public S3IniTagPaser(JSONObject aCommonData, boolean aMakeBuildVersion) {
		super(aCommonData, aMakeBuildVersion);
		this.setAllowExpression(true);
		this.regTag(new CommonDataTag());
		this.regTag(new CallTag());
	}

	private String fParseFileName;

	@Override
	public String getParseFileName() {
		return this.fParseFileName;
	}

	public void setParseFileName(String aParseFileName) {
		this.fParseFileName = aParseFileName;
	}

	private boolean fInPush = false;

	@Override
	public boolean isInJspParser() {
		return false;
	}

	@Override
	public boolean isInPush() {
		return this.fInPush;
	}

	public void setInPush(boolean aInPush) {
		this.fInPush = aInPush;
	}

	public void doConvertTag(Reader aReader, Writer aWriter,
			IS3ScriptParserContext aFinder) throws IOException {
		this.fParserContext = aFinder;
		this.createReaderWriter(aReader, aWriter);
		// Call-method state left over from an earlier conversion on the same parser is cleared
		// before this one starts.
		this.fCallmethod.clear();
		this.doConvertSkipNewArray(aReader, this.getWriter());
		this.getWriter().flush();
	}

	@Override
	protected String getExpressionValue(String aType, String aExpression,
			boolean aIsInner) {
		// Inner placeholders are replaced at parse time. A datas: head escapes the looked-up value
		// once, and any other head returns the raw value.
		if (aIsInner) {
			if (ScriptUtils.C_sHead_DataS.equals(aType))// datas: 将变量包在双引号字符串里面，并转义里面的所有回车变为\\n等转变为可以放到双引号字符串里面
			{
				// 添加至￥{datas:name1.name2.name3}中因此又转意一次
				return StringUtils
						.Java2JavascriptStrVs(this.getCommonData(aExpression));
			} else {
				return this.getCommonData(aExpression);
			}
		}
		if (ScriptUtils.C_sHead_VS.equals(aType)) {
			// v: and vs: close the current string literal, call the escaper when the script runs,
			// and reopen the literal. For example, aExpression "a.b" under vs: yields
			// "+c2vs(a.b)+".
			return String.format("\"+c2vs(%s)+\"", aExpression);
		} else if (ScriptUtils.C_sHead_V.equals(aType)) {
			return String.format("\"+c2v(%s)+\"", aExpression);

		} else if (ScriptUtils.C_sHead_H.equals(aType)) {
			// h: is rejected with the current line number, while hb:, vb: and unknown heads fall
			// through to the empty string at the end.
			ExceptionUtils.raiseExceptionFormat(
					"not allow expression '%s',lineNumber=%d", aType,
					this.getLineNo());
		} else if (ScriptUtils.C_sHead_Data.equals(aType)) {// data: 将变量包在双引号字符串里面，并转义里面的所有回车变为\\n等转变为可以放到双引号字符串里面
			// data: escapes once and datas: escapes twice, so a datas: value can sit inside a
			// string that is itself placed in another quoted string.
			return String.format("%s",StringUtils.Java2JavascriptStrVs(this
					.getCommonData(aExpression)));

		} else if (ScriptUtils.C_sHead_DataS.equals(aType))// datas: 将变量包在双引号字符串里面，并转义里面的所有回车变为\\n等转变为可以放到双引号字符串里面
		{
			return String.format("%s",StringUtils
					.Java2JavascriptStrVs(StringUtils
							.Java2JavascriptStrVs(this.getCommonData(aExpression))));
		}
		return "";
	}

	/**
	 * 将common中的值转换为可以在JS双引号字符串里面显示的内容
	 */
	public String c2v(String aString) {
		// A null value is passed through as null rather than turned into text.
		if (aString == null) {
			return null;
		}
		return StringUtils.Java2JavascriptStrVs(aString);
	}

	/**
	 * 将common中的值转换为可以在JS双引号字符串里面显示的内容并且处理多次(即逃逸字符),可以添加在\"+var+\"中的值
	 */
	public String c2vs(String aString) {
		if (aString == null) {
			return null;
		}
		return StringUtils.Java2JavascriptStrVs(StringUtils
				.Java2JavascriptStrVs(aString));
	}

	@Override
	public String getCommonData(String aName) {
		// The cache flag is true only when a context is set and asks for web-instance caching.
		// Without a context the not-script list is null, so no name is excluded from expansion.
		String[] fNotScriptList = null;
		if (this.fParserContext != null) {
			fNotScriptList = this.fParserContext.getNotScriptList();
		}
		return ScriptUtils.getCommonData(
				this.fParserContext != null
						&& this.fParserContext.useCacheWeInstance(),
				this.getCommonData(), aName, fNotScriptList,
				this.isMakeBuildVersion());
	}

}
