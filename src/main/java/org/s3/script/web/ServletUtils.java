/*
 * Static helpers for servlet bodies: reading the request as bytes, a string or a JSON object, and
 * writing strings, bytes or a JSON error object back. outErrorMsg chains newErrorMsg into
 * sendToClientStr, which closes the writer afterwards.
 */
package org.s3.script.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.StreamUtils;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;

public class ServletUtils {
	protected static String parseInputString(HttpServletRequest request) throws IOException {
		InputStream fin = request.getInputStream();
		byte[] ftemp = StreamUtils.readBinaryStream(fin);
		// Closing the request stream means each request body can be consumed by only one of these
		// readers.
		fin.close();
		String fInStr = null;
		// An empty read leaves the result null, which parseInputJSonObject turns into a null
		// object.
		if (ftemp != null) {
			fInStr = StringConvertUtils.bytes2JavaString(ftemp, 0, ftemp.length);
		}
		return fInStr;
	}

	protected static String parseInputStringByReader(HttpServletRequest request) throws IOException {
		BufferedReader fReader = request.getReader();
		String fInStr = StreamUtils.readReader(fReader);
		return fInStr;
	}

	public void sendToClient(String aInfo, OutputStream aOut) throws IOException {
		byte[] ftemp = StringConvertUtils.javaString2Bytes(aInfo);
		aOut.write(ftemp);
		aOut.flush();
		// The same text is also printed to standard output.
		System.out.println(aInfo);
	}

	public static byte[] parseInputBytes(HttpServletRequest request) throws IOException {
		InputStream fin = request.getInputStream();
		final byte[] ftemp = StreamUtils.readBinaryStream(fin);
		fin.close();
		return ftemp;
	}

	// 接收客户端的 POST请求，解析为JSONObject
	public static JSONObject parseInputJSonObject(HttpServletRequest request) throws IOException {
		try {
			String ftemp = parseInputString(request);
			if (ftemp == null) return null;
			// A body that parses to something other than an object fails the cast, and that
			// failure is wrapped below like any other.
			JSONObject result = (JSONObject) JSONObject.parse(ftemp);
			return result;
		} catch (Exception ex) {
			// Every failure, including read errors, leaves through ExceptionUtils.newException.
			throw ExceptionUtils.newException(ex);
		}
	}

	public static void sendToClientBin(byte[] aInfo, OutputStream aOut) throws IOException {
		aOut.write(aInfo);
		aOut.flush();
	}

	public static String newErrorMsg(int aErrorCode, String aErrorMsg) {
		// Escaping keeps quotes in the message from breaking the JSON; code 404 with "missing"
		// yields {"errorCode":404,"errorMsg":"missing","success":false}.
		aErrorMsg = StringUtils.Java2JavaScriptStr(aErrorMsg);
		return String.format("{\"errorCode\":%d,\"errorMsg\":\"%s\",\"success\":false}", aErrorCode, aErrorMsg);
	}

	public static void outErrorMsg(HttpServletResponse response, int aErrorCode, String aErrorMsg) throws IOException {
		String ftemp = newErrorMsg(aErrorCode, aErrorMsg);
		sendToClientStr(response, ftemp, true);
	}

	public static void sendToClientStr(HttpServletResponse response, final String aMsg, boolean aDoClose)
			throws IOException {
		// The character encoding must be set before getWriter is called, or it has no effect.
		response.setCharacterEncoding(StringConvertUtils.getBytesCharset());
		Writer fWriter = response.getWriter();
		fWriter.write(aMsg);
		fWriter.flush();
		// Closing the writer ends the response, so nothing more can be written after an error
		// message.
		if (aDoClose) fWriter.close();
	}
}
