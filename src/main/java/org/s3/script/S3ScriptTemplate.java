/*
 * One script template: function name, namespace, file, imports and export info, read from and
 * written to JSON. A template without a file of its own is exported in its namespace's file.
 */
package org.s3.script;

import java.util.List;

import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.IJSonIEObject;
import org.brilelia.utils.json.JSONArray;
import org.brilelia.utils.json.JSONObject;

/**
 * Plain holder filled by ScriptMethodManager from a template file's [template] segment or from
 * JSON; the setters do no checks.
 */
public class S3ScriptTemplate implements IS3ScriptTemplate, IJSonIEObject {

	/**
	 * JSON keys shared by importFromJSon and exportToJSon; renaming one leaves JSON written under
	 * the old key unread.
	 */
	static public final String C_sValueName_FuncName = "funcname";
	static public final String C_sValueName_Namespace = "namespace";
	static public final String C_sValueName_FileName = "filename";
	static public final String C_sValueName_ImportMethod = "importmethod";
	static public final String C_sValueName_ImportJs = "importjs";
	static public final String C_sValueName_ImportCss = "importcss";
	static public final String C_sValueName_ExtImport = "extimport";
	static public final String C_sValueName_ExportInfo = "exportinfo";

	/**
	 * Together with the namespace it forms the call name under which the manager finds this
	 * template.
	 */
	private String fFuncName;
	private String fNamespace;
	/**
	 * Decides the export target: a name with an extension is the template's own file, and anything
	 * else sends the template to its namespace file.
	 */
	private String fFileName;
	private String fImportMethod;
	private String fImportJs;
	private String fImportCss;
	private boolean fExtImport;
	private S3TemplateExportInfo fExportInfo;

	@Override
	public String getFuncName() {
		return fFuncName;
	}

	public void setFuncName(String aFuncName) {
		fFuncName = aFuncName;
	}

	@Override
	public String getNamespace() {
		return fNamespace;
	}

	public void setNamespace(String aNamespace) {
		fNamespace = aNamespace;
	}

	@Override
	public String getFileName() {
		return fFileName;
	}

	public void setFileName(String aFileName) {
		fFileName = aFileName;
	}

	@Override
	public String getExportFileName(IS3ScriptParserContext aContext) {
		// For example filename view/a.js is returned as is, while a blank name or lib gives the
		// context's namespace file, which is ui.js for namespace ui under ScriptMethodManager.
		if (S3ScriptTemplateUtils.hasSuffixe(this)) {
			return fFileName;
		}
		return aContext.getNamespaceFileName(fNamespace);
	}

	@Override
	public String getImportMethod() {
		return fImportMethod;
	}

	public void setImportMethod(String aImportMethod) {
		fImportMethod = aImportMethod;
	}

	@Override
	public String getImportJs() {
		return fImportJs;
	}

	public void setImportJs(String aImportJs) {
		fImportJs = aImportJs;
	}

	@Override
	public String getImportCss() {
		return fImportCss;
	}

	public void setImportCss(String aImportCss) {
		fImportCss = aImportCss;
	}

	@Override
	public boolean isExtImport() {
		return fExtImport;
	}

	public void setExtImport(boolean aExtImport) {
		fExtImport = aExtImport;
	}

	@Override
	public S3TemplateExportInfo getExportInfo() {
		return fExportInfo;
	}

	@Override
	public void setExportInfo(S3TemplateExportInfo aExportInfo) {
		fExportInfo = aExportInfo;
	}

	@Override
	public void importFromJSon(JSONObject aJSON) {
		fFuncName = aJSON.getString(C_sValueName_FuncName);
		fNamespace = aJSON.getString(C_sValueName_Namespace);
		fFileName = aJSON.getString(C_sValueName_FileName);
		fImportMethod = aJSON.getString(C_sValueName_ImportMethod);
		fImportJs = aJSON.getString(C_sValueName_ImportJs);
		fImportCss = aJSON.getString(C_sValueName_ImportCss);
		// Written as a JSON boolean by exportToJSon but read back as a string through Str2bool.
		fExtImport = StringUtils.Str2bool(aJSON.getString(C_sValueName_ExtImport));
		fExportInfo = JSONUtils.getImportJSonObj(aJSON.getJSONObject(C_sValueName_ExportInfo),
				S3TemplateExportInfo.class);
	}

	@Override
	public JSONObject exportToJSon(JSONObject aJSONObject) {
		// Fields are written into the given object, so keys the caller already put there stay;
		// null gives a new object.
		JSONObject result = aJSONObject == null ? new JSONObject() : aJSONObject;
		result.put(C_sValueName_FuncName, fFuncName);
		result.put(C_sValueName_Namespace, fNamespace);
		result.put(C_sValueName_FileName, fFileName);
		result.put(C_sValueName_ImportMethod, fImportMethod);
		result.put(C_sValueName_ImportJs, fImportJs);
		result.put(C_sValueName_ImportCss, fImportCss);
		result.put(C_sValueName_ExtImport, fExtImport);
		result.put(C_sValueName_ExportInfo, JSONUtils.toPutJSonObj(fExportInfo));
		return result;
	}

	@Override
	public void clear() {
		// Resets to the same state as a new instance.
		fFuncName = null;
		fNamespace = null;
		fFileName = null;
		fImportMethod = null;
		fImportJs = null;
		fImportCss = null;
		fExtImport = false;
		fExportInfo = null;
	}

	/**
	 * 从JSONArray加载,空项目保留为null
	 */
	static public void importFromJSon_List(List<S3ScriptTemplate> aList, JSONArray aArray) {
		// The list is emptied first, so a null array leaves it empty rather than unchanged.
		aList.clear();
		if (aArray == null) {
			return;
		}
		for (int i = 0; i < aArray.size(); i++) {
			JSONObject fItem = aArray.getJSONObject(i);
			// A null or empty item adds null instead of being skipped, which keeps list positions
			// equal to array positions.
			aList.add(fItem == null || fItem.isEmpty() ? null
					: JSONUtils.getImportJSonObj(fItem, S3ScriptTemplate.class));
		}
	}
}
