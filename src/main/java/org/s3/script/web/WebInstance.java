/*
 * The one ScriptMethodManager of a web application or a command-line run, made by init_First from
 * a base path, the common data file and the external template package file. A web application
 * starts it through init_ByCotext with its root as base path and the context parameters
 * commondata and extpackagepath, both relative to the root.
 */
package org.s3.script.web;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;
import org.s3.script.S3ExtTemplatePackage;
import org.s3.script.ScriptMethodManager;
import org.s3.script.impl.ScriptUtils;

/**
 * All state is static, so every caller in the process shares one manager and the paths it was
 * built from.
 */
public class WebInstance {

	public static final String C_sParam_CommonData = "commondata";
	public static final String C_sParam_ExtPackagePath = "extpackagepath";

	/**
	 * The root passed to init_First; it is null until init_First has run.
	 */
	private static String fBasePath;
	/**
	 * Absolute path of the common data JSON, or null; read by init_First and again by
	 * reloadCommonData.
	 */
	private static String fCommonDataFile;
	private static String fExtPackagePath;
	/**
	 * Null until init_First succeeds; init_ByCotext and reloadCommonData test it to see whether
	 * initialization has happened.
	 */
	private static ScriptMethodManager fScriptMethodManager;

	public static ScriptMethodManager ScriptMethodManagerInstance() {
		return fScriptMethodManager;
	}

	public static String getBasePath() {
		return fBasePath;
	}

	public static void setCommonDataFile(String aCommonDataFile) {
		fCommonDataFile = aCommonDataFile;
	}

	public static void setExtPackagePath(String aExtPackagePath) {
		fExtPackagePath = aExtPackagePath;
	}

	/** 只初始化一次 **/
	public static synchronized void init_ByCotext(ServletContext aContext) {
		// Only the first call initializes. Later calls return at once, even from another context
		// with other parameters.
		if (fScriptMethodManager != null) {
			return;
		}
		// Both paths must be set before init_First, because init_First reads them from the static
		// fields rather than taking them as arguments.
		setCommonDataFile(getRootFileParam(aContext, C_sParam_CommonData));
		setExtPackagePath(getRootFileParam(aContext, C_sParam_ExtPackagePath));
		try {
			// An IOException from reading either JSON file is rethrown unchecked, so a bad file
			// fails the servlet startup that called this.
			init_First(aContext.getRealPath("/"), null);
		} catch (IOException ex) {
			throw ExceptionUtils.newException(ex);
		}
	}

	/** 相对网站根目录的文件参数,没有时为null **/
	private static String getRootFileParam(ServletContext aContext, String aParamName) {
		String ftemp = aContext.getInitParameter(aParamName);
		// A blank or missing parameter gives null, which loadJSon later turns into an empty JSON
		// object. Otherwise the value is joined to the root, e.g. "data/common.json" becomes that
		// file under the web root.
		return StringUtils.isBlank(ftemp) ? null : StringUtils.getAddPathStr(aContext.getRealPath("/"), ftemp);
	}

	/**
	 * Unlike init_ByCotext this has no guard: each call builds a new manager and replaces the old
	 * one. The external package is loaded only when fExtPackagePath is not blank; otherwise null
	 * is passed.
	 */
	public static synchronized void init_First(String aBasePath, ScriptMethodManager.IOnLoadError aOnError)
			throws IOException {
		fBasePath = aBasePath;
		S3ExtTemplatePackage fExtPackage = null;
		if (StringUtils.isNoBlank(fExtPackagePath)) {
			fExtPackage = new S3ExtTemplatePackage();
			fExtPackage.importFromJSon(loadJSon(fExtPackagePath));
		}
		fScriptMethodManager = new ScriptMethodManager(aBasePath, loadJSon(fCommonDataFile), fExtPackage, aOnError);
	}

	private static JSONObject loadJSon(String aFileName) throws IOException {
		// A missing file name gives an empty JSON object instead of an error, so the manager
		// always gets common data.
		if (StringUtils.isBlank(aFileName)) {
			return new JSONObject();
		}
		return JSONUtils.parseJSonFile(new File(aFileName), StringConvertUtils.getBytesCharset());
	}

	/** 重新读入公共数据,并清除其缓存 **/
	public static synchronized void reloadCommonData() {
		// Before initialization there is nothing to reload, so the call does nothing.
		if (fScriptMethodManager == null) {
			return;
		}
		try {
			// The cache is cleared on the old common data object first, while getCommonData still
			// returns it; after setCommonData the old object can no longer be reached here.
			ScriptUtils.clearCommonDataCanche(fScriptMethodManager.getCommonData());
			fScriptMethodManager.setCommonData(loadJSon(fCommonDataFile));
		} catch (IOException ex) {
			throw ExceptionUtils.newException(ex);
		}
	}
}
