/*
 * Exposes one Java method of one object to Rhino as a callable function: a call from script
 * invokes that method reflectively on the stored object with the script's arguments, and any
 * failure is rethrown as a RuntimeException.
 */
package org.s3.script.javascript;

import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;

/**
 * 
 * Java调用方法到JS引擎中		<br/>
 * 
 * 主要用于将 Java 对象的公有方法拿到JS脚本中使用
 * 
 */
public class NativeJavaFunction_Rhino extends NativeJavaObject implements Function {  

	private static final long serialVersionUID = 1L;

	/**	目标对象 	**/
	private Object fObj;
	
	/**	目标对象的公有方法 	**/
	private Method fMethod;
		
	public NativeJavaFunction_Rhino(Object aObj, Method aMethod){
		fObj = aObj;
		fMethod = aMethod;
	}
	
	
    @Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		try {
			// Arguments go to invoke as given, without conversion, so their count and types must
			// fit the method's parameters.
			return fMethod.invoke(fObj, args);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		// Using it with new in a script yields null rather than an object.
		return null;
	}
    
}
