/*
 * Console logging switch shared by the whole program: the static flag fPrintLog gates the print
 * and format methods, and it stays false until setPrintLog or initConfig changes it. The
 * type-filtered methods pass through isOutType, which accepts every type, so only the flag decides
 * whether their text reaches System.out or System.err.
 */
package org.brilelia.utils;

import java.util.HashMap;
import java.util.Properties;

/**
 * 输出日志工具类 当前使用常量来决定是否输出日志 配置文件为 org.brilelia.utils.LogUtils.properties
 * 
 */
public class LogUtils
{
	/**
	 * Static and process-wide; Java's default leaves it false, so nothing prints until it is set.
	 */
	private static boolean fPrintLog;

	public static final boolean isPrintLog()
	{
		return fPrintLog;
	}

	public static final void setPrintLog(boolean aPrintLog)
	{
		fPrintLog = aPrintLog;
	}

	/**
	 * 初始化配置,目前只是是否输出日志
	 */
	private final static void initConfig()
	{
		// Reset first so that a missing file, a missing key or a blank value all leave logging
		// off.
		fPrintLog = false;
		String fName = StreamUtils.getPackageResourceName(LogUtils.class,
				"LogUtils.properties");
		Properties fPps = StreamUtils.readResourceProperties_UTF8(fName);
		if (fPps == null)
			return;
		String ftemp = fPps.getProperty("printlog");
		if (StringUtils.isBlank(ftemp))
			return;
		// Boolean.parseBoolean gives true only for "true" in any letter case; any other text, such
		// as "yes" or "1", turns logging off.
		fPrintLog = Boolean.parseBoolean(ftemp);
	}

	// 暂时不用
	private static HashMap<Integer, Boolean> fOutType = new HashMap<>();

	/**
	 * 错误类型
	 */
	public static int C_iOutType_Error = 1;

	/**
	 * 输出一些调试信息
	 */
	public static int C_iOutType_Info = 4;

	/**
	 * 用于输出调试信息
	 */
	public static int C_iOutType_Debug = 5;

	/**
	 * 仅在调试时,输出调试信息
	 * 
	 * @param aFmt
	 * @param args
	 */
	public final static void outDebugFmt(String aFmt, Object... args)
	{
		outLogFmt(C_iOutType_Debug, aFmt, args);
	}

	private final static void out(String aMsg)
	{
		if (fPrintLog)
			System.out.print(aMsg);

	}

	private final static void outLn(String aMsg)
	{
		if (fPrintLog)
			System.out.println(aMsg);
	}

	/**
	 * 设置 需要输出的调试信息
	 * 
	 * @param aTypes
	 */
	public static void addDebugTypes(int[] aTypes)
	{
		if (aTypes == null)
			return;
		for (int i = 0; i < aTypes.length; i++)
		{
			fOutType.put(aTypes[i], true);
		}
	}

	public static void addDebugType(int aType)
	{
		fOutType.put(aType, true);
	}

	/**
	 * 消除所有输出设置
	 */
	public static void clear()
	{
		fOutType.clear();
	}

	/**
	 * 输出日志信息
	 * 
	 * @param aFmt
	 * @param args
	 */
	public final static void outLogFmt(int aDebugType, String aFmt,
			Object... args)
	{
		if (!isOutType(aDebugType))
			return;
		// String.format runs before outLn checks the flag, so a format string that does not fit
		// its arguments still throws while logging is off.
		outLn(String.format(aFmt, args));
	}

	public final static void outLog(int aDebugType, String aMsg)
	{
		if (!isOutType(aDebugType))
			return;
		outLn(aMsg);
	}

	/**
	 * 是否输出该类型信息
	 * 
	 * @param aDebugType
	 * @return
	 */
	public final static boolean isOutType(int aDebugType)
	{
		return true;
	}

	public static final void print(String aMsg)
	{
		out(aMsg);
	}

	public static final void println(String aMsg)
	{
		outLn(aMsg);
	}

	/**
	 * 输出错误信息
	 * 
	 * @param aMsg
	 */
	public static final void printErr(String aMsg)
	{
		if (fPrintLog)
			System.err.print(aMsg);
	}

	public static final void printErrln(String aMsg)
	{
		if (fPrintLog)
			System.err.println(aMsg);
	}

	public static final void printErrFmtln(String aFormat, Object... args)
	{
		if (fPrintLog)
			System.err.println(String.format(aFormat, args));
	}

	/**
	 * 打印异常的堆栈
	 * 
	 * @param aEx
	 */
	public static final void printErrTrace(Exception aEx)
	{
		// A null exception is ignored; unlike the other error methods, this one prints regardless
		// of fPrintLog.
		if (aEx == null)
			return;
		aEx.printStackTrace();
	}

	/**
	 * 测试程序
	 * 
	 * @param args
	 */
	public static void main(String[] args)
	{

		try
		{
			// Loads the flag from the properties file before logging; with printlog=true the two
			// calls print "test log 1!" and "test log 2!".
			initConfig();
			LogUtils.outDebugFmt("test log %d!", 1);
			LogUtils.outDebugFmt("test log %d!", 2);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
}
