/*
 * A JSON array: a list of values, with typed getters.
 */
package org.brilelia.utils.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> implements JSON {
	private static final long serialVersionUID = 1L;

	/** The item at aIndex, made a JSONObject or JSONArray when it is a map or list. */
	@Override
	public Object get(int aIndex) {
		Object fValue = super.get(aIndex);
		Object result = JSON.toJSonValue(fValue);
		if (result != fValue) {
			set(aIndex, result);
		}
		return result;
	}

	public String getString(int aIndex) {
		return JSON.toText(get(aIndex));
	}

	public JSONObject getJSONObject(int aIndex) {
		return (JSONObject) get(aIndex);
	}

	public JSONArray getJSONArray(int aIndex) {
		return (JSONArray) get(aIndex);
	}
}
