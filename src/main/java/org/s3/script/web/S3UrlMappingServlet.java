/*
 * Redirects client requests by prefix rules loaded from a JSON file whose path comes from the
 * UrlMappingServlet init parameter. init stores that path and calls loadMapping, which parses the
 * file into a static NameValue array shared by every instance. Each GET or POST goes through doit,
 * which rebuilds the request path plus query string, maps it with doConvertUrl and either
 * redirects or writes a plain-text not-found message. A request to the module UrlMappingServlet
 * with reload=true re-reads the file and reloads WebInstance common data instead of redirecting.
 */
package org.s3.script.web;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.NameValue;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONArray;

public class S3UrlMappingServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Static, so init in any instance changes the file path used by every later reload.
	 */
	private static String fUrlMappingFile;
	public static final String C_sValueName_Key = "key";
	public static final String C_sValueName_Value = "value";
	private static NameValue[] fUrlMappingArray;

	@Override
	public void init(ServletConfig config) throws ServletException {
		fUrlMappingFile = config.getInitParameter("UrlMappingFile");
		loadMapping();
	}

	// reload,
	public final static void loadMapping() {
		// Without a configured path the method returns early and any mapping loaded earlier stays
		// in place.
		if (StringUtils.isBlank(fUrlMappingFile)) return;
		JSONArray fArray = JSONUtils.parseJSonFile_Array(fUrlMappingFile, StringConvertUtils.getBytesCharset());
		// A failed parse also keeps the previous array rather than clearing it.
		if (fArray == null) return;
		// 解析对象
		fUrlMappingArray = JSONUtils.JSonArrayToNameValueArray(fArray, C_sValueName_Key, C_sValueName_Value);
	}

	// 将 客户端访问的URL，转发到实际的地址;aCurrentUrl:客户端的路径
	public final String doConvertUrl(String aCurrentUrl) {
		// The array stays null until the first successful load, so every URL is reported as not
		// found until then.
		if (fUrlMappingArray == null) return null;
		for (NameValue fItem : fUrlMappingArray) {
			if (fItem == null) continue;
			// The first rule in file order whose key is a prefix wins, so a shorter key listed
			// earlier hides longer keys that start with it.
			if (aCurrentUrl.startsWith(fItem.getItemName())) {
				String result = StringUtils.deleteHead(aCurrentUrl, fItem.getItemName());
				result = fItem.getItemValue() + result;
				return result;
			}
		}// for
		return null;
	}

	private void outNotFound(HttpServletResponse response, String aUrl) throws IOException {
		response.setContentType("text/plain");
		response.setCharacterEncoding(StringConvertUtils.getBytesCharset());
		PrintWriter fWriter = response.getWriter();
		fWriter.println("not found URL info,Url=" + aUrl);
	}
	private void outReload(HttpServletResponse response) throws IOException {
		response.setCharacterEncoding(StringConvertUtils.getBytesCharset());
		PrintWriter fWriter = response.getWriter();
		fWriter.println("reload Url mapping file,fileName=" + fUrlMappingFile);
	}

	public void printInfo(HttpServletRequest request, HttpServletResponse response) throws IOException {
		String fMoudleName = StringUtils.getUrlMoudleName(request.getRequestURI(), request.getContextPath());
		PrintWriter fWriter = response.getWriter();
		fWriter.println("fMoudleName" + escapeHtml(fMoudleName));
		fWriter.println("<br>");
		
		fWriter.println("uri=" + escapeHtml(request.getRequestURI().toString()));
		fWriter.println("<br>");
		
		fWriter.println("url=" + escapeHtml(request.getRequestURL().toString()));
		fWriter.println("<br>");
		
		
		fWriter.println("queryString=" + escapeHtml(request.getQueryString()));
		fWriter.println("<br>");
		
		fWriter.println("out=" + escapeHtml(fMoudleName + "?" + request.getQueryString()));
		fWriter.println("<br>");
	}

	private static String escapeHtml(String aText) {
		return StringUtils.Java2HtmlStr(aText);
	}

	private void doit(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String fMoudleName = StringUtils.getUrlMoudleName(request.getRequestURI(), request.getContextPath());
		// Builds the lookup key, for example module "abc" with query "x=1" gives "abc?x=1", and
		// with no query just "abc".
		String fUrl = request.getQueryString() == null ? fMoudleName : fMoudleName + "?" + request.getQueryString();
				// The lookup runs before the reload check, so a reload request never uses the
				// freshly loaded rules.
				String fRedirectUrl = doConvertUrl(fUrl);
		// Reload needs both the exact module name and a reload parameter that reads as true;
		// otherwise this name is mapped like any other URL.
		if (fMoudleName.equals("UrlMappingServlet")){
			 String ftemp= request.getParameter("reload");
			 if(StringUtils.getDefaultBoolean(ftemp, false)){
				 loadMapping();
				 WebInstance.reloadCommonData();
				 this.outReload(response);
				 return;
			 }
		}
		// No status is set here, so an unmatched URL gets the not-found text with the container's
		// default status.
		if (StringUtils.isBlank(fRedirectUrl)) {
			outNotFound(response, fUrl);
		} else {
			System.out.println("redirectUrl=" + fRedirectUrl);
			response.sendRedirect(fRedirectUrl);
		}
	}

	/**
	 * GET and POST share doit, so mapping and reload behave the same for both methods.
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doit(request, response);
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doit(request, response);
	}
}
