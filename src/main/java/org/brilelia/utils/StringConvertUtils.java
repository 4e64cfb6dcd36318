/*
 * The charsets the project reads and writes with, and conversions between bytes, strings and
 * result-set columns.
 */
package org.brilelia.utils;

import java.nio.charset.Charset;
import java.sql.ResultSet;
import java.sql.SQLException;

public class StringConvertUtils {
	private static final String C_sCharset = "UTF-8";

	/** Charset of files and HTTP bodies. */
	public static String getBytesCharset() {
		return C_sCharset;
	}

	/** Charset of resources read as Java text. */
	public static String getJavaStringCharset() {
		return C_sCharset;
	}

	public static String bytes2JavaString(byte[] aBytes, int aOffset, int aLength) {
		return new String(aBytes, aOffset, aLength, Charset.forName(getBytesCharset()));
	}

	public static byte[] javaString2Bytes(String aString) {
		return aString.getBytes(Charset.forName(getBytesCharset()));
	}

	/** Column aIndex (1-based) as text, or null for SQL NULL. */
	public static String getRsString(ResultSet aRs, int aIndex) throws SQLException {
		return aRs.getString(aIndex);
	}
}
