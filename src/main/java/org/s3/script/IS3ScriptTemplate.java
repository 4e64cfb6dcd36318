/*
 * A script template as the export code sees it: its function and namespace, its file and export
 * file, the templates, JS and CSS files it imports, and how it is exported.
 */
package org.s3.script;

public interface IS3ScriptTemplate {

	public String getFuncName();

	public String getNamespace();

	public String getFileName();

	/**
	 * 导出后的文件名
	 */
	public String getExportFileName(IS3ScriptParserContext aContext);

	/**
	 * 引用的模板,每行一个 function@namespace
	 */
	public String getImportMethod();

	public String getImportJs();

	public String getImportCss();

	/**
	 * 是否为外部引入的模板(只引入导出信息中的URL)
	 */
	public boolean isExtImport();

	public S3TemplateExportInfo getExportInfo();

	public void setExportInfo(S3TemplateExportInfo aExportInfo);
}
