/*
 * Gathers jar or zip files and class directories into a list keyed by path, then builds one
 * URLClassLoader over them with the supplied parent. Calls must come in order: add paths first,
 * then init, then loadClass. init copies the URLs at that moment, so paths added afterwards reach
 * a loader only when init is called again, which replaces the previous loader.
 */
package org.brilelia.utils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

public class ExtClassLoader {

	public ExtClassLoader(ClassLoader aParent) {
		fParent = aParent;
		fUrlList = new HashMapList<String, URL>();
	}

	/**
	 * Extensions accepted by addJarFile and by the directory scan in addJarLibPath, checked
	 * through FileUtils.testExt.
	 */
	private static final String[] C_sExts_Jar = { "jar", "zip" };
	private ClassLoader fParent;
	private HashMapList<String, URL> fUrlList;

	/**
	 * A name with another extension, or one naming no existing file, is skipped without error; the
	 * key is the name exactly as given.
	 */
	public final void addJarFile(String aFileName) throws MalformedURLException {
		if (!FileUtils.testExt(aFileName, C_sExts_Jar)) {
			return;
		}

		File fFile = new File(aFileName);

		if (!fFile.exists()) {
			return;
		}

		fUrlList.put(aFileName, fFile.toURI().toURL());
	}

	public final void addJarLibPath(String aPathName) throws MalformedURLException {
		File fDir = new File(aPathName);

		if (!fDir.exists()) {
			return;
		}

		if (!fDir.isDirectory()) {
			return;
		}

		// Only the directory's own entries are examined, not subdirectories.
		File[] fJarList = fDir.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (!FileUtils.testExt(name, C_sExts_Jar)) {
					return false;
				}

				return true;
			}
		});

		// listFiles returns null when the directory cannot be read, so nothing is added.
		if (fJarList == null) {
			return;
		}

		for (File fJarFile : fJarList) {
			// Keyed by absolute path, whereas addJarFile uses the caller's string, so the two keys
			// can differ for the same jar.
			fUrlList.put(fJarFile.getAbsolutePath(), fJarFile.toURI().toURL());
		}

	}

	public final void addClassPath(String aPathName) throws MalformedURLException {
		File fDir = new File(aPathName);

		if (!fDir.exists()) {
			return;
		}

		if (!fDir.isDirectory()) {
			return;
		}

		fUrlList.put(aPathName, fDir.toURI().toURL());
	}

	private URLClassLoader fLoader;

	public final void init() {
		URL[] fUrls = new URL[fUrlList.size()];
		fUrlList.values().toArray(fUrls);

		fLoader = new URLClassLoader(fUrls, fParent);
	}

	/**
	 * By standard URLClassLoader delegation, fParent is asked before the collected URLs.
	 */
	public Class<?> loadClass(String aClassName) throws ClassNotFoundException {

		return fLoader.loadClass(aClassName);
	}

	/**
	 * Class.forName resolves through this class's own loader, so the two printed results show
	 * whether the class is reachable only through the added URLs.
	 */
	private void testLoadClass(String aName) {
		try {
			Class.forName(aName);
			System.out.println(String.format("Class.forName('%s') ok", aName));
		} catch (Exception e) {
			System.out.println("error=" + e.getMessage());
		}

		try {
			loadClass(aName);
			System.out.println(String.format("loadClass('%s') ok", aName));
		} catch (Exception ex) {
			System.out.println("error=" + ex.getMessage());
		}
	}

	public static void main(String[] args) {
		try {
			String fClassName = "org.springframework.web.servlet.ModelAndView";
			ExtClassLoader fLoader = new ExtClassLoader(ExtClassLoader.class.getClassLoader());
			fLoader.addJarLibPath("C:\\myCode\\acme\\workspace\\acmeapp\\WebContent\\WEB-INF\\lib");
			fLoader.init();
			fLoader.testLoadClass(fClassName);
			System.out.println("ok");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
