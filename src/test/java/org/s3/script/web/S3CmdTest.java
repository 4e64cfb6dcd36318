/*
 * Drives the command-line entry points S3ScriptPublishCmd.doMain and S3ScriptMergeJSonCmd.main.
 * They read the sample webapp and JSON files from the working directory and write into a JUnit
 * temporary folder. args appends to a fixed list that ends with "-outfile", so the first extra
 * argument is always taken as the output path. The publish test checks the zip's entries and
 * content, then runs the same command again to export the module head as JSON.
 */
package org.s3.script.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class S3CmdTest {

	@Rule
	public TemporaryFolder fTemp = new TemporaryFolder();

	/**
	 * The list ends with "-outfile" and no value, so every caller must supply the path first.
	 * WEB-INF is passed to -noexportpaths.
	 */
	private static final String[] C_aArgs = { "-sourcepath", "src/main/webapp", "-commondata",
			"src/main/webapp/WEB-INF/commondata.json", "-extpackagepath", "samples/extpackage.json", "-noexportpaths",
			"WEB-INF", "-outfile" };

	private static String[] args(String... aMore) {
		// List.of is immutable, so the list is copied into an ArrayList before addAll.
		List<String> result = new ArrayList<String>(List.of(C_aArgs));
		result.addAll(List.of(aMore));
		return result.toArray(new String[0]);
	}

	@Test
	public void publishWritesZipAndModuleHead() throws Exception {
		File fZip = new File(fTemp.getRoot(), "out/publish.zip");
		S3ScriptPublishCmd.doMain(args(fZip.getPath()));
		List<String> fNames = new ArrayList<String>();
		try (ZipFile fFile = new ZipFile(fZip)) {
			// Collections.list keeps the entries in the zip's own order, which the assertion below
			// depends on.
			for (ZipEntry fEntry : java.util.Collections.list(fFile.entries())) {
				fNames.add(fEntry.getName());
			}
			assertEquals("var s3title = \"S3 sample\";", new String(fFile.getInputStream(fFile.getEntry("js/b.js"))
					.readAllBytes(), "UTF-8").trim());
		}
		// The comparison is exact and ordered. It fixes both the entry order and that nothing from
		// WEB-INF appears.
		assertEquals(List.of("index.html", "css/site.css", "js/a.js", "demo.js", "js/b.js"), fNames);

		File fHead = new File(fTemp.getRoot(), "head.json");
		// With -exportmoudlehead true, the file at the outfile path is parsed as JSON. For each
		// module it lists the js and css in order, with the external addresses first.
		S3ScriptPublishCmd.doMain(args(fHead.getPath(), "-exportmoudlehead", "true"));
		assertEquals("{\"demo\":{\"js\":[\"https://cdn.example/base.js\",\"https://cdn.example/lib.js\",\"js/a.js\","
				+ "\"demo.js\"],\"css\":[\"https://cdn.example/lib.css\",\"css/site.s3css\"]}}",
				JSONUtils.parseJSonFile(fHead, "UTF-8").toJSONString());
	}

	@Test
	public void missingSourcePathIsNamed() throws Exception {
		try {
			// With no -sourcepath at all, the error message must name that option.
			S3ScriptPublishCmd.doMain(new String[] { "-outfile", new File(fTemp.getRoot(), "x.zip").getPath() });
			fail();
		} catch (RuntimeException ex) {
			assertTrue(ex.getMessage(), ex.getMessage().contains("-sourcepath"));
		}
		File fZip = new File(fTemp.getRoot(), "y.zip");
		try {
			// Here the run must fail, and the check afterwards requires that no zip was left
			// behind.
			S3ScriptPublishCmd.doMain(new String[] { "-sourcepath", "src/main/webapp", "-commondata", "nothing.json",
					"-outfile", fZip.getPath() });
			fail();
		} catch (RuntimeException ex) {
			assertTrue(!fZip.exists());
		}
	}

	@Test
	public void mergeJSonSharesValuesBetweenModules() throws Exception {
		Path fBase = fTemp.getRoot().toPath();
		// Each module's module.json is copied into the temp folder, so the outputs land there and
		// not in samples.
		for (String fModule : new String[] { "home", "shop" }) {
			Files.createDirectories(fBase.resolve(fModule));
			Files.copy(Path.of("samples/merge", fModule, "module.json"), fBase.resolve(fModule + "/module.json"));
		}
		// Only the exact text "basepath=samples/merge" is replaced. If the sample ini changes that
		// line, the outputs go back to samples.
		String fIni = Files.readString(Path.of("samples/merge/merge.ini")).replace("basepath=samples/merge",
				"basepath=" + fBase);
		Files.writeString(fBase.resolve("merge.ini"), fIni);
		S3ScriptMergeJSonCmd.main(new String[] { "-configfile", fBase.resolve("merge.ini").toString() });
		JSONObject fShop = JSONUtils.parseJSonFile(fBase.resolve("shop/module.out.json").toFile(), "UTF-8");
		// The shop output holds values taken from the home module, namely its folder and its
		// title.
		assertEquals("/app/home", JSONUtils.getJSonValueByPath(fShop, "cfg.folders.home"));
		assertEquals("Home page", JSONUtils.getJSonValueByPath(fShop, "cfg.hometitle"));
		JSONObject fHome = JSONUtils.parseJSonFile(fBase.resolve("home/module.out.json").toFile(), "UTF-8");
		// The whole home JSON is the failure message, so a miss shows what was written.
		assertTrue(fHome.toJSONString(), "/app/shop".equals(JSONUtils.getJSonValueByPath(fHome, "cfg.folders.shop")));
	}
}
