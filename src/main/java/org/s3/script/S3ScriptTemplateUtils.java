/*
 * Helpers for script templates.
 */
package org.s3.script;

import org.brilelia.utils.StringUtils;

public class S3ScriptTemplateUtils {

	/**
	 * 模板有自己的文件(文件名带扩展名)
	 */
	public static boolean hasSuffixe(IS3ScriptTemplate aTemplate) {
		String fFileName = aTemplate.getFileName();
		if (StringUtils.isBlank(fFileName)) {
			return false;
		}
		// The last dot must lie after the last / or \, so a.js and v/a.js count as having their
		// own file, but dir.v/a and a do not.
		int fPos = fFileName.lastIndexOf('.');
		return fPos > Math.max(fFileName.lastIndexOf('/'), fFileName.lastIndexOf('\\'));
	}
}
