/*
 * Unchecked exception that carries an integer error code, optional extra text and a location
 * string, all printed ahead of the normal stack trace. Callers either build it directly from a
 * code and a message, or wrap another exception through the static factories. Only the factories
 * reach the private constructor that takes a cause.
 */
package org.brilelia.utils;

import java.io.PrintStream;
import java.io.PrintWriter;

/**
 * 扩展用的错误代码异常。
 * 该异常的错误代码，是整数。
 */
public class ErrorCodeException extends RuntimeException {

	private static final long serialVersionUID = -3305224577971828270L;

	/**
	 * 错误代码。
	 */
	private int fErrorCode;

	/**
	 * @return 错误代码。
	 */
	public int getErrorCode() {
		return fErrorCode;
	}

	// ### 附加信息
	private String fAddMsg;

	/**
	 * @return 附加信息。
	 */
	public String getAddMsg() {
		return fAddMsg;
	}

	/**
	 * 设置附加信息。
	 * @param aAddMsg 附加信息。
	 */
	public void setAddMsg(String aAddMsg) {
		this.fAddMsg = aAddMsg;
	}

	// ### 位置信息
	/**
	 * 位置信息。
	 */
	private String fLocation;

	/**
	 * @return 位置信息。
	 */
	public String getLocation() {
		return fLocation;
	}

	/**
	 * 设置位置信息。
	 * @param aLocation
	 *            位置信息。
	 */
	public void setLocation(String aLocation) {
		this.fLocation = aLocation;
	}

	// ### 默认构造
	/**
	 * 默认构造。
	 *
	 * @param aErrorCode
	 *            错误代码。
	 */
	public ErrorCodeException(int aErrorCode) {
		// Without a message, the code becomes the message, e.g. code 42 gives "errorcode=42".
		super("errorcode=" + aErrorCode);
		fErrorCode = aErrorCode;
	}

	/**
	 * 默认构造。
	 * @param aErrorCode 错误代码。
	 * @param aMessage 错误消息。
	 */
	public ErrorCodeException(int aErrorCode, String aMessage) {
		super(aMessage);
		fErrorCode = aErrorCode;
	}

	/**
	 * 默认构造。
	 * @param aErrorCode 错误代码。
	 * @param aMessage 错误消息。
	 * @param aEx 异常。
	 */
	private ErrorCodeException(int aErrorCode, String aMessage, Exception aEx) {
		// Private, so a cause can only be attached through newErrorCodeException.
		super(aMessage, aEx);
		fErrorCode = aErrorCode;
	}


	// ### 重载方法

	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintStream)
	 */
	@Override
	public void printStackTrace(PrintStream s) {
		// Throwable.printStackTrace() writes through this overload to System.err, so the
		// no-argument call also prints the code, extra text and location before the trace.
		s.println(String.format("errorcode=%d", fErrorCode));
		// fAddMsg and fLocation are printed only when StringUtils.isNoBlank accepts them, so unset
		// values add no lines.
		if (StringUtils.isNoBlank(this.fAddMsg)) {
			s.println(this.fAddMsg);
		}
		if (StringUtils.isNoBlank(this.fLocation)) {
			s.println(String.format("location=%s", this.fLocation));
		}
		super.printStackTrace(s);
	}

	/* (non-Javadoc)
	 * @see java.lang.Throwable#printStackTrace(java.io.PrintWriter)
	 */
	@Override
	public void printStackTrace(PrintWriter s) {
		// Same layout as the PrintStream version, for writer targets.
		s.println(String.format("errorcode=%d", fErrorCode));
		if (StringUtils.isNoBlank(this.fAddMsg)) {
			s.println(this.fAddMsg);
		}
		if (StringUtils.isNoBlank(this.fLocation)) {
			s.println(String.format("location=%s", this.fLocation));
		}

		super.printStackTrace(s);
	}

	// ### 静态方法
	/**
	 * 将一个通用的异常转成扩展ErrorCode的异常，消息取自原异常。
	 * @param aErrorCode 错误代码。
	 * @param aEx 受保护的异常。
	 * @return 新建的异常实例。
	 */
	public static final ErrorCodeException newErrorCodeException(
			int aErrorCode, Exception aEx) {
		// The message is copied from aEx, so aEx must not be null; if aEx has no message, this
		// exception's message is null as well.
		ErrorCodeException result = new ErrorCodeException(aErrorCode,
				aEx.getMessage(), aEx);
		return result;
	}

	/**
	 * 将一个通用的异常转成扩展ErrorCode的异常。
	 * @param aErrorCode 错误代码。
	 * @param aMsg 错误消息。
	 * @param aEx 受保护的异常。
	 * @return 新建的异常实例。
	 */
	public static final ErrorCodeException newErrorCodeException(
			int aErrorCode, String aMsg, Exception aEx) {
		ErrorCodeException result = new ErrorCodeException(aErrorCode, aMsg, aEx);
		return result;
	}
}
