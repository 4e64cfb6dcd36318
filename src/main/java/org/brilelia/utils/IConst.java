/*
 * Shared empty arrays, so callers can return "nothing" without allocating.
 */
package org.brilelia.utils;

public interface IConst {
	public static final String[] C_aString_Zero = new String[0];
	public static final Long[] C_sLongArray_Zero = new Long[0];
}
