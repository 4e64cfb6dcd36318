/*
 * Unchecked exception whose four constructors only pass message and cause on to RuntimeException,
 * so callers need not declare it.
 */
package org.brilelia.utils;

public class NoContinueRaiseException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public NoContinueRaiseException()
	{
	}

	public NoContinueRaiseException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public NoContinueRaiseException(String message)
	{
		super(message);
	}

	public NoContinueRaiseException(Throwable cause)
	{
		super(cause);
	}

}
