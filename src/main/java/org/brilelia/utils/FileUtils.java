/*
 * File helpers: extension tests, walking a directory, and time-stamped file names.
 */
package org.brilelia.utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

	public static interface IEnumFileAction {
		/** Returns false to stop the walk. */
		public boolean onEnumFile(File aFile) throws IOException;
	}

	/** True when aFileName ends with "." and one of aExts, in any letter case. */
	public static boolean testExt(String aFileName, String[] aExts) {
		if (aFileName == null || aExts == null) {
			return false;
		}
		String fName = aFileName.toLowerCase();
		for (String fExt : aExts) {
			if (fExt != null && fName.endsWith("." + fExt.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hands each entry under aPath to aAction: files always, directories when aWithDirs is set,
	 * and the entries of subdirectories when aSubDirs is set. Returns false when aAction stopped.
	 */
	public static boolean enumPathFiles(String aPath, boolean aSubDirs, boolean aWithDirs,
			IEnumFileAction aAction) throws IOException {
		File[] fFiles = new File(aPath).listFiles();
		if (fFiles == null) {
			return true;
		}
		for (File fFile : fFiles) {
			if (fFile.isDirectory()) {
				if (aWithDirs && !aAction.onEnumFile(fFile)) {
					return false;
				}
				if (aSubDirs && !enumPathFiles(fFile.getPath(), aSubDirs, aWithDirs, aAction)) {
					return false;
				}
			} else if (!aAction.onEnumFile(fFile)) {
				return false;
			}
		}
		return true;
	}

	/** A file in aPath named by the current time to the millisecond, with aExt appended. */
	public static File getNowDateFile(String aPath, String aExt) {
		new File(aPath).mkdirs();
		String fName = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date());
		return new File(aPath, fName + aExt);
	}
}
