/*
 * Filter that intercepts requests for merge files known to the script manager. doFilter derives a
 * module name from the URI and testDoFilter decides: an input merge file gets a 405 page built
 * from a bundled template, and an output merge file is produced by doMergeFile and written
 * directly with a content type chosen by the manager's file-type tests. Anything else, including
 * when no manager exists yet, passes down the chain. A true result from testDoFilter means the
 * response is already written and the chain is skipped.
 */
package org.s3.script.web;

import java.io.IOException;
import java.io.Writer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.s3.script.ScriptMethodManager;
import org.brilelia.utils.StreamUtils;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;

/**
 * S3的合并文件筛选。 当文件为合并文件，而且requestURI与当前设置相同时 则返回405错误。
 * 
 */
public class S3MergeFileFilter implements Filter {

	/**
	 * Static but assigned in the constructor, so each new filter instance reloads it; it is used
	 * as a String.format pattern that takes the escaped module name twice.
	 */
	private static String C_sHtml_405;

	public S3MergeFileFilter() {
		C_sHtml_405 = StreamUtils.readResourceText("org/s3/script/web/405html.properties",
				StringConvertUtils.getBytesCharset(), true);
	}

	@Override
	public void destroy() {

	}

	/**
	 * Tested in this order; S3 CSS and plain CSS map to the same type, as do S3 JS and plain JS,
	 * and an unmatched name yields the empty string.
	 */
	private String getContentType(String aModuleName) {
		if (ScriptMethodManager.isHtmlFile(aModuleName)) {
			return "text/html; charset=utf-8";
		} else if (ScriptMethodManager.isS3CssFile(aModuleName)) {
			return "text/css; charset=utf-8";
		} else if (ScriptMethodManager.isCssFile(aModuleName)) {
			return "text/css; charset=utf-8";
		} else if (ScriptMethodManager.isS3JsFile(aModuleName)) {
			return "application/javascript; charset=utf-8";
		} else if (ScriptMethodManager.isJsFile(aModuleName)) {
			return "application/javascript; charset=utf-8";
		} else {
			return "";
		}
	}

	private boolean testDoFilter(String aModuleName, HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Without a manager nothing can be checked, so the request passes through untouched.
		if (WebInstance.ScriptMethodManagerInstance() == null) {
			return false;
		}
		if (StringUtils.isBlank(aModuleName)) {
			return false;
		}
		// The normalized name drives the merge checks and the merge output, while the 405 page
		// shows the raw name.
		String fModuleName = StringUtils.str2FileName(aModuleName);
		 if (WebInstance.ScriptMethodManagerInstance().isMergeFile_In(fModuleName)) {
			response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			response.setCharacterEncoding(StringConvertUtils.getBytesCharset());
			response.setContentType("text/html; charset=utf-8");
			Writer fWriter = response.getWriter();
			// The name is HTML-escaped because it comes from the request URI and is echoed into
			// the page.
			fWriter.write(String.format(C_sHtml_405, StringUtils.Java2HtmlStr(aModuleName), StringUtils.Java2HtmlStr(aModuleName)));
			fWriter.flush();
			return true;
		} else if (WebInstance.ScriptMethodManagerInstance().isMergeFile_Out(fModuleName)) {
			// 需要在此过滤出合并文件。
			response.setCharacterEncoding(StringConvertUtils.getBytesCharset());
			response.setContentType(getContentType(fModuleName));
			Writer fWriter = response.getWriter();
			// The merged content is written straight to the response writer, with files looked up
			// relative to the base path.
			WebInstance.ScriptMethodManagerInstance().doMergeFile(WebInstance.getBasePath(), fModuleName, fWriter);
			fWriter.flush();
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest fHttpServletRequest = null;
		// Non-HTTP requests skip every check and always reach the chain.
		if (request instanceof HttpServletRequest) {
			fHttpServletRequest = (HttpServletRequest) request;
		}
		boolean fDoFilter = false;
		if (fHttpServletRequest != null) {
			request.setCharacterEncoding(StringConvertUtils.getBytesCharset());
			String fMoudleName = StringUtils
					.getUrlMoudleName(fHttpServletRequest.getRequestURI(), fHttpServletRequest.getContextPath());
			fDoFilter = testDoFilter(fMoudleName, fHttpServletRequest, (HttpServletResponse) response);
		}
		// Only a request not already answered by testDoFilter continues, so a response is never
		// written twice.
		if (!fDoFilter) {
			chain.doFilter(request, response);
		}
	}

	@Override
	public void init(FilterConfig fConfig) throws ServletException {

	}

}
