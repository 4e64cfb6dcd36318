/*
 * Supplies the web instance's common data, which ScriptUtils uses as the shared cache key.
 */
package org.s3.script.impl;

import org.s3.script.web.WebInstance;
import org.brilelia.utils.json.JSONObject;

public class ScriptUtilsImpl {
	public static JSONObject getCommonCacheData() {
		return WebInstance.ScriptMethodManagerInstance().getCommonData();
	}
}
