/*
 * Lists the resources of a package on the class path, from directories and jars alike.
 */
package org.brilelia.utils;

import java.io.File;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * The filter is handed slash-separated names such as org/brilelia/utils/a.properties, before the
 * slashes are turned into dots for the result.
 */
public class PackageUtil {

	public static interface IPackageFileFilter {
		public boolean doFilter(String aName);
	}

	/**
	 * Dotted names (e.g. org.brilelia.utils.a.properties) of the files in aPackageName that aFilter accepts,
	 * with those of subpackages when aChildPackage is set. aCharset decodes file URLs; with
	 * aIgnoreError a failing location is skipped instead of raising.
	 */
	public static List<String> getClassName(String aPackageName, boolean aChildPackage,
			IPackageFileFilter aFilter, String aCharset, boolean aIgnoreError) {
		// Resource lookups use "/" separators, so org.brilelia.utils becomes org/brilelia/utils;
		// getResources can return one URL for each class-path entry that holds the package.
		String fPath = aPackageName.replace('.', '/');
		List<String> result = new ArrayList<String>();
		try {
			Enumeration<URL> fUrls = Thread.currentThread().getContextClassLoader().getResources(fPath);
			while (fUrls.hasMoreElements()) {
				URL fUrl = fUrls.nextElement();
				try {
					// Jar URLs are read through the jar's entry list, and every other URL is
					// treated as a directory on disk.
					if ("jar".equals(fUrl.getProtocol())) {
						addJarNames(((JarURLConnection) fUrl.openConnection()).getJarFile(), fPath,
								aChildPackage, aFilter, result);
					} else {
						// The file part of a URL keeps escapes such as %20, and URLDecoder turns
						// them back into characters using aCharset.
						addDirNames(new File(URLDecoder.decode(fUrl.getFile(), aCharset)), fPath,
								aChildPackage, aFilter, result);
					}
				} catch (Exception ex) {
					// With aIgnoreError the loop goes on to the next URL; otherwise the outer
					// catch rethrows the error, through ExceptionUtils.newException, as unchecked.
					if (!aIgnoreError) {
						throw ex;
					}
				}
			}
		} catch (Exception ex) {
			throw ExceptionUtils.newException(ex);
		}
		return result;
	}

	private static void addDirNames(File aDir, String aPath, boolean aChildPackage,
			IPackageFileFilter aFilter, List<String> aResult) {
		// listFiles gives null when aDir is not a readable directory, and that location then adds
		// nothing.
		File[] fFiles = aDir.listFiles();
		if (fFiles == null) {
			return;
		}
		for (File fFile : fFiles) {
			// fName carries the whole slash path from the class-path root, so filter calls and
			// results match those made for jars.
			String fName = aPath + "/" + fFile.getName();
			if (fFile.isDirectory()) {
				if (aChildPackage) {
					addDirNames(fFile, fName, aChildPackage, aFilter, aResult);
				}
			} else if (aFilter.doFilter(fName)) {
				aResult.add(fName.replace('/', '.'));
			}
		}
	}

	private static void addJarNames(JarFile aJar, String aPath, boolean aChildPackage,
			IPackageFileFilter aFilter, List<String> aResult) {
		Enumeration<JarEntry> fEntries = aJar.entries();
		while (fEntries.hasMoreElements()) {
			String fName = fEntries.nextElement().getName();
			// Entries outside the package are skipped, and so are directory entries, which end
			// with "/"; the "/" added to aPath keeps org/a from matching org/ab.
			if (!fName.startsWith(aPath + "/") || fName.endsWith("/")) {
				continue;
			}
			// A further "/" after the prefix marks a subpackage entry: with aPath org/a,
			// org/a/b/c.txt has "/" at index 7, past the search start of 6, so it is skipped.
			if (!aChildPackage && fName.indexOf('/', aPath.length() + 1) >= 0) {
				continue;
			}
			if (aFilter.doFilter(fName)) {
				aResult.add(fName.replace('/', '.'));
			}
		}
	}
}
