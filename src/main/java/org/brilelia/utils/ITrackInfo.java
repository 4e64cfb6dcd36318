/*
 * Contract for collecting trace text, raw or formatted from a format string and arguments. It also
 * covers a pattern and save path, a per-name on/off query with a fallback default, clearing
 * collected data, and reporting an exception under a name.
 */
package org.brilelia.utils;

public interface ITrackInfo {

	/**
	 * 说明:添加跟踪信息
	 * 
	 * @param aData
	 */
	void putTrackData(String aData);

	/**
	 * 说明:添加格式化跟踪信息
	 * 
	 * @param aFormat
	 * @param aArgs
	 */
	void putTrackDataFmt(String aFormat, Object... aArgs);

	String getPattern();

	void setPattern(String aPattern);

	String getSavePath();

	void setSavePath(String aSavePath);

	boolean isTrack(String aName, boolean aDefault);

	/**
	 * 说明:清空跟踪数据
	 * 
	 */
	void clearTrackData();

	void doTrack(String aName, Exception aException, boolean aFlag);
}
