/*
 * Shared marker object meaning "not found"; isNotFoundObj tests the exact class, so null and
 * subclasses give false.
 */
package org.brilelia.utils;

public class NotFoundObj
{
	private static NotFoundObj fNotFoundObj = new NotFoundObj();

	public static boolean isNotFoundObj(Object aObj)
	{
		if (aObj == null)
			return false;
		if (aObj.getClass() == NotFoundObj.class)
			return true;
		return false;
	}

	public static NotFoundObj getNotFound()
	{
		return fNotFoundObj;
	}

}
