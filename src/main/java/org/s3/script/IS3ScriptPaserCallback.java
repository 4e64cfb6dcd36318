/*
 * What a script parser offers the tags it meets: common data by name, the data of an enclosing
 * open tag, output switches, the parser context and the calls a template makes.
 */
package org.s3.script;

public interface IS3ScriptPaserCallback {

	public String getParseFileName();

	public String getCommonData(String aName);

	/**
	 * 查找最近的未结束的指定标签
	 * **/
	public IS3ScriptTag.ITagData findOwnerTagData(String aTagName);

	public void setSkipPushBlank(boolean aSkipPushBlank);

	public void setAddPreLn(boolean aAddPreLn);

	public IS3ScriptParserContext getParserContext();

	public void addCallMethod(String aCallName);
}
