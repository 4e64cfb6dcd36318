/*
 * A JSON object: an ordered map of names to values, with typed getters.
 */
package org.brilelia.utils.json;

import java.util.LinkedHashMap;

public class JSONObject extends LinkedHashMap<String, Object> implements JSON {
	private static final long serialVersionUID = 1L;

	/** The value of a JSON text, as JSON.parse gives it. */
	public static Object parse(String aText) {
		return JSON.parse(aText);
	}

	/** The value under aKey, made a JSONObject or JSONArray when it is a map or list. */
	@Override
	public Object get(Object aKey) {
		Object fValue = super.get(aKey);
		Object result = JSON.toJSonValue(fValue);
		if (result != fValue) {
			super.put((String) aKey, result);
		}
		return result;
	}

	/** The value as text; JSON values give their JSON text. */
	public String getString(String aKey) {
		return JSON.toText(get(aKey));
	}

	/** A number or numeric text as int; 0 when missing. */
	public int getIntValue(String aKey) {
		Object fValue = get(aKey);
		if (fValue instanceof Number) {
			return ((Number) fValue).intValue();
		}
		return fValue == null ? 0 : Integer.parseInt(fValue.toString().trim());
	}

	/** A number or numeric text as long; 0 when missing. */
	public long getLongValue(String aKey) {
		Object fValue = get(aKey);
		if (fValue instanceof Number) {
			return ((Number) fValue).longValue();
		}
		return fValue == null ? 0 : Long.parseLong(fValue.toString().trim());
	}

	/** true, or the text "true"; false when missing. */
	public boolean getBooleanValue(String aKey) {
		Object fValue = get(aKey);
		if (fValue instanceof Boolean) {
			return (Boolean) fValue;
		}
		return fValue != null && Boolean.parseBoolean(fValue.toString().trim());
	}

	public JSONObject getJSONObject(String aKey) {
		return (JSONObject) get(aKey);
	}

	public JSONArray getJSONArray(String aKey) {
		return (JSONArray) get(aKey);
	}

}
