/*
 * String helpers of the project: blank tests, comparison, splitting, trimming of heads, ends and
 * brackets, escaping for JavaScript and HTML, paths and resource names, and command-line options.
 */
package org.brilelia.utils;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class StringUtils {

	public static boolean isBlank(String aValue) {
		return aValue == null || aValue.trim().length() == 0;
	}

	public static boolean isNoBlank(String aValue) {
		return !isBlank(aValue);
	}

	public static <T> boolean isBlankArray(T[] aArray) {
		return aArray == null || aArray.length == 0;
	}

	/** Null becomes "". */
	public static String getBlankStr(String aValue) {
		return aValue == null ? "" : aValue;
	}

	/** Equal ignoring letter case; two nulls are equal. */
	public static boolean sameText(String aValue1, String aValue2) {
		return aValue1 == null ? aValue2 == null : aValue1.equalsIgnoreCase(aValue2);
	}

	/** Equal in every character; two nulls are equal. */
	public static boolean sameString(String aValue1, String aValue2) {
		return aValue1 == null ? aValue2 == null : aValue1.equals(aValue2);
	}

	/** "true" in any letter case, after trimming. */
	public static boolean Str2bool(String aValue) {
		return aValue != null && "true".equalsIgnoreCase(aValue.trim());
	}

	/** aDefault when aValue is blank, otherwise Str2bool. */
	public static boolean getDefaultBoolean(String aValue, boolean aDefault) {
		return isBlank(aValue) ? aDefault : Str2bool(aValue);
	}

	/** aValue without aHead at its start; unchanged when it does not start with it. */
	public static String deleteHead(String aValue, String aHead) {
		if (aValue != null && aValue.startsWith(aHead)) {
			return aValue.substring(aHead.length());
		}
		return aValue;
	}

	/** aValue without aEnd at its end; unchanged when it does not end with it. */
	public static String deleteEnd(String aValue, String aEnd) {
		if (aValue != null && aValue.endsWith(aEnd)) {
			return aValue.substring(0, aValue.length() - aEnd.length());
		}
		return aValue;
	}

	/** True when the trimmed value starts with aLeft and ends with aRight, e.g. 'a'. */
	public static boolean isBracketed(String aValue, String aLeft, String aRight) {
		if (aValue == null) {
			return false;
		}
		String fValue = aValue.trim();
		return fValue.length() >= aLeft.length() + aRight.length() && fValue.startsWith(aLeft)
				&& fValue.endsWith(aRight);
	}

	/** The trimmed value without its brackets, or null when it is not bracketed. */
	public static String deleteBracket(String aValue, String aLeft, String aRight) {
		if (!isBracketed(aValue, aLeft, aRight)) {
			return null;
		}
		String fValue = aValue.trim();
		return fValue.substring(aLeft.length(), fValue.length() - aRight.length());
	}

	/** Drops a leading byte order mark. */
	public static String deleteBOM(String aValue) {
		return deleteHead(aValue, "\uFEFF");
	}

	/** Splits on aSplit; with aTrim each part is trimmed. Null gives an empty array. */
	public static String[] splitToArray(String aValue, String aSplit, boolean aTrim) {
		if (aValue == null) {
			return IConst.C_aString_Zero;
		}
		List<String> result = new ArrayList<String>();
		int fStart = 0;
		while (true) {
			int fPos = aValue.indexOf(aSplit, fStart);
			String fItem = fPos < 0 ? aValue.substring(fStart) : aValue.substring(fStart, fPos);
			result.add(aTrim ? fItem.trim() : fItem);
			if (fPos < 0) {
				break;
			}
			fStart = fPos + aSplit.length();
		}
		return result.toArray(IConst.C_aString_Zero);
	}

	/** The lines of aValue, trimmed. */
	public static List<String> splitToList(String aValue) {
		List<String> result = new ArrayList<String>();
		for (String fItem : aValue.split("\r\n|\n|\r")) {
			result.add(fItem.trim());
		}
		return result;
	}

	/** The non-blank items of aArray. */
	public static String[] clearBlankArray(String[] aArray) {
		List<String> result = new ArrayList<String>();
		for (String fItem : aArray) {
			if (isNoBlank(fItem)) {
				result.add(fItem);
			}
		}
		return result.toArray(IConst.C_aString_Zero);
	}

	/** Items joined by ";". */
	public static String arrayToStr(String[] aArray) {
		return aArray == null ? "" : String.join(";", aArray);
	}

	/**
	 * Splits aValue at the first aSplit into aResult (Value1 before it, Value2 after it, both
	 * trimmed); false when aSplit is not found.
	 */
	public static boolean splitValue(String aValue, String aSplit, ResultTwoValue<String, String> aResult) {
		if (aValue == null) {
			return false;
		}
		int fPos = aValue.indexOf(aSplit);
		if (fPos < 0) {
			return false;
		}
		aResult.Value1 = aValue.substring(0, fPos).trim();
		aResult.Value2 = aValue.substring(fPos + aSplit.length()).trim();
		return true;
	}

	/** A name=value line as a NameValue, or null when it is blank or has no "=". */
	public static INameValue splitNameValue_NameValue(String aLine) {
		ResultTwoValue<String, String> fValue = new ResultTwoValue<String, String>();
		if (isBlank(aLine) || !splitValue(aLine, "=", fValue)) {
			return null;
		}
		return new NameValue(fValue.Value1, fValue.Value2);
	}

	/** The call name of a template: function@namespace. */
	public static String getCallMethodName(String aFuncName, String aNamespace) {
		return new StringBuilder().append(aFuncName).append("@").append(aNamespace).toString();
	}

	/** The call name of a pair holding the function name and the namespace. */
	public static String getCallMethodName_NameValue(INameValue aNameValue) {
		return getCallMethodName(aNameValue.getItemName(), aNameValue.getItemValue());
	}

	/** A random name of aLength lowercase letters, usable as a JavaScript variable. */
	public static String createValueName(int aLength) {
		Random fRandom = new Random();
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < aLength; i++) {
			result.append((char) ('a' + fRandom.nextInt(26)));
		}
		return result.toString();
	}

	/** Escapes aValue so that it can stand inside a JavaScript string literal. */
	public static String Java2JavaScriptStr(String aValue) {
		if (aValue == null) {
			return null;
		}
		StringBuilder result = new StringBuilder();
		for (char fChar : aValue.toCharArray()) {
			switch (fChar) {
			case '\\': result.append("\\\\"); break;
			case '"': result.append("\\\""); break;
			case '\'': result.append("\\'"); break;
			case '\r': result.append("\\r"); break;
			case '\n': result.append("\\n"); break;
			case '\t': result.append("\\t"); break;
			default: result.append(fChar);
			}
		}
		return result.toString();
	}

	/** Escapes aValue for a JavaScript string literal; see Java2JavaScriptStr. */
	public static String Java2JavascriptStrVs(String aValue) {
		return Java2JavaScriptStr(aValue);
	}

	/** Escapes the HTML special characters of aValue. */
	public static String Java2HtmlStr(String aValue) {
		if (aValue == null) {
			return null;
		}
		return aValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** A request path as a file name relative to the base path: /js/a.js gives js/a.js. */
	public static String str2FileName(String aValue) {
		return deleteHead(aValue.replace('\\', '/'), "/");
	}

	/** The request URI relative to the context path, e.g. css/a.s3css. */
	public static String getUrlMoudleName(String aRequestURI, String aContextPath) {
		if (aRequestURI == null) {
			return null;
		}
		if (isNoBlank(aContextPath)) {
			aRequestURI = deleteHead(aRequestURI, aContextPath);
		}
		return deleteHead(aRequestURI, "/");
	}

	/** aPath without a trailing separator. */
	public static String getPathStr(String aPath) {
		return deleteEnd(deleteEnd(aPath, "/"), "\\");
	}

	/** aPath and aName joined by exactly one "/". */
	public static String getAddPathStr(String aPath, String aName) {
		String fName = deleteHead(deleteHead(aName, "/"), "\\");
		return getPathStr(aPath) + "/" + fName;
	}

	/** The number of directories in a relative file name: a/b/c.js gives 2. */
	public static int getPathLevel(String aFileName) {
		if (isBlank(aFileName)) {
			return 0;
		}
		String fName = deleteHead(aFileName.replace('\\', '/'), "/");
		int result = 0;
		for (char fChar : fName.toCharArray()) {
			if (fChar == '/') {
				result++;
			}
		}
		return result;
	}

	/** aFileName with its extension replaced by aExt (given with or without its dot). */
	public static String changeExt(String aFileName, String aExt) {
		String fExt = aExt.startsWith(".") ? aExt : "." + aExt;
		int fDot = aFileName.lastIndexOf('.');
		int fSep = Math.max(aFileName.lastIndexOf('/'), aFileName.lastIndexOf('\\'));
		if (fDot > fSep) {
			return aFileName.substring(0, fDot) + fExt;
		}
		return aFileName + fExt;
	}

	/**
	 * A dotted name made a class-path resource name: org.a.b.properties gives
	 * org/a/b.properties; the last dot stays before the extension.
	 */
	public static String replaceFileNameToResourceName(String aFileName) {
		int fDot = aFileName.lastIndexOf('.');
		if (fDot < 0) {
			return aFileName;
		}
		return aFileName.substring(0, fDot).replace('.', '/') + aFileName.substring(fDot);
	}

	public static String getPackageResourceName(Class<?> aClass, String aName) {
		return StreamUtils.getPackageResourceName(aClass, aName);
	}

	public static String readFileString(String aFileName, String aCharset) throws IOException {
		return new String(Files.readAllBytes(Paths.get(aFileName)), Charset.forName(aCharset));
	}

	/**
	 * Command-line options: each of aNames found in aArgs (in any letter case) takes the argument
	 * after it as its value.
	 */
	public static HashMap<String, String> getAppParam(String[] aArgs, String[] aNames) {
		HashMap<String, String> result = new HashMap<String, String>();
		for (int i = 0; i < aArgs.length; i++) {
			for (String fName : aNames) {
				if (sameText(aArgs[i], fName) && i + 1 < aArgs.length) {
					result.put(fName, aArgs[i + 1]);
				}
			}
		}
		return result;
	}
}
