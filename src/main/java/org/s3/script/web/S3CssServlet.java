/*
 * Servlet that serves CSS from the web base directory: each GET or POST maps its URI to a file
 * under the base path, runs it through S3CSSPaser with the script manager's common data and
 * build-version flag, and writes the result as text/css. init must set up WebInstance first,
 * because doIt takes the base path and the manager from it. A path that resolves outside the base
 * directory is refused with FileNotFoundException before any file is opened.
 */
package org.s3.script.web;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.s3.script.impl.S3CSSPaser;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;

public class S3CssServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	public S3CssServlet() {
		super();
	}

	public void init() throws ServletException { // init：初始化函数
		// Must run before any request, since doIt reads both the base path and the manager from
		// WebInstance.
		WebInstance.init_ByCotext(getServletContext());
	}

	/*
	 * 根据请求地址读取对应的CSS文件，解析后写入response。
	 */
	@SuppressWarnings("resource")
	private void doIt(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding(StringConvertUtils.getBytesCharset());
		// Set before getWriter is called, because a charset change after that point no longer
		// affects the response.
		response.setCharacterEncoding(StringConvertUtils.getBytesCharset());
		// 取得页面地址的对象名称
		String fMoudleName = StringUtils.getUrlMoudleName(request.getRequestURI(), request.getContextPath());
		ExceptionUtils.checkNull(fMoudleName, "MoudleName");
		response.setContentType("text/css");

		// 用页面地址解析CSS文件
		String fPathName = StringUtils.getAddPathStr(WebInstance.getBasePath(), fMoudleName);
		// Rejects names such as ../ that resolve outside the base directory, failing as if the
		// file did not exist so the reader is never opened.
		if (!isInsideBase(WebInstance.getBasePath(), fPathName)) {
			throw new FileNotFoundException(fMoudleName);
		}
		// Opened before the try, so a failed open leaves nothing to close; the finally closes the
		// reader even when parsing throws.
		FileReader fReader = new FileReader(fPathName);
		try {
			S3CSSPaser fPaser = new S3CSSPaser(WebInstance.ScriptMethodManagerInstance().getCommonData(),
					WebInstance.ScriptMethodManagerInstance().isMakeBuildVersion());
			fPaser.setParseFileName(fMoudleName);
			Writer fWriter = response.getWriter();
			fPaser.doConvertCss(fReader, fWriter, WebInstance.ScriptMethodManagerInstance());
			fWriter.flush();
		} finally {
			fReader.close();
		}
	}

	private static boolean isInsideBase(String aBasePath, String aPathName) throws IOException {
		// A null base becomes the empty path, whose canonical form is the current working
		// directory.
		File fBase = new File(aBasePath == null ? "" : aBasePath).getCanonicalFile();
		// Canonicalizing first removes .. segments and resolves links, then the loop climbs every
		// parent; e.g. base /web and target /web/../etc/a.css becomes /etc/a.css, whose chain
		// /etc/a.css, /etc, / never equals /web, so the result is false.
		for (File f = new File(aPathName).getCanonicalFile(); f != null; f = f.getParentFile()) {
			if (f.equals(fBase)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             when a ServletException .
	 * @throws IOException
	 *             when an IOException.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doIt(request, response);
	}

	/**
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             when a ServletException .
	 * @throws IOException
	 *             when an IOException.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doIt(request, response);
	}

}
