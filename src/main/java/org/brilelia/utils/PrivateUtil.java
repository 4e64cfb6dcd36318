/*
 * Calls a method that is not public, such as a protected one, by reflection.
 */
package org.brilelia.utils;

import java.lang.reflect.Method;

public class PrivateUtil {

	/** Finds aName with aTypes on the class of aObj or its superclasses and calls it. */
	public static Object invoke(Object aObj, String aName, Class<?>[] aTypes, Object[] aArgs) {
		try {
			for (Class<?> fClass = aObj.getClass(); fClass != null; fClass = fClass.getSuperclass()) {
				try {
					Method fMethod = fClass.getDeclaredMethod(aName, aTypes);
					fMethod.setAccessible(true);
					return fMethod.invoke(aObj, aArgs);
				} catch (NoSuchMethodException ex) {
					// looked for in the superclass next
				}
			}
			throw new NoSuchMethodException(aName);
		} catch (Exception ex) {
			throw ExceptionUtils.newException(ex);
		}
	}
}
