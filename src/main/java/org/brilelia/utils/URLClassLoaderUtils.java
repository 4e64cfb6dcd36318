/*
 * Helpers around class loaders: addClassPath adds a jar or directory URL to a live URLClassLoader,
 * addPathJarToList collects the jar and zip files of one directory as URLs, and two printers walk
 * a loader and its parents to standard output.
 */
package org.brilelia.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

public class URLClassLoaderUtils
{

	public static final void addClassPath(URLClassLoader aLoader, URL aJarOrDir)
			throws MalformedURLException
	{
		// A null URL is ignored instead of being handed to the loader.
		if (aJarOrDir == null)
		{
			return;
		}
		// addURL is protected, so it is invoked reflectively
		PrivateUtil.invoke(aLoader, "addURL", new Class<?>[] { URL.class },
				new Object[] { aJarOrDir });
	}

	public static void testClassLoaderResource(ClassLoader aLoader)
	{
		ClassLoader ftemp = aLoader;
		while (ftemp != null)
		{
			// Each loader in the parent chain prints the path of its root resource, or null when
			// it has none.
			URL fPath = ftemp.getResource("");
			String fValue;
			if (fPath == null)
				fValue = null;
			else
				fValue = fPath.getPath();
			System.out.println(String.format("loader=%s,path=%s", ftemp
					.getClass().getName(), fValue));
			ftemp = ftemp.getParent();
		}
		URL fPath = ClassLoader.getSystemResource("");
		String fValue;
		if (fPath == null)
			fValue = null;
		else
			fValue = fPath.getPath();
		System.out.println(String.format("getSystemResource path=%s", fValue));
	}

	public static void printClassLoaderJars(ClassLoader aLoader)
	{
		ClassLoader fLoader = aLoader;
		while (fLoader != null)
		{
			System.out.println("loader=" + fLoader.getClass().getName());
			// Only URLClassLoader exposes its URLs; other loaders print just their class name.
			if (fLoader instanceof URLClassLoader)
			{
				URL[] result = ((URLClassLoader) fLoader).getURLs();
				for (int i = 0; i < result.length; i++)
				{
					System.out.println(" " + result[i]);
				}
				System.out.println(" ");
			}
			fLoader = fLoader.getParent();
		}
	}

	private static final String[] C_sExts_Jar = new String[] { "jar", "zip" };

	public static final void addPathJarToList(String aPathName,
			List<URL> aJarPath) throws MalformedURLException
	{
		File fDir = new File(aPathName);
		// A missing path or a plain file adds nothing and raises no error.
		if (!fDir.exists())
		{
			return;
		}
		if (!fDir.isDirectory())
		{
			return;
		}
		File[] fJarList = fDir.listFiles(new FilenameFilter()
		{
			@Override
			public boolean accept(File dir, String name)
			{
				if (FileUtils.testExt(name, C_sExts_Jar) == false)
				{
					return false;
				}
				return true;
			}
		});
		// listFiles returns null on an I/O error; the caller's list is only appended to, never
		// cleared.
		if (fJarList == null)
		{
			return;
		}
		for (File fJarFile : fJarList)
		{
			aJarPath.add(fJarFile.toURI().toURL());
		}
	}
}
