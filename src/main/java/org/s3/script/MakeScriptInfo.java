/*
 * Collects the JS and CSS links a page needs for one or more script templates. An export call
 * builds function/namespace pairs, and loadTemplate resolves each pair and walks its import lines
 * depth first into fImportHash. makeOutputFileName turns each collected template into link
 * entries, and makeOutputScript adds the common imports and copies the links out as the type flags
 * ask. No shown method clears the instance maps, so entries from earlier calls stay.
 */
package org.s3.script;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.s3.script.impl.ScriptUtils;
import org.brilelia.utils.ArrayUtils;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.HashMapList;
import org.brilelia.utils.INameValue;
import org.brilelia.utils.NameValue;
import org.brilelia.utils.NamedList;
import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.StringUtils;

/**
 * 生成JS文件所需要的信息
 * 
 * 
 */
public class MakeScriptInfo {
	/**
	 * 配置JS文件的根路径的commondata KEY
	 */
	public static final String C_sPath_S3JSHead = "includepath.s3js";
	public static final String C_sExportPath_S3JSHead = "exportpath.s3js";
	/**
	 * Common-data keys whose values list files added to every export, after the template imports.
	 */
	public static final String C_sAttrib_CommonJs = "import.commonjs";
	public static final String C_sAttrib_CommonCss = "import.commoncss";	
	/**
	 * Set from isExport, which returns true, so makeInnerImport takes the export file name rather
	 * than getFileName.
	 */
	boolean fExport;
	/**
	 * Own output files of templates whose file gets linked, stored with the name as both key and
	 * value.
	 */
	HashMapList<String, String> fOutFileName;
	HashMap<String, String> fOutNameSpace;
	IS3ScriptPaserCallback fCallback;
	/**
	 * Collected links keyed by file name or URL, with the formatted link as value;
	 * makeOutputScript copies the values out.
	 */
	HashMapList<String, String> fJSFileHash;
	HashMapList<String, String> fCssFileHash;
	/**
	 * Templates reached through loadTemplate, keyed by the call method name built from function
	 * and namespace.
	 */
	HashMapList<String, IS3ScriptTemplate> fImportHash;
	IS3ScriptParserContext fContext;

	HashMapList<String, String> fOutJsList;
	HashMapList<String, String> fOutCssList;	

	/**
	 * Both formats join the file name and the build version; the version passed is empty, so
	 * "a.js" stays "a.js".
	 */
	private static final String C_sLink_js = "%s%s";
	private static final String C_sLink_css = "%s%s";
	
	MakeScriptInfo(IS3ScriptPaserCallback aCallback) {
		this.fCallback = aCallback;
		this.fExport = isExport();
		fJSFileHash = new HashMapList<String, String>();
		fCssFileHash = new HashMapList<String, String>();
		fImportHash = new HashMapList<String, IS3ScriptTemplate>();
		this.fContext = aCallback.getParserContext();
		ExceptionUtils.checkNull(this.fContext, "Callback.getDHtmlFinder()");
		fOutFileName = new HashMapList<String, String>();
		fOutNameSpace = new HashMap<String, String>();
	}

	/**
	 * 是否为导出模式
	 */
	private final boolean isExport() {
		return true;
	}

	/**
	 * Visits a template and its imports depth first. aRoot records each name before recursing, so
	 * a cycle or a shared import is visited once. The finally block adds the template to aHash
	 * after its imports, and also when a lookup assertion throws. Example: A imports B, so B is
	 * put into aHash before A.
	 */
	private final void setCallTempletHash(Map<String, IS3ScriptTemplate> aHash,
			IS3ScriptTemplate aTemplet, IS3ScriptParserContext aContext,
			HashMap<String, IS3ScriptTemplate> aRoot) {
		if (aTemplet == null){
			return;
		}
		String fTemplateName = StringUtils.getCallMethodName(
				aTemplet.getFuncName(), aTemplet.getNamespace());
		if (aRoot.containsKey(fTemplateName)){
			return;
		}
		aRoot.put(fTemplateName, aTemplet);
		try {
			String fImport = aTemplet.getImportMethod();
			if (StringUtils.isBlank(fImport)) {
				return;
			}
			// Import lines are split on CRLF only, so text that uses bare LF stays one line.
			String[] ftemp = fImport.split("\r\n");
			if (ftemp == null) {
				return;
			}
			for (String fItemStr : ftemp) {
				if (StringUtils.isBlank(fItemStr)){
					continue;
				}
				// Each line is read as a name-value pair and only its name is used as the call
				// name; an unparsable line yields null and is skipped.
				fItemStr = getSubTemplateName(fItemStr);
				if (StringUtils.isBlank(fItemStr)) {
					continue;
				}
				IS3ScriptTemplate fTemplate = aContext
						.findTemplateByCallName(fItemStr);
				ExceptionUtils.assertFormat(fTemplate != null,
						"not found template,name=%s", fItemStr);				
				setCallTempletHash(aHash, fTemplate, aContext, aRoot);
			}
		} finally {
			aHash.put(fTemplateName, aTemplet);
		}
	}

	private final String getSubTemplateName(String aLine) {
		INameValue fInfo = StringUtils.splitNameValue_NameValue(aLine);
		if (fInfo == null) {
			return null;
		}
		return fInfo.getItemName();
	}

	/**
	 * Each pair holds a function name and a namespace, and a missing template throws not-found.
	 * aRoot is shared across the list, so a template reached twice is visited once per export.
	 */
	private void loadTemplate(NamedList<INameValue> aList,
			HashMap<String, IS3ScriptTemplate> aRoot) {
		IS3ScriptTemplate fTemplateItem;
		for (INameValue fNameValue : aList) {
			if (fNameValue == null){
				continue;
			}
			fTemplateItem = this.fContext.findTemplate(
					fNameValue.getItemName(), fNameValue.getItemValue());
			ExceptionUtils.checkNull_Notfound(fTemplateItem,
					StringUtils.getCallMethodName_NameValue(fNameValue));
			setCallTempletHash(this.fImportHash, fTemplateItem, fContext, aRoot);
		}
	}

	private void makeOutputFileName(boolean aIsNamespace) {
		// A single fStack serves every template of this export and is handed to
		// ScriptUtils.getCalcImportFile.
		HashMap<String, String> fStack = new HashMap<String, String>();
		for (IS3ScriptTemplate fItem : this.fImportHash.values()) {
			makeOutputFileName_ImportComponent(fItem, fStack, aIsNamespace);
		}
	}

	/**
	 * Splits aFiles into a list and adds each non-blank entry through the JS or CSS link format.
	 */
	private void makeImportFiles(HashMapList<String, String> aExportFileHashMap, String aFiles,boolean aIsJs) {
		String ftemp = aFiles;
		if (StringUtils.isBlank(ftemp)){
			return;
		}
		List<String> fList = StringUtils.splitToList(ftemp);
		if (fList == null){
			return;
		}
		if (fList.size() <= 0){
			return;
		}
		for (int i = 0; i < fList.size(); i++) {
			ftemp = fList.get(i);
			if (StringUtils.isBlank(ftemp)) {
				continue;
			}
			// 以#开头的行被忽略
			if (ftemp.startsWith("#")) {
				continue;
			}		
			if (aIsJs){
				appendToScriptHashJs(aExportFileHashMap, ftemp);
			}else{
				appendToScriptHashCss(aExportFileHashMap, ftemp);
			}
		}
	}

	/**
	 * Builds a relative prefix with one "../" per path level of the parsed file: if getPathLevel
	 * returns 2 the prefix is "../../", and 0 or less gives an empty prefix.
	 */
	private final String getUrlPathPrefix(){
		String fFileName = fCallback.getParseFileName();
		String result ="";
		if (StringUtils.isBlank(result)){
			result = "";
		}
		int fLevel = StringUtils.getPathLevel(fFileName);
		if (fLevel <= 0){
			return result;
		}
		for (int i = 0;i < fLevel;i++){
			result = new StringBuilder("../").append(result).toString();
		}
		return result;		
	}
	
	/**
	 * URL前缀 相对JSP
	 * 
	 * 
	 */
	public String makeJSPImportJsHead(String aFileName,IS3ScriptPaserCallback aCallback) {
		if (aFileName == null){
			return null;
		}
		String fPrefix = getUrlPathPrefix();
		if (StringUtils.isBlank(fPrefix)){
			return aFileName;
		}else{
			return new StringBuilder(fPrefix).append(aFileName).toString();
		}
	}


	private final void appendToScriptHashJs(HashMapList<String, String> aHashMap, String aFileName){
		String fFormat = C_sLink_js;
		appendToScriptHash(aHashMap,aFileName,fFormat);
	}
	
	private final void appendToScriptHashCss(HashMapList<String, String> aHashMap, String aFileName){
		appendToScriptHash(aHashMap, aFileName,C_sLink_css);
	}
	
	/**
	 * Blank names are skipped; the key is the file name and the value is the formatted link.
	 */
	private final void appendToScriptHash(HashMapList<String, String> aHashMap, String aFileName,String aFormat){
		if (StringUtils.isBlank(aFileName)){
			return;
		}
		String fBuildversion = "";
		aHashMap.put(aFileName, String.format(aFormat, aFileName,fBuildversion));
	}

	private String addJsHeadPath(String aFileName)
	{
		// With includepath.s3js unset, the link is made relative to the parsed file; otherwise the
		// head strings are removed from the name and it is joined under the configured path with
		// "/".
		String fHead = this.fCallback.getCommonData(C_sPath_S3JSHead);
		if (StringUtils.isBlank(fHead)){
			return makeJSPImportJsHead(aFileName,this.fCallback);
		}else{
			String ftemp = StringUtils.deleteHead(aFileName, "\\");
			ftemp = StringUtils.deleteHead(ftemp, "/");
			ftemp = StringUtils.getPathStr(fHead) + "/" + ftemp;
			return ftemp;
		}
	}	
	
	/**
	 * A blank output file name returns before anything is added, so that template contributes no
	 * JS, CSS or namespace.
	 */
	private final void makeInnerImport(IS3ScriptTemplate aTemplate,HashMap<String, String> fStack,boolean aIsNamespace){
		String fOutPutFileName;
		if (this.fExport) {
			fOutPutFileName = aTemplate.getExportFileName(fContext);
		} else {
			fOutPutFileName = aTemplate.getFileName();
		}
		if (StringUtils.isBlank(fOutPutFileName)) {
			return;
		}
		
		String ftemp = aTemplate.getImportJs();
		// Computes the template's JS import files from common data, fStack, the not-script list,
		// and the cache and build-version switches.
		ftemp = ScriptUtils.getCalcImportFile(this.fContext.useCacheWeInstance(), 
				fContext.getCommonData(),aTemplate.getImportJs(),fStack,this.fContext.getNotScriptList(),
				this.fContext.isMakeBuildVersion());

		makeImportFiles(fJSFileHash, ftemp,true);	
		// The template's own file is linked only when it has a suffix or this is a namespace
		// export, and always after its JS imports.
		if (S3ScriptTemplateUtils.hasSuffixe(aTemplate) || aIsNamespace) {
			fOutFileName.put(fOutPutFileName, fOutPutFileName);
			fOutPutFileName = addJsHeadPath(fOutPutFileName);	
			appendToScriptHashJs(this.fJSFileHash, fOutPutFileName);
		}
		ftemp = ScriptUtils.getCalcImportFile(
				this.fContext.useCacheWeInstance(),
				fContext.getCommonData(),aTemplate.getImportCss(), 
				fStack,this.fContext.getNotScriptList(),this.fContext.isMakeBuildVersion());
		makeImportFiles(fCssFileHash, ftemp,false);	
		String fTempNameSpace = aTemplate.getNamespace();
		this.fOutNameSpace.put(fTempNameSpace, fTempNameSpace);		
	}
	
	/**
	 * External templates add their JS and CSS URLs as given, skipping blanks; no output file or
	 * namespace is recorded for them.
	 */
	private final void makeExtImport(IS3ScriptTemplate aTemplate, HashMap<String, String> fStack) {
		String[] fTemp = aTemplate.getExportInfo().getJSUrls();
		if (!ArrayUtils.isBlankArray(fTemp)) {
			for (String fUrlItem : fTemp) {
				if (StringUtils.isBlank(fUrlItem)) {
					continue;
				}
				appendToScriptHashJs(fJSFileHash, fUrlItem);
			}
		}
		fTemp = aTemplate.getExportInfo().getCssUrls();
		if (!ArrayUtils.isBlankArray(fTemp)) {
			for (String fUrlItem : fTemp) {
				if (StringUtils.isBlank(fUrlItem)) {
					continue;
				}
				appendToScriptHashJs(fCssFileHash, fUrlItem);
			}
		}
	}	
	
	private final void makeOutputFileName_ImportComponent(IS3ScriptTemplate aTemplate,
			HashMap<String, String> fStack, boolean aIsNamespace) {
		if (aTemplate == null){
			return;
		}
		if (aTemplate.isExtImport()){
			makeExtImport(aTemplate, fStack);
		}else{
			makeInnerImport(aTemplate, fStack, aIsNamespace);
		}
	}

	
	private void makeCommonImportItem(HashMapList<String, String> aExportFileHashMap,boolean aIsJs,String aKey){
		String ftemp = fCallback.getCommonData(aKey);
		makeImportFiles(aExportFileHashMap, ftemp,aIsJs);		
	}
	
	private final void makeCommonJsImport() {
		makeCommonImportItem(fJSFileHash, true, C_sAttrib_CommonJs);		
	}	
	
	private final void makeCommonCssImport() {
		makeCommonImportItem(fCssFileHash, false, C_sAttrib_CommonCss);		
	}
	
	/**
	 * Adds the common JS and CSS imports, then copies the links to the output lists, with Value1
	 * enabling JS and Value2 CSS. Links are used as keys, so identical links coming from different
	 * files collapse into one entry.
	 */
	private void makeOutputScript(ResultTwoValue<Boolean, Boolean> aTypeInfo) throws IOException {
		makeCommonJsImport();
		makeCommonCssImport();
		if (aTypeInfo.Value1){
			for (String fItem : this.fJSFileHash.keys()){
				if (this.fOutJsList == null){
					continue;
				}
				String fUrl = this.fJSFileHash.get(fItem);
				this.fOutJsList.put(fUrl, fUrl);
			}
		}
		if (aTypeInfo.Value2){
			for (String fItem : this.fCssFileHash.keys()){
				if (this.fOutCssList == null){
					continue;
				}
				String fUrl = this.fCssFileHash.get(fItem);
				this.fOutCssList.put(fUrl, fUrl);				
			}
		}
	}


	public final void exportHead_Inner(NamedList<INameValue> fList,
			ResultTwoValue<Boolean, Boolean> fTypeInfo,
			IS3ScriptPaserCallback aCallback, boolean aIsNamespace) {
		// fRoot is fresh for each call, but fImportHash keeps templates from earlier calls, and
		// makeOutputFileName processes them again.
		HashMap<String, IS3ScriptTemplate> fRoot = new HashMap<String, IS3ScriptTemplate>();
		loadTemplate(fList, fRoot);
		makeOutputFileName(aIsNamespace);
		try {
			makeOutputScript(fTypeInfo);
		} catch (IOException ex) {
			ExceptionUtils.raiseException(ex);
		}
	}

	/**
	 * Queues each non-null template with the namespace flag set, so each template's own file is
	 * linked. When there are no templates, the namespace file is linked directly and only the
	 * common imports are added.
	 */
	public final void exportNamespaceHead(S3NamespaceInfo aNamespaceInfo,
			List<IS3ScriptTemplate> aTemplateList,
			ResultTwoValue<Boolean, Boolean> fTypeInfo,IS3ScriptPaserCallback aCallback) {
		NamedList<INameValue> fList = new NamedList<INameValue>() {
			@Override
			public INameValue newItem() {
				return new NameValue();
			}
		};
		NameValue fCallTemplate;
		for (IS3ScriptTemplate fTemplate : aTemplateList) {
			if (fTemplate == null){
				continue;
			}
			fCallTemplate = new NameValue();
			fCallTemplate.Value1 = fTemplate.getFuncName();
			fCallTemplate.Value2 = fTemplate.getNamespace();
			fList.addItem(fCallTemplate);
		}
		if (fList.getCount() <= 0){
			String fOutPutFileName = aNamespaceInfo.getFileName();	
			fOutPutFileName = addJsHeadPath(fOutPutFileName);	
			appendToScriptHashJs(this.fJSFileHash, fOutPutFileName);
		}
		exportHead_Inner(fList, fTypeInfo, aCallback, true);
	}

	/**
	 * Exports a single template, whose own file is linked only if it has a suffix.
	 */
	public final void exportTemplateHead(String aNamespace, String aFunction,
			ResultTwoValue<Boolean, Boolean> fTypeInfo,IS3ScriptPaserCallback aCallback) {
		NamedList<INameValue> fList = new NamedList<INameValue>() {
			@Override
			public INameValue newItem() {
				return new NameValue();
			}
		};
		NameValue fCallTemplate = new NameValue();
		fCallTemplate.Value1 = aFunction;
		fCallTemplate.Value2 = aNamespace;
		fList.addItem(fCallTemplate);

		exportHead_Inner(fList, fTypeInfo, aCallback, false);
	}

}
