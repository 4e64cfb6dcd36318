/*
 * Holds the constants and static helpers behind s3 script parsing: placeholder heads, parser state
 * numbers, build-version values, template-file detection and the resolution of named common data.
 * A name is resolved by looking up its path in a JSON object, falling back to the environment
 * variable of the same name. If the value contains ${ or <s3:, it is parsed again by an
 * S3CommonDataJSPaser, and the result is stored in one static CommonDataCanche. A name stack
 * passed through nested parses stops a value that leads back to itself.
 */
package org.s3.script.impl;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.brilelia.utils.BufferedReader_cur;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.NotFoundObj;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSON;
import org.brilelia.utils.json.JSONObject;

public class ScriptUtils {
	/**
	 * Placeholder heads that the parsers match with equals, so each one includes its trailing
	 * colon.
	 */
	public static final String C_sHead_H = "h:";
	public static final String C_sHead_V = "v:";
	public static final String C_sHead_HB = "hb:";
	public static final String C_sHead_VB = "vb:";
	public static final String C_sHead_VS = "vs:";
	public static final String C_sHead_Data = "data:";
	public static final String C_sHead_DataS = "datas:";

	/**
	 * A file whose first non-blank line, trimmed, equals this marker is reported as a template by
	 * isS3JsTempletFile.
	 */
	public static final String C_sFlage_template = "[template]";

	/**
	 * Parser states run from 0 for text up to 10 for an inner expression, each one more than the
	 * one before, so their order here fixes their values.
	 */
	public static final int C_iState_Text = 0;
	public static final int C_iState_Flage = C_iState_Text + 1;
	public static final int C_iState_Expression = C_iState_Flage + 1;
	public static final int C_iState_Script = C_iState_Expression + 1;
	public static final int C_iState_TagHead = C_iState_Script + 1;
	public static final int C_iState_TagEnd = C_iState_TagHead + 1;
	public static final int C_iState_TagHead_AttValue1 = C_iState_TagEnd + 1;
	public static final int C_iState_TagHead_AttValue2 = C_iState_TagHead_AttValue1 + 1;
	public static final int C_iState_Comment = C_iState_TagHead_AttValue2 + 1;
	public static final int C_iState_InnerFlage = C_iState_Comment + 1;
	public static final int C_iState_InnerExpression = C_iState_InnerFlage + 1;

	/**
	 * Keys filled by makeBuildVersion: the first holds the ?-prefixed version and the second the
	 * &-prefixed one.
	 */
	public static final String C_sKey_Buildversion = "buildversion";
	public static final String C_sKey_Buildversion_add = "buildversion_and";

	/**
	 * Version stamp pattern: two-digit year, then month, day, hour, minute and second without
	 * padding, so the stamp's length varies. One instance is shared by every caller, one at a time.
	 */
	private static final SimpleDateFormat fVersionformat = new SimpleDateFormat(
			"yyMdHms");

	/**
	 * Builds a query fragment from the current time. It starts with & when aIsAnd is set, so it
	 * can follow existing parameters, and with ? otherwise.
	 */
	public static final synchronized String getBuildVersion(boolean aIsAnd) {
		if (aIsAnd) {
			return new StringBuilder("&buildversion=").append(
					fVersionformat.format(new Date())).toString();
		} else {
			return new StringBuilder("?buildversion=").append(
					fVersionformat.format(new Date())).toString();
		}
	}

	/**
	 * The value goes through deleteHead for & and then for ?, and the prefix chosen by aIsAnd is
	 * added; null stays null.
	 */
	public static final String toBuildVersion(String aVersion, boolean aIsAnd) {
		if (aVersion == null) {
			return null;
		}
		String result = StringUtils.deleteHead(aVersion, "&");
		result = StringUtils.deleteHead(result, "?");
		if (aIsAnd) {
			return new StringBuilder("&").append(result).toString();
		} else {
			return new StringBuilder("?").append(result).toString();
		}
	}

	/**
	 * 在COMMON_DATA的副本中添加版本生成的数据
	 */
	public static final JSONObject makeBuildVersion(JSONObject aCommonData,
			boolean aMakeBuildVersion) {
		// A null input starts from a new empty object.
		JSONObject result = null;
		if (aCommonData == null) {
			result = new JSONObject();
		} else {
			result = JSONUtils.copyToNew(aCommonData);
		}
		// With versions off, buildversion is forced to an empty string so placeholders using it
		// expand to nothing; buildversion_and is left as it was.
		if (!aMakeBuildVersion) {
			result.put(C_sKey_Buildversion, "");
			return result;
		}
		// Values already present are kept, so a fixed version placed in the data wins over the
		// generated time stamp.
		if (!result.containsKey(C_sKey_Buildversion)) {
			result.put(C_sKey_Buildversion, ScriptUtils.getBuildVersion(false));
		}
		if (!result.containsKey(C_sKey_Buildversion_add)) {
			result.put(C_sKey_Buildversion_add, ScriptUtils
					.getBuildVersion(true));
		}
		return result;
	}

	public static final boolean isS3JsTempletFile(String aFileName)
			throws IOException {
		File fFile = new File(aFileName);
		if (!fFile.exists()) {
			return false;
		}
		BufferedReader_cur fReader = null;
		FileReader fFileReader = new FileReader(fFile);
		fReader = new BufferedReader_cur(fFileReader);
		try {
			int fHead = fReader.read();
			// An empty file returns false at once.
			if (fHead < 0) {
				return false;
			}
			if (fHead != 0xFEFF) {// 不是BOM时回退该字符
				fReader.DecCur();
			}
			// 跳过空行,以第一个非空行判断是否为模板文件
			String fLine;
			do {
				fLine = fReader.readLine();
				if (StringUtils.isNoBlank(fLine)) {
					if (C_sFlage_template.equals(fLine.trim())) {
						return true;
					} else {
						return false;
					}
				}
			} while (fLine != null && StringUtils.isBlank(fLine));
		} finally {
			fReader.close();
		}
		// Reached when every line is blank and readLine returns null at end of file.
		return false;
	}

	public static boolean isScript(String aName, String aValue,
			String[] aNotScriptList) {
		// Blank values are never scripts. A name is excluded when any non-null entry of the
		// not-script list starts with it, and this check comes before the markers. Otherwise a
		// value counts as a script when it contains ${ or <s3: anywhere.
		if (StringUtils.isBlank(aValue)) {
			return false;
		}
		if (aNotScriptList != null && aName != null) {
			for (String fName : aNotScriptList) {
				if (fName != null && fName.startsWith(aName)) {
					return false;
				}
			}
		}
		if (aValue.indexOf("${") >= 0) {
			return true;
		}
		if (aValue.indexOf("<s3:") >= 0) {
			return true;
		}
		return false;
	}


	/**
	 * Expands one value with a fresh context and parser over the same data, sharing the name stack
	 * so lookups made during this parse see the names already being resolved.
	 */
	private static String doParseJs(boolean aCacheWeInstance,
			JSONObject aData, String aValue, HashMap<String, String> aStack,
			String[] aNotScriptList, boolean aMakeBuildVersion)
			throws IOException {
		CommonDataPaserContext fContext = new CommonDataPaserContext(aData,
				aNotScriptList, aMakeBuildVersion);
		fContext.setCacheWeInstance(aCacheWeInstance);
		StringReader fReader = new StringReader(aValue);
		StringWriter aWriter = new StringWriter();
		try {
			S3CommonDataJSPaser fParser = new S3CommonDataJSPaser(aData,
					aMakeBuildVersion, aStack, aNotScriptList);
			fParser.setParseFileName("");
			fParser.setSkipPushLn(false);
			fParser.doConvertJs(fReader, aWriter, fContext);
			aWriter.flush();
			return aWriter.toString();
		} finally {
			fReader.close();
		}
	}
	/**
	 * Same as doParseJs, but it also keeps newlines after tag ends; this is the variant used for
	 * import scripts.
	 */
	private static String doParseJsln(boolean aCacheWeInstance,
			JSONObject aData, String aValue, HashMap<String, String> aStack,
			String[] aNotScriptList, boolean aMakeBuildVersion)
			throws IOException {
		CommonDataPaserContext fContext = new CommonDataPaserContext(aData,
				aNotScriptList, aMakeBuildVersion);
		fContext.setCacheWeInstance(aCacheWeInstance);
		StringReader fReader = new StringReader(aValue);
		StringWriter aWriter = new StringWriter();
		try {
			S3CommonDataJSPaser fParser = new S3CommonDataJSPaser(aData,
					aMakeBuildVersion, aStack, aNotScriptList);
			fParser.setParseFileName("");
			fParser.setSkipPushLn(false);
			fParser.setSkipTagEndLn(false);
			fParser.doConvertJs(fReader, aWriter, fContext);
			aWriter.flush();
			return aWriter.toString();
		} finally {
			fReader.close();
		}
	}

	/**
	 * A single cache for the whole class, whose entries are addressed by a data object and a name.
	 */
	private static final CommonDataCanche fCommonDataCanche = new CommonDataCanche();

	public static final void clearCommonDataCanche(JSONObject aData) {
		fCommonDataCanche.clearCommonDataCanche(aData);
	}

	public static final void putCommonDataByCanche(JSONObject aData,
			String aName, String aValue) {
		fCommonDataCanche.putCommonDataByCanche(aData, aName, aValue);
	}

	public static final String getCommonDataByCanche(JSONObject aData,
			String aName) {
		return fCommonDataCanche.getCommonDataByCanche(aData, aName);
	}

	/**
	 * Expands an import script with no name, so it skips the stack and the cache and uses the
	 * newline-keeping parse.
	 */
	public static final String getCalcImportFile(boolean aCacheWeInstance,
			JSONObject aData, String aScript, HashMap<String, String> aStack,
			String[] aNotScriptList, boolean aMakeBuildVersion) {
		return doGetCalcData_Inner(aCacheWeInstance, aData, null, aScript,
				aStack, aNotScriptList, aMakeBuildVersion, true);
	}
	private static final String doGetCalcData_Inner(boolean aCacheWeInstance,
			JSONObject aData, String aName, String aScript,
			HashMap<String, String> aStack, String[] aNotScriptList,
			boolean aMakeBuildVersion, boolean aIsImport) {
		// Values that are not scripts come back unchanged, before any loop check.
		String resultValue = aScript;
		if (!ScriptUtils.isScript(aName, resultValue, aNotScriptList)) {
			return resultValue;
		}
		// A name already on the stack means expanding it has led, through nested lookups, back to
		// itself, so this raises instead of recursing.
		if (aStack.containsKey(aName)) {
			ExceptionUtils.raiseExceptionFormat("get data in loop '%s'",
					aName);
		}
		if (aName == null) {// 这里是动态调用引用,因此应该设为Null
			// Nameless scripts are neither pushed on the stack nor cached, since there is no name
			// to key them by.
			try {
				if (aIsImport) {
					resultValue = doParseJsln(aCacheWeInstance, aData,
							resultValue, aStack, aNotScriptList,
							aMakeBuildVersion);
				} else {
					resultValue = doParseJs(aCacheWeInstance, aData,
							resultValue, aStack, aNotScriptList,
							aMakeBuildVersion);
				}
				return resultValue;
			} catch (IOException e) {
				throw ExceptionUtils.newException(e);
			}
		}
		// The name stays on the stack only while its own value is parsed; the finally block
		// removes it so later separate lookups of the same name are allowed.
		aStack.put(aName, aName);
		try {
			JSONObject fCacheData = null;
			// With web-instance caching, entries are stored under the web instance's common data
			// rather than under aData.
			if (aCacheWeInstance) {
				fCacheData = ScriptUtilsImpl.getCommonCacheData();
			} else {
				fCacheData = aData;
			}
			String ftemp = ScriptUtils
					.getCommonDataByCanche(fCacheData, aName);
			// Only a non-blank cached value is used, so a value that expands to blank is parsed
			// again on every lookup.
			if (StringUtils.isNoBlank(ftemp)) {
				return ftemp;
			}
			resultValue = doParseJs(aCacheWeInstance, aData, resultValue,
					aStack, aNotScriptList, aMakeBuildVersion);
			ScriptUtils.putCommonDataByCanche(fCacheData, aName, resultValue);
			return resultValue;
		} catch (IOException e) {
			throw ExceptionUtils.newException(e);
		} finally {
			aStack.remove(aName);
		}
	}
	/**
	 * 返回解析后的字符串,JSON对象先转换为JSONString再解析
	 */
	public static String getCommonData_Inner(boolean aCacheWeInstance,
			JSONObject aData, String aName, HashMap<String, String> aStack,
			String[] aNotScriptList, boolean aMakeBuildVersion) {
		// A null value gives an empty string. A NotFoundObj result falls back to the environment
		// variable named aName, and a blank or unset variable also gives an empty string. JSON
		// values are expanded from their JSON text.
		Object result = JSONUtils.getJSonValueByPath(aData, aName);
		String resultValue = "";
		if (result == null) {
			return "";
		} else if (result instanceof NotFoundObj) {
			resultValue = System.getenv(aName);
			if (StringUtils.isBlank(resultValue)) {
				return "";
			}
			result = resultValue;
		}
		if (result instanceof JSON) {
			resultValue = ((JSON) result).toJSONString();
		} else {
			resultValue = result.toString();
		}
		return doGetCalcData_Inner(aCacheWeInstance, aData, aName, resultValue,
				aStack, aNotScriptList, aMakeBuildVersion, false);
	}
	/**
	 * 值本来是JSON对象时直接返回该对象,否则返回解析后的字符串
	 */
	public static Object getCommonData_InnerNoWebCanche_Obj(JSONObject aData,
			String aName, HashMap<String, String> aStack,
			String[] aNotScriptList, boolean aMakeBuildVersion) {
		// Same lookup as getCommonData_Inner, but a JSON value is returned as the object itself
		// without expansion, and caching is always keyed by aData.
		Object result = JSONUtils.getJSonValueByPath(aData, aName);
		String resultValue = "";
		if (result == null) {
			return "";
		} else if (result instanceof NotFoundObj) {
			resultValue = System.getenv(aName);
			if (StringUtils.isBlank(resultValue)) {
				return "";
			}
			result = resultValue;
		}
		if (result instanceof JSON) {
			resultValue = ((JSON) result).toJSONString();
		} else {
			resultValue = result.toString();
		}
		if (result instanceof JSON) {
			//如果本来就是　JSON对象直接返回
			return result;
		}
		return doGetCalcData_Inner(false, aData, aName, resultValue, aStack,
				aNotScriptList, aMakeBuildVersion, false);
	}
	/**
	 * Same as getCommonData_Inner with web-instance caching turned off.
	 */
	public static String getCommonData_InnerNoWebCanche(JSONObject aData,
			String aName, HashMap<String, String> aStack,
			String[] aNotScriptList, boolean aMakeBuildVersion) {
		Object result = JSONUtils.getJSonValueByPath(aData, aName);
		String resultValue = "";
		if (result == null) {
			return "";
		} else if (result instanceof NotFoundObj) {
			resultValue = System.getenv(aName);
			if (StringUtils.isBlank(resultValue)) {
				return "";
			}
			result = resultValue;
		}
		if (result instanceof JSON) {
			resultValue = ((JSON) result).toJSONString();
		} else {
			resultValue = result.toString();
		}
		return doGetCalcData_Inner(false, aData, aName, resultValue, aStack,
				aNotScriptList, aMakeBuildVersion, false);
	}

	public static String getCommonData(boolean aCacheWeInstance,
			JSONObject aData, String aName, String[] aNotScriptList,
			boolean aIsMakeBuildVersion) {
		// Null data gives an empty string, and each call starts a new empty name stack.
		if (aData == null) {
			return "";
		}
		HashMap<String, String> fStack = new HashMap<String, String>();
		return ScriptUtils.getCommonData_Inner(aCacheWeInstance, aData, aName,
				fStack, aNotScriptList, aIsMakeBuildVersion);
	}
}
