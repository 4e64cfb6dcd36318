/*
 * Reports whether a file's modification time has moved past the last reported value, touching the
 * file at most once per fStep milliseconds.
 */
package org.brilelia.utils;

import java.io.File;

public class FileUpdateCheck {
	private File fCheckFile;
	private long fLastModify;
	private long fLastCheckTime;
	private long fStep;
	
	public FileUpdateCheck(File aFile, long aStep){
		fCheckFile = aFile;
		if(aFile.exists()){
			fLastModify = aFile.lastModified();
		}else{
			fLastModify = 0;
		}
		fLastCheckTime = System.currentTimeMillis();
		fStep = aStep;
	}
	
	// checks at most once per fStep milliseconds
	public boolean checkUpdate(){
		long fTemp = System.currentTimeMillis() - fStep;
		
		// For example, with fStep 1000 and the last check at 5000, a call at 5600 gives fTemp
		// 4600, so it returns false.
		if(fLastCheckTime > fTemp){
			return false;
		}
		
		boolean result;
		if(fCheckFile.exists()){
			fTemp = fCheckFile.lastModified();
			result = fTemp > fLastModify;
		}else{
			// A missing file counts as updated once, when it was there at the last report.
			result = fLastModify != 0;
			fTemp = 0;
		}
		
		if(result){
			fLastModify = fTemp;
		}
		
		fLastCheckTime = System.currentTimeMillis();
		return result;
	}
	

}
