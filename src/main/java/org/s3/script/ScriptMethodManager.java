/*
 * Holds the script sources under a base path and what they are built with: the common data, the
 * templates and the external template package. A .s3js file whose first line is [template] is a
 * template: its [template] segment names funcname, namespace and optionally filename, importmethod,
 * importjs and importcss, and its [script] segment is the s3 script. Publishing turns .s3js files
 * into .js and .s3css into .css; a template without a file of its own goes into its namespace file.
 * The merge list is the common data entry mergefiles: [{"destfile":..,"srcfiles":[..]}].
 */
package org.s3.script;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.brilelia.utils.FileUtils;
import org.brilelia.utils.HashMapList;
import org.brilelia.utils.IniFile;
import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONArray;
import org.brilelia.utils.json.JSONObject;
import org.s3.script.impl.S3CSSPaser;
import org.s3.script.impl.S3IniTagPaser;
import org.s3.script.impl.S3JSPaser;
import org.s3.script.impl.ScriptUtils;

/**
 * Templates are loaded once in the constructor. Publishing and merging later read them from the
 * two maps, and the manager serves each parser as its context through the IS3ScriptParserContext
 * methods.
 */
public class ScriptMethodManager implements IS3ScriptParserContext {

	/**
	 * Gets each template file that fails to load; without a handler the constructor rethrows the
	 * first failure and stops.
	 */
	public interface IOnLoadError {
		public void outException(String aTemplateFileName, String aLastErrorMsg, Exception aEx) throws IOException;
	}

	public static final String C_sSegement_Template = "template";
	public static final String C_sSegement_Script = "script";
	public static final String C_sKey_MergeFiles = "mergefiles";

	public static boolean isHtmlFile(String aFileName) {
		return FileUtils.testExt(aFileName, new String[] { "html", "htm" });
	}

	public static boolean isS3CssFile(String aFileName) {
		return FileUtils.testExt(aFileName, new String[] { "s3css" });
	}

	public static boolean isCssFile(String aFileName) {
		return FileUtils.testExt(aFileName, new String[] { "css" });
	}

	public static boolean isS3JsFile(String aFileName) {
		return FileUtils.testExt(aFileName, new String[] { "s3js" });
	}

	public static boolean isJsFile(String aFileName) {
		return FileUtils.testExt(aFileName, new String[] { "js" });
	}

	private JSONObject fCommonData;
	/** 由公共数据的mergefiles得出,随公共数据更新 **/
	private List<MergeFileItem> fMergeList;
	/**
	 * May be null; it is asked only for call names that are not found among the local templates.
	 */
	private final S3ExtTemplatePackage fExtPackage;
	/**
	 * Keyed by the call name made from funcname and namespace.
	 */
	private final HashMapList<String, S3ScriptTemplate> fTemplates = new HashMapList<String, S3ScriptTemplate>();
	/** 模板文件名到模板 **/
	private final HashMapList<String, S3ScriptTemplate> fTemplateFiles = new HashMapList<String, S3ScriptTemplate>();
	private boolean fMakeBuildVersion = false;
	private String[] fNotScriptList;
	/**
	 * Path prefixes left out by publishToZip only; downdloadSrcToZip ignores them.
	 */
	private String[] fNotExportPaths;
	private String fTestDataPath;

	public ScriptMethodManager(String aBasePath, JSONObject aCommonData, S3ExtTemplatePackage aExtPackage,
			IOnLoadError aOnError) throws IOException {
		setCommonData(aCommonData);
		fExtPackage = aExtPackage;
		// Every file under the base path is listed, but only .s3js files that
		// ScriptUtils.isS3JsTempletFile accepts become templates; other .s3js files are converted
		// as whole files when published.
		for (String fName : listFiles(aBasePath)) {
			String fFileName = StringUtils.getAddPathStr(aBasePath, fName);
			if (!isS3JsFile(fName) || !ScriptUtils.isS3JsTempletFile(fFileName)) {
				continue;
			}
			try {
				// Only the [template] segment is read here; the [script] segment is read again by
				// convertFile at each conversion.
				Properties fpp = readTemplateFile(fFileName).getSegementProperties(C_sSegement_Template);
				S3ScriptTemplate fTemplate = new S3ScriptTemplate();
				fTemplate.setFuncName(fpp.getProperty("funcname"));
				fTemplate.setNamespace(fpp.getProperty("namespace"));
				fTemplate.setFileName(fpp.getProperty("filename"));
				fTemplate.setImportMethod(fpp.getProperty("importmethod"));
				fTemplate.setImportJs(fpp.getProperty("importjs"));
				fTemplate.setImportCss(fpp.getProperty("importcss"));
				// Registered twice: by call name for lookups and by relative file name for
				// publishing.
				fTemplates.put(StringUtils.getCallMethodName(fTemplate.getFuncName(), fTemplate.getNamespace()),
						fTemplate);
				fTemplateFiles.put(fName, fTemplate);
			} catch (Exception ex) {
				if (aOnError == null) {
					throw ex;
				}
				// With a handler the failure is reported and the loop goes on with the next file.
				aOnError.outException(fFileName, ex.getMessage(), ex);
			}
		}
	}

	private static IniFile readTemplateFile(String aFileName) throws IOException {
		IniFile result = new IniFile();
		result.loadFromFile(new File(aFileName), StringConvertUtils.getBytesCharset());
		return result;
	}

	/** 路径下的全部文件,相对路径以/分隔;没有路径时为空 **/
	private static List<String> listFiles(final String aPath) throws IOException {
		final List<String> result = new ArrayList<String>();
		if (aPath == null) {
			return result;
		}
		// Length of the absolute base path plus its separator, so for base /data/s3 the file
		// /data/s3/view/a.s3js yields view/a.s3js.
		final int fStart = new File(aPath).getAbsolutePath().length() + 1;
		FileUtils.enumPathFiles(aPath, true, false, new FileUtils.IEnumFileAction() {
			@Override
			public boolean onEnumFile(File aFile) {
				// Backslashes become / so that names match on every platform and in zip entries.
				result.add(aFile.getAbsolutePath().substring(fStart).replace('\\', '/'));
				return true;
			}
		});
		return result;
	}

	@Override
	public IS3ScriptTemplate findTemplate(String aFuncName, String aNamespace) {
		return findTemplateByCallName(StringUtils.getCallMethodName(aFuncName, aNamespace));
	}

	@Override
	public IS3ScriptTemplate findTemplateByCallName(String aCallName) {
		// Local templates take precedence over the external package for the same call name.
		IS3ScriptTemplate result = fTemplates.get(aCallName);
		if (result == null && fExtPackage != null) {
			result = fExtPackage.findTemplateByCallName(aCallName);
		}
		return result;
	}

	@Override
	public String getNamespaceFileName(String aNamespace) {
		// For example namespace ui gives ui.js, the file that templates without a file of their
		// own are exported into.
		return aNamespace + ".js";
	}

	@Override
	public JSONObject getCommonData() {
		return fCommonData;
	}

	@Override
	public void setCommonData(JSONObject aCommonData) {
		fCommonData = aCommonData;
		// The merge list is rebuilt on every change of common data; null common data gives an
		// empty list.
		fMergeList = readMergeList(aCommonData);
	}

	@Override
	public boolean isSecurityMode() {
		return false;
	}

	@Override
	public S3ScriptPathPrefix getPathPrefix() {
		return null;
	}

	@Override
	public boolean isMakeBuildVersion() {
		return fMakeBuildVersion;
	}

	public void setMakeBuildVersion(boolean aMakeBuildVersion) {
		fMakeBuildVersion = aMakeBuildVersion;
	}

	@Override
	public String[] getNotScriptList() {
		return fNotScriptList;
	}

	public void setNotScriptList(String[] aNotScriptList) {
		fNotScriptList = aNotScriptList;
	}

	@Override
	public boolean useCacheWeInstance() {
		return true;
	}

	public String[] getNotExportPaths() {
		return fNotExportPaths;
	}

	public void setNotExportPaths(String[] aNotExportPaths) {
		fNotExportPaths = aNotExportPaths;
	}

	public String getTestDataPath() {
		return fTestDataPath;
	}

	public void setTestDataPath(String aTestDataPath) {
		fTestDataPath = aTestDataPath;
	}

	/** 转换一个源文件,.s3js输出JS,.s3css输出CSS,其他文件原样输出 **/
	private String convertFile(String aBasePath, String aName) throws IOException {
		String fFileName = StringUtils.getAddPathStr(aBasePath, aName);
		// Template files contribute only their [script] segment; any other file is read whole.
		S3ScriptTemplate fTemplate = fTemplateFiles.get(aName);
		String fText = fTemplate != null ? readTemplateFile(fFileName).getSegementText(C_sSegement_Script)
				: StringUtils.readFileString(fFileName, StringConvertUtils.getBytesCharset());
		StringWriter result = new StringWriter();
		Reader fReader = new StringReader(fText);
		// A new parser is made for each file, with the current common data and build flag and with
		// this manager as its context.
		if (isS3JsFile(aName)) {
			S3JSPaser fPaser = new S3JSPaser(fCommonData, fMakeBuildVersion);
			fPaser.setParseFileName(aName);
			fPaser.doConvertJs(fReader, result, this);
		} else if (isS3CssFile(aName)) {
			S3CSSPaser fPaser = new S3CSSPaser(fCommonData, fMakeBuildVersion);
			fPaser.setParseFileName(aName);
			fPaser.doConvertCss(fReader, result, this);
		} else {
			// Files of other types come back unchanged and are not passed through a parser.
			return fText;
		}
		return result.toString();
	}

	/** 没有给出名单时全部选中 **/
	private static boolean isSelected(String[] aNames, String aName) {
		// A null list selects every name, but an empty array selects none.
		return aNames == null || Arrays.asList(aNames).contains(aName);
	}

	private boolean isExport(String aName, String[] aFileNames) {
		if (!isSelected(aFileNames, aName)) {
			return false;
		}
		ArrayList<String> fPaths = new ArrayList<String>();
		if (fNotExportPaths != null) {
			fPaths.addAll(Arrays.asList(fNotExportPaths));
		}
		// The test data path is left out of publishing in the same way as the configured paths.
		if (StringUtils.isNoBlank(fTestDataPath)) {
			fPaths.add(fTestDataPath);
		}
		for (String fPath : fPaths) {
			fPath = StringUtils.str2FileName(fPath);
			// Appending / to both sides keeps the match on whole path parts: a path dir leaves out
			// dir and dir/a.js, but not dirx/a.js.
			if (StringUtils.isNoBlank(fPath) && (aName + "/").startsWith(StringUtils.getPathStr(fPath) + "/")) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 发布:输出转换后的文件到ZIP,aFileNames为空时发布全部文件
	 */
	public void publishToZip(String aBasePath, String[] aFileNames, OutputStream aOut) throws IOException {
		// Output text per target name; sources sharing one target, such as templates of one
		// namespace, are joined with \r\n in listing order.
		HashMapList<String, String> fOut = new HashMapList<String, String>();
		for (String fName : listFiles(aBasePath)) {
			if (!isExport(fName, aFileNames)) {
				continue;
			}
			String fText = convertFile(aBasePath, fName);
			String fOutName = fName;
			S3ScriptTemplate fTemplate = fTemplateFiles.get(fName);
			if (fTemplate != null) {
				// A template of namespace ui with no file of its own goes to ui.js, and one with
				// filename view/a.js goes to view/a.js.
				fOutName = fTemplate.getExportFileName(this);
			} else if (isS3JsFile(fName)) {
				// Other .s3js files keep their path but take the js extension, so view/b.s3js
				// becomes view/b.js.
				fOutName = StringUtils.changeExt(fName, "js");
			} else if (isS3CssFile(fName)) {
				fOutName = StringUtils.changeExt(fName, "css");
			}
			String fBefore = fOut.get(fOutName);
			fOut.put(fOutName, fBefore == null ? fText : fBefore + "\r\n" + fText);
		}
		// Entries are written only after every file is converted, so a conversion error throws
		// before anything reaches aOut.
		ZipOutputStream fZip = new ZipOutputStream(aOut);
		for (String fName : fOut.keys()) {
			fZip.putNextEntry(new ZipEntry(fName));
			fZip.write(StringConvertUtils.javaString2Bytes(fOut.get(fName)));
			fZip.closeEntry();
		}
		// finish ends the zip without closing aOut, which stays with the caller.
		fZip.finish();
	}

	/**
	 * 下载源代码:原样输出全部文件到ZIP
	 */
	public void downdloadSrcToZip(String aBasePath, String[] aFileNames, OutputStream aOut) throws IOException {
		// Files are copied as bytes with no conversion, and the not-export and test data paths are
		// not applied.
		ZipOutputStream fZip = new ZipOutputStream(aOut);
		for (String fName : listFiles(aBasePath)) {
			if (!isSelected(aFileNames, fName)) {
				continue;
			}
			fZip.putNextEntry(new ZipEntry(fName));
			fZip.write(Files.readAllBytes(new File(StringUtils.getAddPathStr(aBasePath, fName)).toPath()));
			fZip.closeEntry();
		}
		fZip.finish();
	}

	/**
	 * 发布模块头:每个命名空间需要引入的JS和CSS文件,写为JSON {namespace:{js:[],css:[]}}
	 */
	public void publishModuleHead(String aBasePath, String[] aNamespaces, String aOutFileName) throws IOException {
		// The parser runs one empty conversion with this manager as context before it is used as
		// the callback for MakeScriptInfo.
		S3IniTagPaser fCallback = new S3IniTagPaser(fCommonData, fMakeBuildVersion);
		fCallback.setParseFileName("");
		fCallback.doConvertTag(new StringReader(""), new StringWriter(), this);
		HashMapList<String, List<IS3ScriptTemplate>> fNamespaces = new HashMapList<String, List<IS3ScriptTemplate>>();
		// Only local templates are grouped by namespace; templates of the external package are not
		// listed.
		for (S3ScriptTemplate fTemplate : fTemplates.values()) {
			if (!isSelected(aNamespaces, fTemplate.getNamespace())) {
				continue;
			}
			if (!fNamespaces.containsKey(fTemplate.getNamespace())) {
				fNamespaces.put(fTemplate.getNamespace(), new ArrayList<IS3ScriptTemplate>());
			}
			fNamespaces.get(fTemplate.getNamespace()).add(fTemplate);
		}
		JSONObject result = new JSONObject();
		for (String fNamespace : fNamespaces.keys()) {
			S3NamespaceInfo fInfo = new S3NamespaceInfo();
			fInfo.setName(fNamespace);
			fInfo.setFileName(getNamespaceFileName(fNamespace));
			MakeScriptInfo fMake = new MakeScriptInfo(fCallback);
			// Fresh lists are made for each namespace, and their keys become the js and css arrays
			// written for it.
			fMake.fOutJsList = new HashMapList<String, String>();
			fMake.fOutCssList = new HashMapList<String, String>();
			fMake.exportNamespaceHead(fInfo, fNamespaces.get(fNamespace),
					new ResultTwoValue<Boolean, Boolean>(true, true), fCallback);
			JSONObject fItem = new JSONObject();
			fItem.put("js", new ArrayList<String>(fMake.fOutJsList.keys()));
			fItem.put("css", new ArrayList<String>(fMake.fOutCssList.keys()));
			result.put(fNamespace, fItem);
		}
		JSONUtils.saveJSonFile(aOutFileName, result, StringConvertUtils.getBytesCharset());
	}

	private static List<MergeFileItem> readMergeList(JSONObject aCommonData) {
		List<MergeFileItem> result = new ArrayList<MergeFileItem>();
		// Missing common data or a missing mergefiles entry gives an empty list.
		JSONArray fArray = aCommonData == null ? null : aCommonData.getJSONArray(C_sKey_MergeFiles);
		for (int i = 0; fArray != null && i < fArray.size(); i++) {
			MergeFileItem fItem = new MergeFileItem();
			fItem.setDestFile(fArray.getJSONObject(i).getString("destfile"));
			fItem.setSrcFiles(JSONUtils.getStringArray(fArray.getJSONObject(i), "srcfiles"));
			// Items that fail check are dropped.
			if (fItem.check()) {
				result.add(fItem);
			}
		}
		return result;
	}

	/** 是否为合并文件的输入文件 **/
	public boolean isMergeFile_In(String aFileName) {
		for (MergeFileItem fItem : fMergeList) {
			// A match needs the exact relative name as written in srcfiles.
			if (Arrays.asList(fItem.getSrcFiles()).contains(aFileName)) {
				return true;
			}
		}
		return false;
	}

	/** 是否为合并输出的文件 **/
	public boolean isMergeFile_Out(String aFileName) {
		for (MergeFileItem fItem : fMergeList) {
			if (fItem.getDestFile().equals(aFileName)) {
				return true;
			}
		}
		return false;
	}

	/** 输出合并文件:各输入文件转换后依次输出 **/
	public void doMergeFile(String aBasePath, String aFileName, Writer aWriter) throws IOException {
		// Every item with this destination is written. Each source goes through convertFile and is
		// followed by \r\n, and an unknown name writes nothing.
		for (MergeFileItem fItem : fMergeList) {
			if (!fItem.getDestFile().equals(aFileName)) {
				continue;
			}
			for (String fSrc : fItem.getSrcFiles()) {
				aWriter.write(convertFile(aBasePath, fSrc));
				aWriter.write("\r\n");
			}
		}
	}
}
