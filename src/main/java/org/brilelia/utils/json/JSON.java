/*
 * A JSON value of the project (object or array). Text is read and written by fastjson2; read
 * values are turned into the project's JSONObject and JSONArray.
 */
package org.brilelia.utils.json;

import java.util.List;
import java.util.Map;

public interface JSON {

	public default String toJSONString() {
		return com.alibaba.fastjson2.JSON.toJSONString(this);
	}

	/** A read value with its maps and lists made JSONObject and JSONArray. */
	@SuppressWarnings("unchecked")
	public static Object toJSonValue(Object aValue) {
		if (aValue instanceof Map && !(aValue instanceof JSONObject)) {
			JSONObject result = new JSONObject();
			result.putAll((Map<String, Object>) aValue);
			return result;
		}
		if (aValue instanceof List && !(aValue instanceof JSONArray)) {
			JSONArray result = new JSONArray();
			result.addAll((List<Object>) aValue);
			return result;
		}
		return aValue;
	}

	/** A value as text; JSON values give their JSON text, null stays null. */
	public static String toText(Object aValue) {
		if (aValue == null) {
			return null;
		}
		return aValue instanceof JSON ? ((JSON) aValue).toJSONString() : aValue.toString();
	}

	public static Object parse(String aText) {
		return toJSonValue(com.alibaba.fastjson2.JSON.parse(aText));
	}

	public static JSONObject parseObject(String aText) {
		return (JSONObject) parse(aText);
	}

	public static JSONArray parseArray(String aText) {
		return (JSONArray) parse(aText);
	}
}
