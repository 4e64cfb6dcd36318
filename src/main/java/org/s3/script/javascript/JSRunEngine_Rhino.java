/*
 * Implements the adapter on Rhino: each call enters a Context, builds a fresh standard scope,
 * fills it from the globals map and from the public methods of aThis through putToRunEngine, then
 * compiles, parses or calls, and exits the Context in finally. Scopes are never kept between
 * calls. runJsByFunc does not reuse the scope a function was compiled in; it makes a new instance
 * of the compiled function's class bound to a new scope. Script results are turned into strings
 * with Context.toString.
 */
package org.s3.script.javascript;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.json.JsonParser;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.IValueMap;

/**
 * JS运行引擎的Rhino适配器
 * 
 * 将不同的JS引擎统一起来
 * 
 */
public class JSRunEngine_Rhino implements IJSRunEngineAdpter {
	
	/**
	 * 将全局变量转储到运行环境上下文变量表中
	 * 
	 * @param aScope
	 * @param aGlobalValues
	 * @param aThis
	 */
	private static void putToRunEngine(Scriptable aScope, Map<String, Object> aGlobalValues, Object aThis){
		// Entries are applied in map iteration order, so a later key or an expanded RootObj member
		// with the same name overwrites an earlier value in the scope.
		for(Map.Entry<String, Object> fItem : aGlobalValues.entrySet()){
			if(fItem == null){
				continue;
			}
			Object fGlobalValuesItem = fItem.getValue();
			boolean fFlage = false;
			// Only the key RootObj holding an IValueMap is expanded: a RootObj with value names a
			// and b puts a and b as top-level variables, and no RootObj variable appears; any
			// other key, or a RootObj with a non-IValueMap value, is put under its own name.
			if(fItem.getKey().equals(JSRunEngine.C_sJsValue_RootObj) && fGlobalValuesItem instanceof IValueMap){
				fFlage = true;
			}
			
			//	根据标记选择直接放置或将成员都展开放置
			if(fFlage){
				IValueMap fValueMap = (IValueMap)fGlobalValuesItem;
				for(String fValueItem : fValueMap.getValueNames()){
					aScope.put(fValueItem, aScope, fValueMap.getValue(fValueItem));
				}
			}else {
				aScope.put(fItem.getKey(), aScope, fItem.getValue());
			}
		}
		
		// With no this object, only the map entries are exposed to the script.
		if(aThis == null){
			return;
		}
		
		//	将全部公有方法(Object 声明的除外)转储到运行环境中
		for(Method fMethod : aThis.getClass().getMethods()){
			String fName = fMethod.getName();
			Class<?>[] fForms = fMethod.getParameterTypes();
			Class<?> ftemp = fMethod.getDeclaringClass();
			if(ftemp == Object.class){
				continue;
			}
			// Methods are registered by name alone, so overloads share one slot and the last one
			// in getMethods order wins; they also overwrite any global of the same name put above.
			NativeJavaFunction_Rhino  func = new NativeJavaFunction_Rhino(aThis, fMethod);
			aScope.put(fMethod.getName(), aScope, func);
		}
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
	@Override
	public String runJs(String aFuncName, String aScriptText, Object aThis, Map<String, Object> aGlobalValues, Object... aParams) throws NoSuchMethodException{
		
		// Context.enter binds a Context to the current thread; the exit in finally must pair with
		// it even when compiling or calling throws.
		Context cx = Context.enter();
	        try {
	            Scriptable scope = cx.initStandardObjects();
	            //	可以在此将预定义的变量添加到运行引擎中
	            putToRunEngine(scope, aGlobalValues, aThis);
	            // A plain empty object made in the scope serves as the script's this, so aThis is
	            // reached only through its exposed methods, not as this.
	            Scriptable that = cx.newObject(scope);
	            // aScriptText must be a full function expression, e.g. function(a){return a+1}; it
	            // is compiled and then called with aParams, so a call with 2 returns the string 3.
	            Function fct = cx.compileFunction(scope, aScriptText, "script", 1, null);
	            Object resultObj = fct.call(cx, scope, that, aParams);
	            String result = Context.toString(resultObj);
	            return result;
	        } finally {
	            Context.exit();
	        }
	   }
	
	/**
	 * 使用JSON文本，创建出JS对象
	 * 
	 * @param aObjStr
	 * @return
	 */
	@Override
	public Object newJSObj(String aObjStr) throws Exception{
		// A Context and standard scope are needed only so the parser can build Rhino objects;
		// malformed text makes parseValue throw, which passes out through throws Exception.
		Context fJSonCx = Context.enter();
        try {
            Scriptable scope = fJSonCx.initStandardObjects();
            JsonParser fParser = new JsonParser(fJSonCx, scope);
            return fParser.parseValue(aObjStr);
        } finally {
            Context.exit();
        }
	}
	
	public static void main(String[] args){
		
	}

	@Override
	public Object complileFunction(String aFuncName, String aScriptText, Object aThis, Map<String, Object> aGlobalValues) throws Exception {
		Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            //	可以在此将预定义的变量添加到运行引擎中
            putToRunEngine(scope, aGlobalValues, aThis);
            
            // Returns the compiled Function without calling it; the globals bound here are not
            // what runJsByFunc later runs against.
            Function result = cx.compileFunction(scope, aScriptText, "script", 1, null);
            return result;
        } finally {
            Context.exit();
        }
	}

	@Override
	public String runJsByFunc(Object aFunc, Object aThis, Map<String, Object> aGlobalValues, Object... aParams) throws Exception {
		// Null or non-Function input is rejected before any Context is entered.
		ExceptionUtils.checkNull(aFunc, "aFunc");
		ExceptionUtils.assertFormat(aFunc instanceof Function, "aFunc error not a 'Function' class,is '%s'", aFunc.getClass());
		Function fFunc = (Function)aFunc;
		
		Class<?> cl = fFunc.getClass();
		
		//	用编译出的函数类重新创建一个绑定到新作用域的函数实例
		Constructor<?> ctor = cl.getConstructors()[0];
		
		Context cx = Context.enter();
        try {
            Scriptable scope = cx.initStandardObjects();
            //	可以在此将预定义的变量添加到运行引擎中
            putToRunEngine(scope, aGlobalValues, aThis);
            
            // Relies on the first public constructor of the function's class taking (scope,
            // Context, int); the new instance lives in this call's scope, so it sees the globals
            // passed now rather than those given at compile time.
            Object[] initArgs = { scope, cx, 0 };
            Function fFunc_Run = (NativeFunction)ctor.newInstance(initArgs);

            // Passes null as this, unlike runJs, which passes a fresh empty object.
            Object resultObj = fFunc_Run.call(cx, scope, null, aParams);
            String result = Context.toString(resultObj);
            return result;
        } finally {
            Context.exit();
        }
		
	}
}
