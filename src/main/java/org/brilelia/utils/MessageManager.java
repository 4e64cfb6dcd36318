/*
 * Loads numbered message texts from properties resources in a package and serves them by module id
 * and message index. initMsg lists the package's .properties resources and hands each one to
 * readInfFile. readInfFile parses the resource as an ini file, takes the module id from its head
 * segment and stores the messages segment under that id in fMoudleMsg. getMessage and
 * getMessageFmt then read this two-level map, so initMsg must run first or every lookup returns
 * null.
 */
package org.brilelia.utils;

import java.io.Reader;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

public class MessageManager
{
	public static final String C_sSegement_Head = "head";

	/**
	 * 消息段名称
	 */
	public static final String C_sSegement_Messages = "messages";
	/**
	 * ModuleName
	 */
	public static final String C_sSegementValue_ModuleName = "modulename";

	/**
	 * ModuleId
	 */
	public static final String C_sSegementValue_ModuleId = "moduleid";

	public MessageManager()
	{
	}

	/**
	 * 模块ID,模块消息
	 */
	private HashMap<Integer, HashMap<Integer, String>> fMoudleMsg = new HashMap<>();

	private final HashMap<Integer, String> findModule(int aModule)
	{
		return fMoudleMsg.get(aModule);
	}

	/**
	 * 获取模块ID,消息内容
	 * 
	 * @param aMsgIndex
	 * @return
	 */
	public final String getMessage(int aModule, int aMsgIndex)
	{
		HashMap<Integer, String> fModule = findModule(aModule);
		if (fModule == null)
			return null;
		return fModule.get(aMsgIndex);
	}

	/**
	 * 获取模块ID,消息内容
	 * 
	 * @param aMsgIndex
	 * @return
	 */
	public final String getMessageFmt(int aModule, int aMsgIndex,
			Object... args)
	{
		String fFormat = getMessage(aModule, aMsgIndex);
		if (fFormat == null)
			return null;
		// The stored text is the format pattern: for example "id=%d" with argument 5 gives "id=5".
		return String.format(fFormat, args);
	}

	private final void readInfFile(String aResourceName)
	{
		try
		{
			Reader fReader = StreamUtils.getResourceReader(aResourceName,
					StringConvertUtils.getJavaStringCharset());
			if (fReader == null)
				return;
			try
			{
				IniFile fInfFile = new IniFile();
				fInfFile.loadFromReader(fReader);
				IniFile.IniSegement fItem = fInfFile
						.getIniSegement(C_sSegement_Head);
				if (fItem == null)
					return;
				Properties fMap = fItem.asProperties();
				if (fMap == null || fMap.size() <= 0)
					return;
				fMap.getProperty(C_sSegementValue_ModuleName);

				// Integer.parseInt throws NumberFormatException when moduleid is absent or not a
				// number; the catch below prints it and the file is skipped.
				int fMoudleId = Integer.parseInt(
						fMap.getProperty(C_sSegementValue_ModuleId));
				fItem = fInfFile.getIniSegement(C_sSegement_Messages);
				if (fItem == null)
					return;
				fMap = fItem.asProperties();
				if (fMap == null || fMap.size() <= 0)
					return;
				HashMap<Integer, String> fMessages = HashMapUtils
						.getFromIntegerProperties(fMap);
				fMoudleMsg.put(fMoudleId, fMessages);
			}
			finally
			{
				// Runs on every early return above too, so the reader is closed whenever it was
				// opened.
				fReader.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public final void initMsg(String aPackageName)
	{
		List<String> classNames = PackageUtil.getClassName(aPackageName,
				false, new PackageFileFilter_Ext("properties"),
				StringConvertUtils.getJavaStringCharset(), true);
		if (classNames != null)
		{
			for (String className : classNames)
			{
				String fFileName = StringUtils
						.replaceFileNameToResourceName(className);
				readInfFile(fFileName);
			}
		}
	}

	/**
	 * 测试 读取 org.brilelia.utils 下的消息文件, 获取模块1000的消息100
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		String packageName = "org.brilelia.utils";
		MessageManager fManager = new MessageManager();
		try
		{
			fManager.initMsg(packageName);
			System.out.println(
					"out=" + fManager.getMessage(1000, 100));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
