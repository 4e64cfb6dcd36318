/*
 * Holds one merge job, a destination file and its source files; check() returns true only when the
 * destination is non-blank and there is at least one source.
 */
package org.s3.script;

import org.brilelia.utils.StringUtils;

public class MergeFileItem {

	private String fDestFile;
	private String[] fSrcFiles;

	public MergeFileItem() {
	}

	public boolean check() {
		if (StringUtils.isBlank(this.fDestFile)) {
			return false;
		}
		if (this.fSrcFiles == null || this.fSrcFiles.length <= 0) {
			return false;
		}
		return true;
	}

	public String getDestFile() {
		return fDestFile;
	}

	public void setDestFile(String aDestFile) {
		fDestFile = aDestFile;
	}

	public String[] getSrcFiles() {
		return fSrcFiles;
	}

	public void setSrcFiles(String[] aSrcFiles) {
		fSrcFiles = aSrcFiles;
	}
}
