/*
 * A command-line tool that merges values across a set of JSON files and writes each merged result
 * to a copy with a new extension. `main` calls `initParam`, then `readConfig`, then `doMerge`, in
 * that order, because each step reads the fields the step before it set. `readConfig` loads an INI
 * file with a required head segment, a required jsonfile segment and an optional exportdata
 * segment. `readJSonFile` collects the configured files from directories under the base path.
 * `calcMargeValues` gathers values from every file that has a module name into one shared map, and
 * `setMargeValues` writes that map into each such file, minus the keys the file itself produced.
 */
package org.s3.script.web;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.s3.script.impl.ScriptUtils;
import org.brilelia.utils.ArrayUtils;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.FileUtils;
import org.brilelia.utils.HashMapList;
import org.brilelia.utils.IConst;
import org.brilelia.utils.INameValue;
import org.brilelia.utils.IniFile;
import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.NamedList;
import org.brilelia.utils.NotFoundObj;
import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSON;
import org.brilelia.utils.json.JSONObject;

public class S3ScriptMergeJSonCmd
{
	/**
	 * Command-line key whose value is the path of the INI config file; it is the only key `main`
	 * extracts.
	 */
	private final static String C_sParam_ConfigFile = "-configfile";
	
	public static final String C_sSegement_Head="head";
	public static final String C_sSegement_Jsonfile="jsonfile";
	/**
	 * Each entry's name has the form module:sourcepath and its value is a destination path;
	 * `initExportList` parses them.
	 */
	public static final String C_sSegement_Exportdata="exportdata";/* 把一个文件里面的数据输出到另外一个文件*/
	
	public static final String C_sValue_BasePath="basepath";
	public static final String C_sValue_ModuleName="modulename";
	public static final String C_sValue_SrcName="srcname";
	public static final String C_sValue_OutExt="outext";
	public static final String C_sValue_JsonFile="jsonfile";
	public static final String C_sValue_BuildVersion="buildversion";/*是否合并版本号*/
	public static final String C_sValue_BuildSameVersion="buildsameversion";/*是否生成一致的版本号*/
	
	/**
	 * Keys handed to `StringUtils.getAppParam` in `main`.
	 */
	private static String[] C_sParamArray = new String[]
	{
		C_sParam_ConfigFile,
	};

	private static String C_sCharset_Default = "UTF-8";

	private String fConfigFileName;
	private String fBasePath;
	private String fModuleName;
	private String[] fSrcName;
	private String fOutExt;
	private String[] fJsonFile;
	/**
	 * Stays null when the exportdata segment is missing, and `calcExportData` checks for that.
	 */
	private prvItemExport[] fExportList;
	private boolean fBuildVersion;
	private boolean fBuildSameVersion;
	
	public boolean isBuildVersion()
	{
		return fBuildVersion;
	}

	public void setBuildVersion(boolean aBuildVersion)
	{
		this.fBuildVersion = aBuildVersion;
	}
	
	public boolean isBuildSameVersion()
	{
		return fBuildSameVersion;
	}

	public void setBuildSameVersion(boolean aBuildSameVersion)
	{
		this.fBuildSameVersion = aBuildSameVersion;
	}
	
	
	public String getBasePath()
	{
		return fBasePath;
	}

	public void setBasePath(String aBasePath)
	{
		this.fBasePath = aBasePath;
	}

	public String getModuleName()
	{
		return fModuleName;
	}

	public void setModuleName(String aModuleName)
	{
		this.fModuleName = aModuleName;
	}

	public String[] getSrcName()
	{
		return fSrcName;
	}

	public void setSrcName(String[] aSrcName)
	{
		this.fSrcName = aSrcName;
	}

	public String[] getJsonFile()
	{
		return fJsonFile;
	}

	public void setJsonFile(String[] aJsonFile)
	{
		this.fJsonFile = aJsonFile;
	}

	/**
	 * Must run before `readConfig`, which asserts that the config file name is not blank.
	 */
	public void initParam(HashMap<String, String> aParamMap)
	{
		fConfigFileName = aParamMap.get(C_sParam_ConfigFile);
		System.out.printf("configfile=%s\r\n", fConfigFileName);
	}

	/*
	 * <param name="fFile">文件名</param>
	 * <param name="fJSon">内容</param>
	 * <param name="fModuleName">模块名称</param>
	 * <param name="fSrcname">源名称，如cfg.folders</param>
	 */
	private class prvItemData
	{
		File fFile;
		JSONObject fJSon;
		String fModuleName;
		/**
		 * Sized in `readJSonFile` to match `fSrcName`, but filled only by `calcSrcNameItem`, so it
		 * holds nulls for items skipped for lacking a module name.
		 */
		String[] fSrcname;
	}

	/*
	 * <param name="fModuleName">模块名称</param>
	 * <param name="fSrcJSonPath">源名称，如cfg.folders</param>
	 * <param name="fDestJSonPath">目标名称，如cfg.folders</param>
	 */
	private class prvItemExport
	{
		String fModuleName;
		String fSrcJSonPath;
		String fDestJSonPath;
	}

	/**
	 * Blank pieces are removed here, and `readConfig` asserts the cleaned array is not blank only
	 * after every segment has been read.
	 */
	private void initSrcName(Properties aFpp) throws Exception
	{
		String[] ftemp = StringUtils.splitToArray(aFpp.getProperty(C_sValue_SrcName), ";", true);
		fSrcName = StringUtils.clearBlankArray(ftemp);
	}

	/**
	 * For example, an entry named home:cfg.title with value cfg.hometitle becomes module home,
	 * source path cfg.title and destination cfg.hometitle. An entry whose name has no ':' is
	 * reported and dropped.
	 */
	private void initExportList(NamedList<INameValue> aList) throws Exception
	{
		if (aList == null)
		{
			return;
		}
		List<prvItemExport> fList = new ArrayList<>();
		ResultTwoValue<String, String> ftemp = new ResultTwoValue<>();
		for (INameValue fItem : aList)
		{
			if (fItem == null)
			{
				continue;
			}
			// The one holder is reused across entries, so it is cleared before each split.
			ftemp.clear();
			if (StringUtils.splitValue(fItem.getItemName(), ":", ftemp))
			{
				prvItemExport fExport = new prvItemExport();
				fExport.fModuleName = ftemp.Value1;
				fExport.fSrcJSonPath = ftemp.Value2;
				fExport.fDestJSonPath = fItem.getItemValue();
				System.out.printf("exprot data module=%s srcpath=%s destpath=%s\r\n", fExport.fModuleName,
						fExport.fSrcJSonPath, fExport.fDestJSonPath);
				fList.add(fExport);
			} else
			{
				System.out.printf("parse %s error,%s not found '%s'\r\n", C_sSegement_Exportdata, fItem.getItemName(),
						":");
			}
		}
		// When every entry is dropped, the result is an empty array rather than null.
		fExportList = new prvItemExport[fList.size()];
		fExportList = fList.toArray(fExportList);
	}

	/**
	 * Fails on a blank config name, a missing file or a missing head segment. Required head and
	 * jsonfile values are asserted only after exportdata is parsed.
	 */
	public void readConfig() throws Exception
	{
		ExceptionUtils.assertBlank(fConfigFileName, C_sParam_ConfigFile);
		File fConfigFile = new File(fConfigFileName);
		ExceptionUtils.assertFormat(fConfigFile.exists(), "configfile is not found,'%s'", fConfigFile.getPath());

		IniFile fIniFile = new IniFile();
		fIniFile.loadFromFile(fConfigFile, C_sCharset_Default);
		Properties fpp = fIniFile.getSegementProperties(C_sSegement_Head);
		ExceptionUtils.assertFormat(fpp != null, "configfile is not found segement [%s]", C_sSegement_Head);
		fBasePath = fpp.getProperty(C_sValue_BasePath);
		fModuleName = fpp.getProperty(C_sValue_ModuleName);
		initSrcName(fpp);
		fOutExt = fpp.getProperty(C_sValue_OutExt);
		String ftemp=fpp.getProperty(C_sValue_BuildVersion);
		fBuildVersion = StringUtils.Str2bool(ftemp);
		ftemp=fpp.getProperty(C_sValue_BuildSameVersion);
		fBuildSameVersion = StringUtils.Str2bool(ftemp);
		
		fJsonFile = fIniFile.getSegementArray(C_sSegement_Jsonfile);
		initExportList(fIniFile.getSegementList(C_sSegement_Exportdata));

		ExceptionUtils.assertBlank(fBasePath, C_sValue_BasePath);
		ExceptionUtils.assertBlank(fModuleName, C_sValue_ModuleName);
		ExceptionUtils.assertFormat(!ArrayUtils.isBlankArray(fSrcName), "%s is null", C_sValue_SrcName);
		ExceptionUtils.assertBlank(fOutExt, C_sValue_OutExt);
		ExceptionUtils.assertFormat(ArrayUtils.isNoBlankArray(fJsonFile), "%s is null", C_sValue_JsonFile);
	}

	private List<prvItemData> readJSonFile() throws IOException
	{
		final File fBasePathDir = new File(fBasePath);
		final List<prvItemData> fList = new ArrayList<>();
		// Gathers one `prvItemData` for each configured JSON file that exists and parses, in
		// enumeration order.
		FileUtils.enumPathFiles(fBasePath, false, true, new FileUtils.IEnumFileAction()
		{
			@Override
			public boolean onEnumFile(File aFile) throws IOException
			{
				if (!aFile.isDirectory())
				{
					return true;
				}

				// The file is looked up directly under the base path by the entry's name, so the
				// lookup does not use the entry's own parent path.
				File fSubDir = new File(fBasePathDir, aFile.getName());

				for (String fJSonFileName : fJsonFile)
				{
					if (StringUtils.isBlank(fJSonFileName))
					{
						continue;
					}
					File fJSonFile = new File(fSubDir, fJSonFileName);
					if (!fJSonFile.exists())
					{
						continue;
					}
					JSONObject fJSonObj;
					// A file that fails to parse is logged and skipped, and the remaining files
					// are still read.
					try
					{
						fJSonObj = JSONUtils.parseJSonFile(fJSonFile, C_sCharset_Default);
					} catch (Exception ex)
					{
						System.out.printf("parse json error file=%s,message=%s\r\n", fJSonFile.getName(),ex.getMessage());
						continue;
					}
					prvItemData fItem = new prvItemData();
					fItem.fFile = fJSonFile;
					fItem.fJSon = fJSonObj;
					// When the module-name path is absent, `fModuleName` stays null, and both the
					// calc and set phases skip the item.
					Object fObj = JSONUtils.getJSonValueByPath(fJSonObj, fModuleName);
					if (!NotFoundObj.isNotFoundObj(fObj))
					{
						fItem.fModuleName = (String) fObj;
					}
					fItem.fSrcname = new String[fSrcName.length];
					fList.add(fItem);
				}
				return true;
			}
		});
		return fList;
	}

	/**
	 * The key is the trimmed prefix at `aIndex`, then '.', then the module name. `isCurrentModule`
	 * rebuilds these same keys, so the two must stay in step.
	 */
	private String makeSrcName(String aModuleName, int aIndex)
	{
		String result = StringUtils.deleteEnd(fSrcName[aIndex], ".");
		result = result + "." + aModuleName;
		return result;
	}

	/**
	 * Builds each full source key for the item, evaluates it against the item's JSON through
	 * `ScriptUtils`, and puts the non-blank results into the shared map under that key, passing
	 * `fBuildVersion` through.
	 */
	private void calcSrcNameItem(prvItemData aItem, HashMap<String, String> aStack,
			HashMapList<String, Object> aHashMap)
	{
		for (int i = 0; i < fSrcName.length; i++)
		{
			aItem.fSrcname[i] = makeSrcName(aItem.fModuleName, i);
			String fJSonValue = ScriptUtils.getCommonData_InnerNoWebCanche(aItem.fJSon, aItem.fSrcname[i],aStack, IConst.C_aString_Zero,fBuildVersion);
			if (StringUtils.isNoBlank(fJSonValue))
			{
				aHashMap.put(aItem.fSrcname[i], fJSonValue);
				System.out.printf("%s=%s\r\n", aItem.fSrcname[i], fJSonValue);
			} else
			{
				System.out.printf("%s skip blank string \r\n", aItem.fSrcname[i]);
			}
		}
	}

	/**
	 * Only export entries whose module equals the item's module are evaluated. The value is looked
	 * up from the item's own JSON and stored under the destination path.
	 */
	private void calcExportData(prvItemData aItem, HashMap<String, String> aStack,
			HashMapList<String, Object> aHashMap)
	{
		// the exportdata segment is optional
		if (fExportList == null)
		{
			return;
		}
		for (prvItemExport fItem : fExportList)
		{
			if (!StringUtils.sameString(fItem.fModuleName, aItem.fModuleName))
			{
				continue;
			}
			Object fValue = ScriptUtils.getCommonData_InnerNoWebCanche_Obj(aItem.fJSon, fItem.fSrcJSonPath, aStack,
					IConst.C_aString_Zero,fBuildVersion);
			String fJSonValue;
			// The string form is used only for the blank check and the log; the map receives the
			// original object.
			if (fValue instanceof JSON)
			{
				fJSonValue = ((JSON) fValue).toJSONString();
			} else
			{
				fJSonValue = fValue.toString();
			}
			if (StringUtils.isNoBlank(fJSonValue))
			{
				aHashMap.put(fItem.fDestJSonPath, fValue);
				System.out.printf("set export %s=%s\r\n", fItem.fDestJSonPath, fJSonValue);
			}
		}
	}

	private HashMapList<String, Object> calcMargeValues(List<prvItemData> aList)
	{
		HashMapList<String, Object> result = new HashMapList<>();
		// `fStack` is one scratch map reused for every item and cleared before each one.
		HashMap<String, String> fStack = new HashMap<>();
		System.out.println("calc export path");
		for (prvItemData fItem : aList)
		{
			if (StringUtils.isBlank(fItem.fModuleName))
			{
				continue;
			}
			fStack.clear();
			// The cache for the item's JSON is cleared before and after evaluation, so each item
			// starts and ends without cached common data.
			ScriptUtils.clearCommonDataCanche(fItem.fJSon);
			calcSrcNameItem(fItem, fStack, result);
			calcExportData(fItem, fStack, result);
			
			ScriptUtils.clearCommonDataCanche(fItem.fJSon);
		}
		
		// When both flags are set, a single build version is computed once. It is stored under
		// buildversion and, converted by `toBuildVersion`, under buildversion_and, so every output
		// file gets the same pair.
		if(fBuildVersion&&fBuildSameVersion)
		{
			String ftemp=ScriptUtils.getBuildVersion(false);
			result.put(C_sValue_BuildVersion, ftemp);
			
			ftemp=ScriptUtils.toBuildVersion(ftemp, true);
			result.put(C_sValue_BuildVersion+"_and", ftemp);
			System.out.printf("use %s=%s\r\n", C_sValue_BuildVersion,ftemp);
		}
		
		System.out.println();
		return result;
	}

	/**
	 * Returns true when the key is one of the item's own source keys. `putValues` uses this so a
	 * file does not receive the values it produced itself.
	 */
	private boolean isCurrentModule(prvItemData aItem, String aKey)
	{
		for (int i = 0; i < aItem.fSrcname.length; i++)
		{
			String fCurrentModule = makeSrcName(aItem.fModuleName, i);
			if (StringUtils.sameString(aKey, fCurrentModule))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Writes every other shared key into the item's JSON by path, then saves to the file path with
	 * its extension changed to the configured outext.
	 */
	private void putValues(HashMapList<String, Object> aValueList, prvItemData aItem) throws IOException
	{
		for (String fKey : aValueList.keys())
		{
			if (isCurrentModule(aItem, fKey))
			{
				continue;
			}
			JSONUtils.setJSonValueByPath(aItem.fJSon, fKey, aValueList.get(fKey));
		}
		String fSaveName = StringUtils.changeExt(aItem.fFile.getPath(), fOutExt);
		JSONUtils.saveJSonFile(fSaveName, aItem.fJSon, C_sCharset_Default);
		System.out.printf("save file %s\r\n", fSaveName);
	}

	/**
	 * Items without a module name are skipped here, just as in `calcMargeValues`.
	 */
	private void setMargeValues(List<prvItemData> aList, HashMapList<String, Object> aValueList) throws IOException
	{
		for (prvItemData fItem : aList)
		{
			if (StringUtils.isBlank(fItem.fModuleName))
			{
				continue;
			}
			putValues(aValueList, fItem);
		}
	}

	/**
	 * All values are computed before any file is written, so each output sees the values
	 * contributed by every other file.
	 */
	public void doMerge() throws IOException
	{
		List<prvItemData> fList = readJSonFile();
		HashMapList<String, Object> fValueList = calcMargeValues(fList);
		setMargeValues(fList, fValueList);
	}

	/**
	 * Any exception from the three steps is printed and not rethrown.
	 */
	public static void main(String[] args)
	{

		HashMap<String, String> fParamMap = StringUtils.getAppParam(args, C_sParamArray);
		S3ScriptMergeJSonCmd fCmd = new S3ScriptMergeJSonCmd();
		try
		{
			fCmd.initParam(fParamMap);
			fCmd.readConfig();
			fCmd.doMerge();
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

}
