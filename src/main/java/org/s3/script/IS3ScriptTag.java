/*
 * Declares a custom template tag that creates per-use attribute data through newTagData and
 * renders its head and end text through exportHead and exportEnd, given that data and a parser
 * callback.
 */
package org.s3.script;

/**
 * 脚本模板的自定义标签
 *
 */
public interface IS3ScriptTag {

	public interface ITagData{

		public IS3ScriptTag getOwnerTag();

		public String getAttValue(String aAttName);

		public void setAttData(String aAttData);
		public String[] getAttNames();
	}

	public ITagData newTagData();

	public String getTagName();

	/**
	 * 是否为单行Tag
	 * **/
	public boolean isSingle();

	/**
	 * 输出尾标式
	 * **/
	public boolean isResultPush(ITagData aTagData);

	public void setSingle(boolean aSingle);

	public boolean getNoSkipEndLn();

	/**
	 * 导格的头部，正常返回Tag,否则返回内容
	 * **/
	public String exportHead(ITagData aTagData,IS3ScriptPaserCallback aCallback);

	/**
	 * 导格的结束，正常返回Tag,否则返回内容
	 * **/
	public String exportEnd(ITagData aTagData,IS3ScriptPaserCallback aCallback);


}
