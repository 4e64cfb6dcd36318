/*
 * Checks assorted utilities. The tests cover: class loaders that accept extra paths;
 * FileUpdateCheck reporting a modification-time change once; TrackUtils writing a file only for
 * ids that match its pattern; generic type lookup; DataType names; HashMapUtils string round
 * trips; and SuccessObject JSON round trips. Files live in a per-test TemporaryFolder, which JUnit
 * deletes afterwards.
 */
package org.brilelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;

import org.brilelia.utils.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ToolsTest {

	@Rule
	public TemporaryFolder fTemp = new TemporaryFolder();

	@Test
	public void classLoadersTakeAddedPaths() throws Exception {
		File fDir = fTemp.newFolder("cls");
		String fName = "org/brilelia/utils/ToolsTest.class";
		File fClass = new File(fDir, fName);
		fClass.getParentFile().mkdirs();
		// The test's own class file is copied into the temp folder. A loader with a null parent
		// cannot get it from the test class path, so it must read the copy through the added URL.
		Files.copy(getClass().getClassLoader().getResourceAsStream(fName), fClass.toPath());
		URL fUrl = fDir.toURI().toURL();
		URLClassLoader_AddPath fOwn = new URLClassLoader_AddPath(new URL[0], null);
		fOwn.addURL_AddPath(fUrl);
		// The loaded class reports fOwn as its loader, which proves it came from the added path
		// and not from a parent.
		assertEquals(fOwn, fOwn.loadClass("org.brilelia.utils.ToolsTest").getClassLoader());
		URLClassLoader_AddPath fOther = new URLClassLoader_AddPath(new URL[0], null);
		URLClassLoaderUtils.addClassPath(fOther, fUrl);
		assertEquals(fOther, fOther.loadClass("org.brilelia.utils.ToolsTest").getClassLoader());
	}

	@Test
	public void fileUpdateIsSeenOnce() throws Exception {
		File fFile = fTemp.newFile("a.txt");
		// The file gets a known time before the checker is built, so the checker's starting time
		// is 1000000.
		fFile.setLastModified(1000000L);
		FileUpdateCheck fCheck = new FileUpdateCheck(fFile, 0);
		// No change since construction gives false. Moving the time to 2000000 gives true once,
		// and the next check is false again because the new time is now recorded.
		assertFalse(fCheck.checkUpdate());
		fFile.setLastModified(2000000L);
		assertTrue(fCheck.checkUpdate());
		assertFalse(fCheck.checkUpdate());
	}

	@Test
	public void trackWritesOnlyMatchingInfo() throws Exception {
		File fDir = fTemp.newFolder("track");
		// Only ids matching the pattern "order" plus digits are written. "user7" leaves the folder
		// empty, and "order7" writes one file holding the formatted "step 1".
		ITrackInfo fTrack = TrackUtils.newTrackInfo("^order\\d+$", fDir.getPath());
		fTrack.putTrackDataFmt("step %d", 1);
		fTrack.doTrack("user7", null, false);
		assertEquals(0, fDir.list().length);
		fTrack.doTrack("order7", null, false);
		assertEquals(1, fDir.list().length);
		assertEquals("step 1", Files.readString(fDir.listFiles()[0].toPath()).trim());
	}

	/**
	 * Binds V to String in a subclass, so findGenericType can read the type argument from the
	 * class hierarchy.
	 */
	private static class StringCache extends Cache_LazyLoad<Integer, String> {
		@Override
		protected void doLoadData() {
		}
	}

	@Test
	public void typesAndValuesConvert() throws Exception {
		assertEquals(String.class, GenericTypeUtils.findGenericType(new StringCache(), Cache_LazyLoad.class, "V"));
		assertEquals("Number", new DataType(DataType.C_iDataType_Number).getTypeStr());
		HashMap<String, String> fMap = new HashMap<String, String>();
		fMap.put("a", "1");
		fMap.put("b", "x y");
		HashMap<String, String> fRead = new HashMap<String, String>();
		// The round trip also keeps a value containing a space ("x y").
		HashMapUtils.loadHashFromString(fRead, HashMapUtils.saveHathToString(fMap));
		assertEquals(fMap, fRead);
		SuccessObject fResult = new SuccessObject(false, "bad");
		fResult.putExtValue("code", 7);
		JSONObject fJSon = fResult.exportToJSon(null);
		SuccessObject fBack = new SuccessObject();
		fBack.importFromJSon(fJSon);
		// Exporting the re-imported object gives the same JSON text, so the success flag, the
		// message and the extra "code" value all survive.
		assertEquals(fJSon.toJSONString(), fBack.exportToJSon(null).toJSONString());
		assertFalse(fBack.getSuccess());
	}
}
