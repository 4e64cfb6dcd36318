/*
 * Checks utility classes. The tests cover: IniFile segment parsing; module messages and error-code
 * exceptions from a MessageManager; which key an LRUHashMap drops; getAndNew creating a value only
 * when it is absent; ScriptReplace escaping and substitution; lazy cache loading; background and
 * lazy-save execution; class loading from an added path; and ObjectPool reuse with hex conversion.
 */
package org.brilelia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.brilelia.utils.module.AbsAppModule;
import org.brilelia.utils.objectpool.IPoolObject;
import org.brilelia.utils.objectpool.ObjectPool;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilitiesTest {

	@Rule
	public TemporaryFolder fTemp = new TemporaryFolder();

	@Test
	public void iniFileSegments() throws Exception {
		IniFile fIni = new IniFile();
		// "b = two" is read as "two", so spaces around "=" are dropped. The plain lines of [list]
		// become an array, and a segment that is not present gives null.
		fIni.loadFromReader(new StringReader("[head]\na=1\nb = two\n[list]\nx\ny\n"));
		assertEquals("two", fIni.getSegementProperties("head").getProperty("b"));
		assertEquals("y", fIni.getSegementArray("list")[1]);
		assertNull(fIni.getIniSegement("none"));
	}

	private static class UtilsModule extends AbsAppModule {
		UtilsModule(MessageManager aMsgMgr) {
			// Messages are looked up for module id 1000 in the resources loaded by initMsg.
			// Message 100 is plain text, and 101 is formatted with 7.
			fMoudleId = 1000;
			setMsgMgr(aMsgMgr);
		}
	}

	@Test
	public void modulesReadTheirMessages() {
		MessageManager fManager = new MessageManager();
		fManager.initMsg("org.brilelia.utils");
		UtilsModule fModule = new UtilsModule(fManager);
		assertEquals("utilities module message", fModule.getMessage(100));
		assertEquals("value 7 is out of range", fModule.getMessageFmt(101, 7));
		ErrorCodeException fEx = fModule.newErrorCodeException(100);
		assertEquals(100, fEx.getErrorCode());
		assertEquals("utilities module message", fEx.getMessage());
	}

	@Test
	public void lruMapsDropTheLeastUsed() {
		LRUHashMap<String, Integer> fMap = new LRUHashMap<String, Integer>(2, 1);
		for (int i = 0; i < 3; i++) {
			fMap.put("k" + i, i);
		}
		// k0 is read twice, k2 once and k1 never. Putting k4 then drops k1, the least used key,
		// while k0 and k4 remain.
		fMap.get("k0");
		fMap.get("k0");
		fMap.get("k2");
		fMap.put("k4", 4);
		assertEquals(Integer.valueOf(0), fMap.get("k0"));
		assertNull(fMap.get("k1"));
		assertEquals(Integer.valueOf(4), fMap.get("k4"));
		LRUMap_ReadWriteLock<String, String> fLock = new LRUMap_ReadWriteLock<String, String>(10);
		// The supplier runs only for a missing key. The second call returns the stored "v" and
		// never uses "w".
		assertEquals("v", fLock.getAndNew("a", () -> "v"));
		assertSame(fLock.get("a"), fLock.getAndNew("a", () -> "w"));
	}

	@Test
	public void scriptReplaceEscapesAndReplaces() {
		ScriptReplace fReplace = new ScriptReplace(aName -> aName.equals("id") ? "001" : null);
		// ${id} becomes 001 and the double quotes are escaped with a backslash. "$5" has no
		// braces, so it is left as it is.
		assertEquals("id=\\\"001\\\" cost $5", fReplace.ConvertLine("id=\"${id}\" cost $5"));
		assertEquals("ab", RegularUtils.getMatchGroup("x=ab;", "[a-z]{2}"));
		// Returns the text between "%" and ";", here "b".
		assertEquals("b", RegularUtils.getMatchBracket("a%b;", "%", ";"));
	}

	@Test
	public void lazyCacheLoadsOnFirstRead() throws Exception {
		Cache_LazyLoad_test fCache = new Cache_LazyLoad_test();
		assertEquals("bbb", fCache.getValue(2));
		// Values load on the first getValue; a key with no value gives null instead of an error.
		assertNull(fCache.getValue(9));
	}

	@Test
	public void backgroundWorkRunsAndLazySavesAreWritten() throws Exception {
		CountDownLatch fRun = new CountDownLatch(1);
		BackgroundExecutor fExecutor = new BackgroundExecutor(100, 10);
		fExecutor.start();
		// The task counts down the latch. Waiting up to 5 seconds turns a task that never runs
		// into a failed assertion rather than a hang.
		fExecutor.addTask(fRun::countDown);
		assertTrue(fRun.await(5, TimeUnit.SECONDS));
		fExecutor.stop(true);
		CountDownLatch fSaved = new CountDownLatch(1);
		LazySaveDataUtils.putLazySaveData(new LazySaveDataUtils.ILazySave() {
			@Override
			public long getLazyTime() {
				// A lazy time of 0 makes the save due at once, and directExec forces the pending
				// saves to run now.
				return 0;
			}

			@Override
			public void saveData() {
				fSaved.countDown();
			}

			@Override
			public void onEnd() {
			}
		});
		LazySaveDataUtils.directExec();
		assertTrue(fSaved.await(5, TimeUnit.SECONDS));
	}

	@Test
	public void extClassLoaderFindsAddedPath() throws Exception {
		File fDir = fTemp.newFolder("cls");
		String fName = "org/brilelia/utils/UtilitiesTest.class";
		// The class file is nested under "x/", and only that subfolder is added, so the loader
		// must map the package path below the added root.
		File fClass = new File(fDir, "x/" + fName);
		fClass.getParentFile().mkdirs();
		Files.copy(getClass().getClassLoader().getResourceAsStream(fName), fClass.toPath());
		ExtClassLoader fLoader = new ExtClassLoader(null);
		fLoader.addClassPath(new File(fDir, "x").getPath());
		fLoader.init();
		Class<?> fLoaded = fLoader.loadClass("org.brilelia.utils.UtilitiesTest");
		assertNotNull(fLoaded);
		// A different Class object shows the loader defined the class from the copied file, not
		// from the test's own loader.
		assertTrue(fLoaded != UtilitiesTest.class);
	}

	private static class PoolItem implements IPoolObject {
		String fValue;

		@Override
		public void clearObject() {
			// The pool calls this when an object is freed; the assertion below shows the value is
			// reset.
			fValue = null;
		}
	}

	@Test
	public void poolReusesFreedObjectsAndHexRoundTrips() {
		ObjectPool<PoolItem> fPool = new ObjectPool<PoolItem>(1) {
			@Override
			protected PoolItem doCreateObject(Object... aArgs) {
				return new PoolItem();
			}
		};
		PoolItem fItem = fPool.newObject();
		fItem.fValue = "x";
		fPool.freeObject(fItem);
		// After freeObject, the next newObject hands back the same instance, already cleared.
		assertSame(fItem, fPool.newObject());
		assertNull(fItem.fValue);
		// "0AFF" gives the bytes 0x0A and 0xFF, printed with "-" after each byte. The result is
		// lowercased, so the test does not depend on the case of the hex digits.
		assertEquals("0a-ff-", HexUtils.bytesToHexString(HexUtils.hexStringToBytes("0AFF"), "-").toLowerCase());
	}
}
