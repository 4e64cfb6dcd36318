/*
 * Wraps one adapter instance and passes every call to it unchanged, so callers use a single facade
 * while the concrete engine is picked in the constructor, here the Rhino adapter.
 */
package org.s3.script.javascript;

import java.util.Map;

/**
 * JS运行引擎
 * 
 *
 *
 */
public class JSRunEngine {
	/** 根变量-在全局变量中可以以此名称向运行环境中放入动态的一个变量, 最好是IValueMap的实现类	***/
	public static final String C_sJsValue_RootObj = "RootObj";
	
	/**
	 * Set once in the constructor and never replaced; all four public methods delegate to it.
	 */
	private IJSRunEngineAdpter fAdpter;
	
	/**
	 * 
	 * 初始化
	 * 
	 */
	public JSRunEngine(){
		// Each engine gets its own adapter instance, and the Rhino adapter holds no fields, so
		// engines share no script state.
		fAdpter = new JSRunEngine_Rhino();
	}
	
	/**
	 * 用给定的全局变量，上下文，运行脚本
	 * 
	 * @param aFuncName
	 * @param aScriptText
	 * @param aThis
	 * @param aGlobalValues
	 * @param aParams
	 * @return
	 */
	public String runJs(String aFuncName, String aScriptText, Object aThis, Map<String, Object> aGlobalValues, Object... aParams) throws Exception{
		return fAdpter.runJs(aFuncName, aScriptText, aThis, aGlobalValues, aParams);
	}
	
	
	/**
	 * 使用JSON文本，创建出JS对象
	 * @param aObjStr
	 * @return
	 */
	public Object newJSObj(String aObjStr) throws Exception{
		return fAdpter.newJSObj(aObjStr);
	}
	
	
	/**
	 * 编译出方法函数
	 * 
	 * 返回 方法函数对象
	 * 
	 * @param aFuncName
	 * @param aScriptText
	 * @param aThis
	 * @param aGlobalValues
	 * @return
	 */
	public Object complileFunction(String aFuncName, String aScriptText, Object aThis, Map<String, Object> aGlobalValues) throws Exception{
		return fAdpter.complileFunction(aFuncName, aScriptText, aThis, aGlobalValues);
	}
	
	/**
	 * 用给定的全局变量，上下文，运行 方法，方法的实际原型为:
	 * 
	 * [function(){]方法整体[}]
	 * 
	 * 
	 * @param aFunc
	 * @param aThis
	 * @param aGlobalValues
	 * @param aParams
	 * @return
	 */
	public String runJsByFunc(Object aFunc, Object aThis, Map<String, Object> aGlobalValues, Object... aParams) throws Exception{
		// aFunc should come from complileFunction on this engine, because the Rhino adapter
		// rebuilds the function from its class rather than calling it directly.
		return fAdpter.runJsByFunc(aFunc, aThis, aGlobalValues, aParams);
	}
	
}
