/*
 * Servlet that streams a zip built from the web base directory as a download: publishToZip by
 * default, or downdloadSrcToZip when the src parameter is true. doIt reads the filename and src
 * parameters, sets attachment and no-cache headers, then hands the response output stream to the
 * manager. init prepares WebInstance, which supplies both the base path and the manager.
 */
package org.s3.script.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brilelia.utils.StringUtils;

public class S3PublishServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * 文件下载的文件名称的参数。
	 */
	private static String C_sParam_FileName = "filename";

	/**
	 * 文件下载的类型的参数。
	 */
	private static String C_sParam_Src = "src";

	/**
	 * Used when the filename parameter is missing or blank.
	 */
	private static String C_sOutPutName_Default = "S3defaultPublish.zip";
	public S3PublishServlet() {
		super();
	}

	public void init() throws ServletException { // init：初始化函数
		WebInstance.init_ByCotext(getServletContext());
	}

	/**
	 * 当文件下载类型为发布版时的功能。
	 */
	private void doPublish(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Writes straight into the response output stream, so the headers must already be set, as
		// doIt does before calling here.
		WebInstance.ScriptMethodManagerInstance().publishToZip(WebInstance.getBasePath(), null,
				response.getOutputStream());
	}

	/**
	 * 当文件下载类型为原始代码时的功能。
	 */
	private void doDownloadSrc(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		WebInstance.ScriptMethodManagerInstance().downdloadSrcToZip(WebInstance.getBasePath(), null,
				response.getOutputStream());
	}

	private void doIt(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Set before the parameters are read so they are decoded as UTF-8.
		request.setCharacterEncoding("UTF-8");
		String fFileName = request.getParameter(C_sParam_FileName);
		String fTypeStr = request.getParameter(C_sParam_Src);
		boolean fDownloadSrc = false;
		if (StringUtils.isNoBlank(fTypeStr)) {
			// Only a case-insensitive "true" selects the source zip; any other value, or none,
			// gives the publish zip.
			fDownloadSrc = fTypeStr.equalsIgnoreCase("true");
		}
		if (StringUtils.isBlank(fFileName)) {
			fFileName = C_sOutPutName_Default;
		}
		// 去掉换行符，防止响应头注入
		fFileName = fFileName.replaceAll("[\\r\\n]", "");
		response.setContentType("application/zip");
		response.setHeader("Content-disposition", "attachment;filename=" + fFileName);
		// An Expires of 0 plus the two no-cache headers keep browsers and proxies from reusing an
		// earlier zip.
		response.setDateHeader("Expires", 0);
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		if (fDownloadSrc) {
			doDownloadSrc(request, response);
		} else {
			doPublish(request, response);
		}
	}

	/**
	 * 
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
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doIt(request, response);
	}

	/**
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             when a ServletException.
	 * @throws IOException
	 *             when an IOException.
	 */
	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doIt(request, response);
	}
}
