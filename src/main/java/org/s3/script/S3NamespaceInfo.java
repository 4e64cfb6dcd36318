/*
 * Describes one script namespace: its name, the script file it maps to and its export info, read
 * from and written to JSON under three fixed keys. Two static helpers build instances from a JSON
 * array, either as a new array or by refilling a given list. The package class uses the list form
 * and searches the resulting export infos by namespace.
 */
package org.s3.script;

import java.util.List;

import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.json.IJSonIEObject;
import org.brilelia.utils.json.JSONArray;
import org.brilelia.utils.json.JSONObject;

/**
 * 命名空间描述
 */
public class S3NamespaceInfo implements IJSonIEObject {

	/**
	 * 命名空间名字
	 */
	static public final String C_sValueName_Name = "name";

	/**
	 * 对应的脚本文件名
	 */
	static public final String C_sValueName_FileName = "filename";

	/**
	 * 导出描述
	 */
	static public final String C_sValueName_ExportInfo = "exportinfo";

	/**
	 * 名字
	 */
	private String fName;

	public String getName() {
		return fName;
	}

	public void setName(String aName) {
		fName = aName;
	}

	/**
	 * 文件名
	 */
	private String fFileName;

	public String getFileName() {
		return fFileName;
	}

	public void setFileName(String aFileName) {
		fFileName = aFileName;
	}

	/**
	 * 导出描述
	 */
	private S3TemplateExportInfo fExportInfo = new S3TemplateExportInfo();

	public S3TemplateExportInfo getExportInfo() {
		return fExportInfo;
	}

	public void setExportInfo(S3TemplateExportInfo aExportInfo) {
		fExportInfo = aExportInfo;
	}

	@Override
	public void importFromJSon(JSONObject aJSON) {

		fName = aJSON.getString(C_sValueName_Name);
		fFileName = aJSON.getString(C_sValueName_FileName);
		// Replaces the default export info created with the field, so the result depends only on
		// what the exportinfo entry holds.
		fExportInfo = JSONUtils.getImportJSonObj(aJSON.getJSONObject(C_sValueName_ExportInfo),
				S3TemplateExportInfo.class);
	}

	@Override
	public JSONObject exportToJSon(JSONObject aJSONObject) {

		JSONObject result = null;
		if (aJSONObject == null) {
			result = new JSONObject();
		} else {
			result = aJSONObject;
		}

		result.put(C_sValueName_Name, fName);
		result.put(C_sValueName_FileName, fFileName);
		result.put(C_sValueName_ExportInfo, JSONUtils.toPutJSonObj(fExportInfo));

		return result;
	}

	@Override
	public void clear() {
		// After this, getExportInfo returns null until an export info is set or imported again.
		fName = null;
		fFileName = null;
		fExportInfo = null;
	}

	/**
	 * 从JSONArray加载(工具函数)
	 * 
	 * @param aArray 传入的JSONArray,可以为空
	 * @return 返回的是解析出来的数组
	 */
	static public S3NamespaceInfo[] importFromJSon_Array(JSONArray aArray) {

		// Null input gives null while an empty array gives a zero-length result, so callers can
		// tell a missing array from an empty one.
		if (aArray == null) {// json为空
			return null;
		}

		if (aArray.size() <= 0) {
			return new S3NamespaceInfo[0];
		}

		S3NamespaceInfo[] result = new S3NamespaceInfo[aArray.size()];

		for (int i = 0; i < result.length; i++) {
			JSONObject fItem = aArray.getJSONObject(i);
			// Null or empty entries stay as null slots, keeping indexes aligned with the JSON
			// array: [{...}, {}] gives [info, null].
			if (fItem == null || fItem.isEmpty()) {
				result[i] = null;
				continue;
			}

			result[i] = new S3NamespaceInfo();
			result[i].importFromJSon(fItem);
		}

		return result;
	}

	/**
	 * 从JSONArray加载(工具函数)
	 * 
	 * @param aList  要加载到List
	 * @param aArray 传入的JSONArray,可以为空
	 */
	static public void importFromJSon_List(List<S3NamespaceInfo> aList, JSONArray aArray) {

		// Clearing first means a null or empty array leaves the list empty instead of keeping old
		// items.
		aList.clear();

		if (aArray == null || aArray.size() <= 0) {
			return;
		}

		for (int i = 0; i < aArray.size(); i++) {
			JSONObject fItem = aArray.getJSONObject(i);
			if (fItem == null || fItem.isEmpty()) {
				// Empty entries are kept as null elements so list positions match the array; the
				// package's namespace search skips them.
				aList.add(null);
				continue;
			}

			S3NamespaceInfo fItemObj = new S3NamespaceInfo();
			fItemObj.importFromJSon(fItem);
			aList.add(fItemObj);
		}

	}

}
