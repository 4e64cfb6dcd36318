/*
 * Bundles namespace descriptions, script templates and template export infos into one package that
 * round-trips through JSON under three fixed keys. Import refills the three held lists in the
 * order namespaces, templates, export infos, and export writes them back into a given or new JSON
 * object. Lookup by call name walks the template list. On first use it resolves the template's
 * export info from the export info list, adding namespace-level settings, then stores it on the
 * template so later lookups skip the search.
 */
package org.s3.script;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.IJSonIEObject;
import org.brilelia.utils.json.JSONObject;

/**
 * 模板信息打包
 */
public class S3ExtTemplatePackage implements IJSonIEObject {

	/**
	 * 命名空间列表
	 */
	static public final String C_sValueName_NamespaceList = "namespacelist";

	/**
	 * 模板列表
	 */
	static public final String C_sValueName_TemplateList = "templatelist";

	/**
	 * 导出信息列表
	 */
	static public final String C_sValueName_ExportInfoList = "exportinfolist";

	/**
	 * 命名空间列表
	 */
	private List<S3NamespaceInfo> fNamespaceList = new ArrayList<S3NamespaceInfo>();

	public List<S3NamespaceInfo> getNamespaceList() {
		return fNamespaceList;
	}

	public void setNamespaceList(List<S3NamespaceInfo> aNamespaceList) {
		fNamespaceList = aNamespaceList;
	}

	/**
	 * 模板列表
	 */
	private List<S3ScriptTemplate> fTemplateList = new ArrayList<S3ScriptTemplate>();

	public List<S3ScriptTemplate> getTemplateList() {
		return fTemplateList;
	}

	public void setTemplateList(List<S3ScriptTemplate> aTemplateList) {
		fTemplateList = aTemplateList;
	}

	/**
	 * 导出信息列表
	 */
	private List<S3TemplateExportInfo> fExportInfoList = new ArrayList<S3TemplateExportInfo>();

	public List<S3TemplateExportInfo> getExportInfoList() {
		return fExportInfoList;
	}

	public void setExportInfoList(List<S3TemplateExportInfo> aExportInfoList) {
		fExportInfoList = aExportInfoList;
	}

	/**
	 * Fills the lists currently held rather than new ones, so a list handed to a setter beforehand
	 * receives the imported items.
	 */
	@Override
	public void importFromJSon(JSONObject aJSON) {

		// 命名空间列表
		S3NamespaceInfo.importFromJSon_List(fNamespaceList, aJSON.getJSONArray(C_sValueName_NamespaceList));

		// 模板列表
		S3ScriptTemplate.importFromJSon_List(fTemplateList, aJSON.getJSONArray(C_sValueName_TemplateList));

		// 导出信息列表
		S3TemplateExportInfo.importFromJSon_List(fExportInfoList, aJSON.getJSONArray(C_sValueName_ExportInfoList));
	}

	@Override
	public JSONObject exportToJSon(JSONObject aJSONObject) {

		// Writing into a caller-supplied object lets these three keys sit beside other entries;
		// null gets a fresh object.
		JSONObject result = null;
		if (aJSONObject == null) {
			result = new JSONObject();
		} else {
			result = aJSONObject;
		}

		result.put(C_sValueName_NamespaceList, JSONUtils.toPutJSonList(fNamespaceList));
		result.put(C_sValueName_TemplateList, JSONUtils.toPutJSonList(fTemplateList));
		result.put(C_sValueName_ExportInfoList, JSONUtils.toPutJSonList(fExportInfoList));

		return result;
	}

	@Override
	public void clear() {

		// Empties the held lists in place, so a reference obtained earlier from a getter sees the
		// change.
		fNamespaceList.clear();
		fTemplateList.clear();
		fExportInfoList.clear();
	}

	/**
	 * 根据命名空间、函数名，查找导出方式信息
	 * 
	 * @param aNameSpace        命名空间
	 * @param aFuncName         函数名
	 */
	private final S3TemplateExportInfo findExportInfo(String aNameSpace, String aFuncName) {

		// A blank namespace never matches, so neither list is searched.
		if (StringUtils.isBlank(aNameSpace)) {
			return null;
		}

		// In both branches the first matching entry wins, so list order decides priority between
		// overlapping entries.
		if (StringUtils.isBlank(aFuncName)) {// 未指定函数时，只按命名空间匹配

			for (S3NamespaceInfo fNameSpace : fNamespaceList) {
				if (fNameSpace == null) {
					continue;
				}
				if (fNameSpace.getExportInfo().macthNamespace(aNameSpace)) {// 命名空间匹配
					return fNameSpace.getExportInfo();
				}

			}

			return null;

		} else {// 命名空间+函数名，多维匹配

			for (S3TemplateExportInfo fExportInfo : fExportInfoList) {
				if (fExportInfo == null) {
					continue;
				}
				if (fExportInfo.macthFunction(aNameSpace, aFuncName)) {// 多维匹配
					return fExportInfo;
				}

			}

			return null;
		}

	}

	/**
	 * 
	 * 按functionname + @ + namesspace，在当前包中查找脚本模板
	 * 
	 * @return 返回模板
	 */
	public final IS3ScriptTemplate findTemplateByCallName(String aCallName) {

		// 查找模板;并且设置导出方式
		for (S3ScriptTemplate fTemplate : fTemplateList) {

			// 函数名+命名空间
			String fNow = new StringBuilder().append(fTemplate.getFuncName()).append("@")
					.append(fTemplate.getNamespace()).toString();
			// Call names have the form function@namespace: funcName "open" with namespace "file"
			// gives "open@file", and only an exact, case-sensitive match selects the template.
			if (!aCallName.equals(fNow)) {
				continue;
			}

			// 判断是否已设置导出信息
			if (fTemplate.getExportInfo() != null) {
				// Export info already on the template, from an earlier lookup or from imported
				// data, is reused without searching again.
				return fTemplate;
			}

			// ...没有，则需要查找和设置
			S3TemplateExportInfo fExportInfo = null;

			if (S3ScriptTemplateUtils.hasSuffixe(fTemplate)) {

				// 找到最匹配的配置设置
				fExportInfo = findExportInfo(fTemplate.getNamespace(), fTemplate.getFuncName());
			} else {

				// 查找最匹配的
				fExportInfo = findExportInfo(fTemplate.getNamespace(), fTemplate.getFuncName());
				// 查找命名空间（优先级最低）的配置
				S3TemplateExportInfo fNameSpaceExportInfo = findExportInfo(fTemplate.getNamespace(), null);
				// The namespace-level info is merged into the function-level match, which is the
				// same object held in the export info list and then stored on the template. When
				// there is no function-level match, the namespace-level info is not used.
				if (fExportInfo != null) {
					fExportInfo.margeUrlInfo(fNameSpaceExportInfo);
				}
			}

			// Stops with a message naming the call name when no export info was resolved, so a
			// template is not returned with its export info still unset.
			ExceptionUtils.assertFormat(fExportInfo != null, "not found exportinfo,callname=%s", aCallName);

			// 设置到模板上
			fTemplate.setExportInfo(fExportInfo);
			return fTemplate;
		}

		// Null means no template in this package has the requested call name.
		return null;
	}

}
