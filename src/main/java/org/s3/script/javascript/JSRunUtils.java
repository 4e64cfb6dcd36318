/*
 * Gives static access to JSON parsing through one lazily created, shared JSRunEngine.
 */
package org.s3.script.javascript;

/**
 * JS运行工具
 * 
 *
 *
 */
public class JSRunUtils {
	
	private static JSRunEngine fEngine;

	/**
	 * 初始化
	 * 
	 */
	private static synchronized void init(){
		if(fEngine != null){
			return ;
		}
		fEngine = new JSRunEngine();
	}
	
	/**
	 * 使用JSON文本，创建出JS对象
	 * @param aObjStr
	 * @return
	 */
	public static Object newJSObj(String aObjStr) throws Exception{
		// Must run first, since fEngine stays null until the first call.
		init();
		return fEngine.newJSObj(aObjStr);
	}

}
