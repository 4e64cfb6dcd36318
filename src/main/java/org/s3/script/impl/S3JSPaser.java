/*
 * Compiles an s3 script into a JavaScript function and runs it to produce the output text.
 * doConvertJs has the parser base write the script as a parameterless function named jsmakefunc
 * into a memory buffer. runJsCode then compiles and runs that code with a fresh JSRunEngine,
 * passing this parser and an empty global map to both steps. Besides the common-data and call
 * tags, it registers the if, else, for, foreach, js, switch, case and default tags. Placeholders
 * follow the same rules as the ini-tag parser and use the context given to the conversion.
 */
package org.s3.script.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.s3.script.IS3ScriptParserContext;
import org.s3.script.form.FormDataTag;
import org.s3.script.form.SubTableTag;
import org.s3.script.javascript.JSRunEngine;
import org.s3.script.tag.CallTag;
import org.s3.script.tag.CaseTag;
import org.s3.script.tag.CommonDataTag;
import org.s3.script.tag.DefaultTag;
import org.s3.script.tag.ElseTag;
import org.s3.script.tag.ForTag;
import org.s3.script.tag.ForeachTag;
import org.s3.script.tag.IfTag;
import org.s3.script.tag.JsTag;
import org.s3.script.tag.SwitchTag;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.HashMapList;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;

/**
 * 将s3文件转式输出
 */
public class S3JSPaser extends S3ScriptPaserBase {
	public S3JSPaser(JSONObject aCommonData, boolean aMakeBuildVersion) {
		super(aCommonData, aMakeBuildVersion);
		this.setAllowExpression(true);
		// Function-header template used when wrapping the script: the first %s takes the function
		// name and the second takes its parameters.
		C_sFunctionHead = "function %s(%s){";
		this.regTag(new IfTag());
		this.regTag(new ElseTag());
		this.regTag(new ForTag());
		this.regTag(new ForeachTag());
		this.regTag(new JsTag());
		this.regTag(new SwitchTag());
		this.regTag(new CaseTag());
		this.regTag(new DefaultTag());
		this.regTag(new CommonDataTag());
		this.regTag(new CallTag());
		this.regTag(new FormDataTag());
		this.regTag(new SubTableTag());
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

	/**
	 * Returns a new empty map on each call, so no global values carry over from one run to the
	 * next.
	 */
	private static HashMapList<String, Object> makeGlobalObjMap() {
		HashMapList<String, Object> result = new HashMapList<String, Object>();
		return result;
	}

	private static String C_sFuncName_Jsreander = "jsmakefunc";

	/**
	 * 转换为JS函数并运行,输出运行结果
	 */
	public void doConvertJs(Reader aReader, Writer aWriter,
			IS3ScriptParserContext aFinder) throws IOException {
		// The function text is collected in memory because it must be complete before it can be
		// compiled; only the run result reaches aWriter.
		StringWriter fTempWriter = new StringWriter();
		this.doConvertFunction(C_sFuncName_Jsreander, new String[] {}, aReader,
				fTempWriter, aFinder);
		fTempWriter.flush();
		String fJsCode = fTempWriter.toString();
		String result = this.runJsCode(fJsCode);
		aWriter.write(result);
	}

	/**
	 * 直接编译并运行为Java Js的代码
	 */
	private final String runJsCode(String aJsCode) {
		JSRunEngine fJSRunEngine = new JSRunEngine();
		HashMapList<String, Object> fGlobalValues = makeGlobalObjMap();
		// Records how far execution got (0 while compiling, 1 while running) so the catch block
		// can name the stage that failed.
		int fErrorPos = 0;
		try {
			Object fFunc = fJSRunEngine.complileFunction(
					C_sFuncName_Jsreander, aJsCode, this, fGlobalValues);
			fErrorPos = 1;
			String result = fJSRunEngine.runJsByFunc(fFunc, this,
					fGlobalValues);
			fErrorPos = 2;
			return result;
		} catch (Exception ex) {
			String fErrorMsg = "";
			if (fErrorPos == 0) {
				fErrorMsg = new StringBuilder("complileFunction error:")
						.append(ex.getMessage()).toString();
			} else if (fErrorPos == 1) {
				fErrorMsg = new StringBuilder("runJsByFunc error:")
						.append(ex.getMessage()).toString();
			} else {
				fErrorMsg = new StringBuilder("pos ").append(fErrorPos)
						.append(" error:").append(ex.getMessage()).toString();
			}
			// The rethrown message carries the whole generated code followed by the stage message,
			// so an error can be traced back to the script.
			throw ExceptionUtils.newExceptionFormat(
					"jscode:\r\n%s\r\n%s", aJsCode, fErrorMsg);
		}
	}

	@Override
	protected String getExpressionValue(String aType, String aExpression,
			boolean aIsInner) {
		// Inner placeholders resolve at parse time: datas: escapes the value once, and any other
		// head returns it raw.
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
			// Outer v: and vs: emit a splice such as "+c2v(x)+" that escapes when the script runs.
			// h: fails with the line number, data: and datas: escape the looked-up value once and
			// twice, and any other head yields an empty string.
			return String.format("\"+c2vs(%s)+\"", aExpression);
		} else if (ScriptUtils.C_sHead_V.equals(aType)) {
			return String.format("\"+c2v(%s)+\"", aExpression);
		} else if (ScriptUtils.C_sHead_H.equals(aType)) {
			ExceptionUtils.raiseExceptionFormat(
					"not allow expression '%s',lineNumber=%d", aType,
					this.getLineNo());
		} else if (ScriptUtils.C_sHead_Data.equals(aType)) {// data: 将变量包在双引号字符串里面，并转义里面的所有回车变为\\n等转变为可以放到双引号字符串里面
			return String.format("%s",
					StringUtils.Java2JavascriptStrVs(this.getCommonData(aExpression)));
		} else if (ScriptUtils.C_sHead_DataS.equals(aType))// datas: 将变量包在双引号字符串里面，并转义里面的所有回车变为\\n等转变为可以放到双引号字符串里面
		{
			return String.format("%s",
					StringUtils.Java2JavascriptStrVs(StringUtils
							.Java2JavascriptStrVs(this
									.getCommonData(aExpression))));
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
		// Escaping twice lets the value survive being written into one string literal that is
		// later embedded in another.
		return StringUtils.Java2JavascriptStrVs(StringUtils
				.Java2JavascriptStrVs(aString));
	}

	private ArrayList<String> fJsTextArray = new ArrayList<String>();

	/**
	 * 取出指定段落的代码
	 */
	public String s3code(int... aIndex) {
		// An explicit null argument yields an empty string.
		if (aIndex == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < aIndex.length; i++) {
			if (aIndex[i] < this.fJsTextArray.size()) {
				String ftemp = this.fJsTextArray.get(aIndex[i]);
				result.append(StringUtils.getBlankStr(ftemp));
			}
		}

		return result.toString();
	}

	@Override
	public String getCommonData(String aName) {
		// Caching by web instance applies only when a context is set and requests it; with no
		// context the not-script list stays null.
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
