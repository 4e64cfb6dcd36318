/*
 * Parser context that only carries common data, a not-script list and two flags. Template lookups,
 * namespace file names and the path prefix all answer null, and security mode is always on.
 */
package org.s3.script.impl;

import org.s3.script.IS3ScriptParserContext;
import org.s3.script.IS3ScriptTemplate;
import org.s3.script.S3ScriptPathPrefix;
import org.brilelia.utils.json.JSONObject;

public class CommonDataPaserContext implements IS3ScriptParserContext {

	private JSONObject fCommonData;
	private boolean fMakeBuildVersion;
	private String [] fNotScriptList;
	/**
	 * Starts true and changes only through setCacheWeInstance; useCacheWeInstance hands it to the
	 * parsers' common-data lookups.
	 */
	private boolean fCacheWeInstance = true;
	
	/**
	 * The arrays and JSON object are stored by reference, so later changes by the caller show
	 * through the getters.
	 */
	public CommonDataPaserContext( JSONObject aCommonData,String[] aNotScriptList,boolean aMakeBuildVersion ) {
		fCommonData = aCommonData;
		fNotScriptList = aNotScriptList;
		fMakeBuildVersion = aMakeBuildVersion;
	}
	
	@Override
	public IS3ScriptTemplate findTemplate(String aMethod, String aNameSpace) {
		return null;
	}

	@Override
	public IS3ScriptTemplate findTemplateByCallName(String aCallName) {
		return null;
	}

	@Override
	public String getNamespaceFileName(String aNameSpace) {
		return null;
	}

	@Override
	public JSONObject getCommonData() {
		return this.fCommonData;
	}

	@Override
	public void setCommonData( JSONObject aCommonData ) {
		fCommonData = aCommonData;
	}
	
	@Override
	public boolean isSecurityMode() {
		return true;
	}

	@Override
	public S3ScriptPathPrefix getPathPrefix() {
		return null;
	}

	@Override
	public boolean isMakeBuildVersion() {
		return fMakeBuildVersion;
	}

	@Override
	public String[] getNotScriptList() {
		return this.fNotScriptList;
	}

	@Override
	public boolean useCacheWeInstance() {
		return this.fCacheWeInstance;
	}

	public void setCacheWeInstance(boolean aCacheWeInstance) {
		fCacheWeInstance = aCacheWeInstance;
	}
	
	

	
}
