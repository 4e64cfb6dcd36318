/*
 * Builds and raises the unchecked NoContinueRaiseException for failed checks, so callers need not
 * declare checked exceptions.
 */
package org.brilelia.utils;

public class ExceptionUtils {

	public static RuntimeException newException(String aMessage) {
		return new NoContinueRaiseException(aMessage);
	}

	/** A RuntimeException is returned as it is; any other is wrapped. */
	public static RuntimeException newException(Throwable aEx) {
		if (aEx instanceof RuntimeException) {
			return (RuntimeException) aEx;
		}
		return new NoContinueRaiseException(aEx.getMessage(), aEx);
	}

	public static RuntimeException newExceptionFormat(String aFormat, Object... args) {
		return newException(String.format(aFormat, args));
	}

	public static void raiseException(String aMessage) {
		throw newException(aMessage);
	}

	public static void raiseException(Throwable aEx) {
		throw newException(aEx);
	}

	public static void raiseExceptionFormat(String aFormat, Object... args) {
		throw newExceptionFormat(aFormat, args);
	}

	public static UnsupportedOperationException newUnsupportedOperationException(String aName) {
		return new UnsupportedOperationException(aName);
	}

	public static void raiseUnsupportedOperationException(String aName) {
		throw newUnsupportedOperationException(aName);
	}

	public static void assertFormat(boolean aCondition, String aFormat, Object... args) {
		if (!aCondition) {
			raiseExceptionFormat(aFormat, args);
		}
	}

	public static void assertFormatNot(boolean aCondition, String aFormat, Object... args) {
		assertFormat(!aCondition, aFormat, args);
	}

	/** Raises when aValue is blank; aName names the value in the message. */
	public static void assertBlank(String aValue, String aName) {
		assertFormat(StringUtils.isNoBlank(aValue), "'%s' is blank", aName);
	}

	public static void checkBlankStr(String aValue, String aName) {
		assertBlank(aValue, aName);
	}

	public static void checkNull(Object aValue, String aName) {
		assertFormat(aValue != null, "'%s' is null", aName);
	}

	/** Raises aMessage itself when aValue is null. */
	public static void checkNull_Message(Object aValue, String aMessage) {
		if (aValue == null) {
			raiseException(aMessage);
		}
	}

	public static void checkNull_Str(Object aValue, String aMessage) {
		checkNull_Message(aValue, aMessage);
	}

	public static void checkNull_Notfound(Object aValue, String aName) {
		assertFormat(aValue != null, "'%s' is not found", aName);
	}
}
