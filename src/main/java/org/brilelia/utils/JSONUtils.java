/*
 * JSON helpers: reading and writing JSON text and files, values by dotted path, and conversion of
 * IJSonIEObject items to and from JSON.
 */
package org.brilelia.utils;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.brilelia.utils.json.IJSonIEObject;
import org.brilelia.utils.json.JSON;
import org.brilelia.utils.json.JSONArray;
import org.brilelia.utils.json.JSONObject;

public class JSONUtils {

	public static JSONObject parseJSon(String aText) {
		return JSON.parseObject(aText);
	}

	public static JSONObject parseJSonFile(File aFile, String aCharset) throws IOException {
		return parseJSon(StringUtils.readFileString(aFile.getPath(), aCharset));
	}

	/** The array in the file, or null when the file is missing. */
	public static JSONArray parseJSonFile_Array(String aFileName, String aCharset) {
		try {
			if (!new File(aFileName).exists()) {
				return null;
			}
			return JSON.parseArray(StringUtils.readFileString(aFileName, aCharset));
		} catch (IOException ex) {
			throw ExceptionUtils.newException(ex);
		}
	}

	public static void saveJSonFile(String aFileName, JSONObject aJSon, String aCharset) throws IOException {
		StreamUtils.writeStringToFile(aFileName, aJSon.toJSONString(), aCharset);
	}

	/** A deep copy, so changes to it do not reach aJSon. */
	public static JSONObject copyToNew(JSONObject aJSon) {
		return parseJSon(aJSon.toJSONString());
	}

	/**
	 * The value at a dotted path such as a.b.c, or NotFoundObj when a name on the way is missing
	 * or not an object.
	 */
	public static Object getJSonValueByPath(JSONObject aJSon, String aPath) {
		Object result = aJSon;
		for (String fName : aPath.split("\\.")) {
			if (!(result instanceof JSONObject) || !((JSONObject) result).containsKey(fName)) {
				return NotFoundObj.getNotFound();
			}
			result = ((JSONObject) result).get(fName);
		}
		return result;
	}

	/** Puts aValue at a dotted path, making the objects on the way that are missing. */
	public static void setJSonValueByPath(JSONObject aJSon, String aPath, Object aValue) {
		String[] fNames = aPath.split("\\.");
		JSONObject fObj = aJSon;
		for (int i = 0; i < fNames.length - 1; i++) {
			Object fNext = fObj.get(fNames[i]);
			if (!(fNext instanceof JSONObject)) {
				fNext = new JSONObject();
				fObj.put(fNames[i], fNext);
			}
			fObj = (JSONObject) fNext;
		}
		fObj.put(fNames[fNames.length - 1], aValue);
	}

	/** The strings of the array under aKey; null when there is none. */
	public static String[] getStringArray(JSONObject aJSon, String aKey) {
		JSONArray fArray = aJSon.getJSONArray(aKey);
		if (fArray == null) {
			return null;
		}
		String[] result = new String[fArray.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = fArray.getString(i);
		}
		return result;
	}

	/** Each object's aKeyName and aValueName as a pair. */
	public static NameValue[] JSonArrayToNameValueArray(JSONArray aArray, String aKeyName, String aValueName) {
		NameValue[] result = new NameValue[aArray.size()];
		for (int i = 0; i < result.length; i++) {
			JSONObject fItem = aArray.getJSONObject(i);
			result[i] = new NameValue(fItem.getString(aKeyName), fItem.getString(aValueName));
		}
		return result;
	}

	public static JSONObject toPutJSonObj(IJSonIEObject aObj) {
		return aObj == null ? null : aObj.exportToJSon(null);
	}

	public static JSONArray toPutJSonList(List<? extends IJSonIEObject> aList) {
		JSONArray result = new JSONArray();
		for (IJSonIEObject fItem : aList) {
			result.add(toPutJSonObj(fItem));
		}
		return result;
	}

	public static String getJSonString(IJSonIEObject aObj) {
		return aObj.exportToJSon(null).toJSONString();
	}

	/** A new aClass filled from aJSon; null when aJSon is null. */
	public static <T extends IJSonIEObject> T getImportJSonObj(JSONObject aJSon, Class<T> aClass) {
		if (aJSon == null) {
			return null;
		}
		try {
			T result = aClass.getDeclaredConstructor().newInstance();
			result.importFromJSon(aJSon);
			return result;
		} catch (ReflectiveOperationException ex) {
			throw ExceptionUtils.newException(ex);
		}
	}

	public static <T extends IJSonIEObject> T parseJSonStr_Class(String aText, Class<T> aClass) {
		return getImportJSonObj(parseJSon(aText), aClass);
	}

}
