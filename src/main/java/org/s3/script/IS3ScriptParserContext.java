/*
 * Declares the context a script parser queries: template lookup by function and namespace or by
 * call name, the file of a namespace, shared common JSON data, and several build switches.
 */
package org.s3.script;

import org.brilelia.utils.json.JSONObject;

public interface IS3ScriptParserContext {
	
	public IS3ScriptTemplate findTemplate(String aFuncName, String aNamespace);
	
	public IS3ScriptTemplate findTemplateByCallName(String aCallName);
	
	/**
	 * 
	 * 根据名域查询相应的文件
	 * @param aNamespace
	 * @return
	 */
	public String getNamespaceFileName(String aNamespace);	
	
	public JSONObject getCommonData();
	
	public void setCommonData(JSONObject aCommonData);
	
	/**
	 * 是否为安全模式 
	 * 安全模式会把变量名字进行转译
	 * **/
	public boolean isSecurityMode();

	public S3ScriptPathPrefix getPathPrefix();
	
	public boolean isMakeBuildVersion();
	
	public String[] getNotScriptList();
	
	public boolean useCacheWeInstance();
	
}
