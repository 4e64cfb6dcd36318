/*
 * Defines what a JavaScript engine adapter must do: run script text once, turn JSON text into an
 * engine object, compile script into a reusable function object, and later run that function with
 * new globals and a given this object.
 */
package org.s3.script.javascript;

import java.util.Map;

/**
 * Both run methods return the script's result already converted to a string, so callers never get
 * raw engine values back from them.
 */
public interface IJSRunEngineAdpter {
	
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
	public String runJs(String aFuncName, String aScriptText, Object aThis, Map<String, Object> aGlobalValues, Object... aParams) throws Exception;
	
	
	/**
	 * 使用JSON文本，创建出JS对象
	 * @param aObjStr
	 * @return
	 */
	public Object newJSObj(String aObjStr) throws Exception;
	
	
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
	public Object complileFunction(String aFuncName, String aScriptText, Object aThis, Map<String, Object> aGlobalValues) throws Exception;
	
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
	public String runJsByFunc(Object aFunc, Object aThis, Map<String, Object> aGlobalValues, Object... aParams) throws Exception;
	
	
	
}
