/*
 * A command-line publisher that reads flag/value arguments and configures the shared `WebInstance`
 * and its `ScriptMethodManager`. It then writes either a module-header export or a zip archive to
 * the output file. `doMain` fixes the order: parse the arguments, initialize `WebInstance`, print
 * the settings, validate the required values, then publish. Printing reads some settings back from
 * the manager, so it must follow `init`. Failures inside `init` are printed rather than thrown, so
 * validation and publishing are still attempted afterwards.
 */
package org.s3.script.web;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;

import org.s3.script.ScriptMethodManager;
import org.s3.script.impl.ScriptUtils;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;

/*
 * 生成Zip工具类
 */
public class S3ScriptPublishCmd
{

	/**
	 * Each flag is matched against an argument by `getParamState` using `StringUtils.sameText`.
	 */
	public final static String C_sValueName_Rootpath = "-sourcepath";/* 发布者的本地路径*/
	public final static String C_sValueName_BuildVersion = "-buildversion";/* 是否生成版本号*/
	public final static String C_sValueName_OutFile = "-outfile";/* zip文件名*/
	public final static String C_sValueName_TestDataPath = "-testdatapath";/* 默认json文件路径*/
	public final static String C_sValueName_NoExportPaths = "-noexportpaths";/* 不导出的文件路径*/
	public final static String C_sValueName_CommonData = "-commondata";/* 公共数据*/
	public final static String C_sValueName_NotScriptList = "-notscriptlist";/* 不作为脚本的列表*/
	public final static String C_sValueName_ExportMoudleHead = "-exportmoudlehead";/* 只发布模块头*/
	public final static String C_sValueName_ExtPackagePath = "-extpackagepath";/* 扩展包路径*/

	/**
	 * Parser states: each one means the next non-blank argument is the value for that flag, and -1
	 * means a flag is expected.
	 */
	public static final int C_iValueName_SourcePath = 0;
	public static final int C_iValueName_OutFile = 1;
	public static final int C_iValueName_TestDataPath = 2;
	public static final int C_iValueName_NoExportPaths = 3;
	public static final int C_iValueName_CommonData = 4;
	public static final int C_iValueName_BuildVersion = 5;
	public static final int C_iValueName_NotScriptList = 6;
	public static final int C_iValueName_ExportMoudleHead = 7;
	public static final int C_iValueName_ExtPackagePath = 8;

	/**
	 * Maps a flag to its state code, for example -outfile to 1; any other text gives -1.
	 */
	public final int getParamState(String aParam)
	{
		if (StringUtils.sameText(aParam, C_sValueName_Rootpath))
		{
			return C_iValueName_SourcePath;
		} else if (StringUtils.sameText(aParam, C_sValueName_OutFile))
		{
			return C_iValueName_OutFile;
		} else if (StringUtils.sameText(aParam, C_sValueName_TestDataPath))
		{
			return C_iValueName_TestDataPath;
		} else if (StringUtils.sameText(aParam, C_sValueName_NoExportPaths))
		{
			return C_iValueName_NoExportPaths;
		} else if (StringUtils.sameText(aParam, C_sValueName_CommonData))
		{
			return C_iValueName_CommonData;
		} else if (StringUtils.sameText(aParam, C_sValueName_BuildVersion))
		{
			return C_iValueName_BuildVersion;
		} else if (StringUtils.sameText(aParam, C_sValueName_NotScriptList))
		{
			return C_iValueName_NotScriptList;
		} else if (StringUtils.sameText(aParam, C_sValueName_ExportMoudleHead))
		{
			return C_iValueName_ExportMoudleHead;
		} else if (StringUtils.sameText(aParam, C_sValueName_ExtPackagePath))
		{
			return C_iValueName_ExtPackagePath;
		} else
		{
			return -1;
		}
	}

	/**
	 * Settings stay raw strings, except `fExportMoudleHead`, which is parsed on read; the
	 * buildversion string is converted later in `init`.
	 */
	private class runParam
	{
		String fPath;
		String fOutFile;
		String fTestDataPath;
		String fNoExportPaths;
		String fCommonData;
		String fNotScriptList;
		String fBuildVersion;
		boolean fExportMoudleHead;

		String fExtPackagePath;
	}

	/**
	 * A two-state scan: a flag sets the state, the next non-blank argument is stored as its value,
	 * and the state returns to -1. For example, -sourcepath /src -outfile a.zip gives path /src
	 * and outfile a.zip. Unknown text in state -1 is ignored, and a trailing flag with no value
	 * sets nothing.
	 */
	private runParam initParam(String[] args)
	{
		runParam result = new runParam();
		int fState = -1;
		for (String fItem : args)
		{
			// Blank arguments are skipped before the switch, so they never count as a flag's
			// value.
			if (StringUtils.isBlank(fItem))
			{
				continue;
			}
			switch (fState)
			{
			case C_iValueName_SourcePath:
				result.fPath = fItem;
				fState = -1;
				break;
			case C_iValueName_OutFile:
				result.fOutFile = fItem;
				fState = -1;
				break;
			case C_iValueName_TestDataPath:
				result.fTestDataPath = fItem;
				fState = -1;
				break;
			case C_iValueName_NoExportPaths:
				result.fNoExportPaths = fItem;
				fState = -1;
				break;
			case C_iValueName_CommonData:
				result.fCommonData = fItem;
				fState = -1;
				break;
			case C_iValueName_BuildVersion:
				result.fBuildVersion = fItem;
				fState = -1;
				break;
			case C_iValueName_NotScriptList:
				result.fNotScriptList = fItem;
				fState = -1;
				break;
			case C_iValueName_ExportMoudleHead:
				// Only the text true, ignoring case, gives true.
				result.fExportMoudleHead = Boolean.parseBoolean(fItem);
				fState = -1;
				break;
			case C_iValueName_ExtPackagePath:
				result.fExtPackagePath = fItem;
				fState = -1;
				break;
			default:
				fState = getParamState(fItem);
			}

		}
		return result;
	}

	/**
	 * Only the source path and the output file are required.
	 */
	private void checkParam(runParam aParam)
	{
		ExceptionUtils.checkBlankStr(aParam.fPath, C_sValueName_Rootpath);
		ExceptionUtils.checkBlankStr(aParam.fOutFile, C_sValueName_OutFile);
	}

	/**
	 * The test-data path and the no-export paths are read back from the manager rather than from
	 * the arguments, so the output shows what `init` applied.
	 */
	private static void printRunParam(runParam aParams)
	{
		System.out.printf("\r\n-sourcepath=%s\r\n", aParams.fPath);
		System.out.printf("-testdatapath=%s\r\n",
				WebInstance.ScriptMethodManagerInstance().getTestDataPath());
		System.out.printf("-noexportpaths=%s\r\n", StringUtils.arrayToStr(
				WebInstance.ScriptMethodManagerInstance().getNotExportPaths()));
		System.out.printf("-outfile=%s\r\n", aParams.fOutFile);
		System.out.printf("-commondata=%s\r\n", aParams.fCommonData);
		System.out.printf("-buildversion=%s\r\n", aParams.fBuildVersion);
		System.out.printf("-exportmoudlehead=%s\r\n", Boolean.toString(aParams.fExportMoudleHead));

		// Prints an empty string when the manager holds no common data.
		String fData = "";
		if (WebInstance.ScriptMethodManagerInstance().getCommonData() != null)
		{
			fData = WebInstance.ScriptMethodManagerInstance().getCommonData().toJSONString();
		}
		System.out.printf("commondata json=%s\r\n", fData);
	}

	public static void main(String[] args) throws Exception
	{
		doMain(args);
	}

	public static void doMain(String[] args) throws Exception
	{
		S3ScriptPublishCmd fCmd = new S3ScriptPublishCmd();
		runParam fParams = fCmd.initParam(args);
		// Split on ';' without trimming; the value stays null when the flag is blank or absent.
		String[] fNoExportPaths = null;
		if (StringUtils.isNoBlank(fParams.fNoExportPaths))
		{
			fNoExportPaths = fParams.fNoExportPaths.split(";");
		}
		fCmd.init(fParams, fNoExportPaths);

		printRunParam(fParams);
		fCmd.checkParam(fParams);
		File fFile = new File(fParams.fOutFile);

		if (fParams.fExportMoudleHead)
		{
			fCmd.doExportMoudleHead(fFile);
		} else
		{
			fCmd.doPublish(fFile);
		}
		System.out.println("finished!");

	}

	private void doExportMoudleHead(File aFile) throws Exception
	{
		File fParent = aFile.getParentFile();
		if (fParent != null && !fParent.exists())
		{
			fParent.mkdirs();
		}
		// The module-header export goes to the absolute output path; the stream-based `doPublish`
		// is not used in this mode.
		WebInstance.ScriptMethodManagerInstance().publishModuleHead(WebInstance.getBasePath(), null,
				aFile.getAbsolutePath());
	}

	/**
	 * Load-error callback handed to `init_First`. It writes the template name, the last message
	 * and the stack trace to standard output.
	 */
	private class prvOnError implements ScriptMethodManager.IOnLoadError
	{
		@Override
		public void outException(String aTemplateFileName, String aLastErrorMsg, Exception aEx) throws IOException
		{

			PrintWriter fWriter = new PrintWriter(System.out);
			fWriter.flush();
			fWriter.println("template file =" + aTemplateFileName + " ");
			fWriter.println(aLastErrorMsg);
			aEx.printStackTrace(fWriter);
			fWriter.flush();
		}
	}

	/**
	 * The common data file and extension package path are set before `init_First`, and the manager
	 * settings are applied after it. Any `Throwable` is printed and thrown on, so nothing is
	 * published from a half-initialized manager.
	 */
	private void init(runParam aParam, String[] aNoExportPaths)
	{
		try
		{
			String [] fNotScriptList=null;
			if (StringUtils.isNoBlank(aParam.fNotScriptList))
			{
				fNotScriptList = aParam.fNotScriptList.split(";");
			}
			prvOnError fOnError = new prvOnError();
			WebInstance.setCommonDataFile(aParam.fCommonData);
			WebInstance.setExtPackagePath(aParam.fExtPackagePath);
			WebInstance.init_First(aParam.fPath, fOnError);
			WebInstance.ScriptMethodManagerInstance().setTestDataPath(aParam.fTestDataPath);
			WebInstance.ScriptMethodManagerInstance().setNotExportPaths(aNoExportPaths);
			WebInstance.ScriptMethodManagerInstance().setNotScriptList(fNotScriptList);
			WebInstance.ScriptMethodManagerInstance().setMakeBuildVersion(StringUtils.Str2bool(aParam.fBuildVersion));
			// When build versions are enabled, the manager's common data is replaced by the result
			// of `ScriptUtils.makeBuildVersion`.
			if(WebInstance.ScriptMethodManagerInstance().isMakeBuildVersion())
			{
				JSONObject fCommonData=ScriptUtils.makeBuildVersion(WebInstance.ScriptMethodManagerInstance().getCommonData(), WebInstance.ScriptMethodManagerInstance().isMakeBuildVersion());
				WebInstance.ScriptMethodManagerInstance().setCommonData(fCommonData);
			}
		} catch (Throwable ex)
		{
			ex.printStackTrace(System.out);
			throw ExceptionUtils.newException(ex);
		}

	}

	private void doPublish(File aFile) throws ServletException, IOException
	{
		File fParent = aFile.getParentFile();
		if (fParent != null && !fParent.exists())
		{
			fParent.mkdirs();
		}
		// The stream is closed in the finally block even when `publishToZip` throws.
		FileOutputStream fout = new FileOutputStream(aFile);
		try
		{
			WebInstance.ScriptMethodManagerInstance().publishToZip(
					WebInstance.getBasePath(), null, fout);
		} finally
		{
			fout.close();
		}

	}
}
