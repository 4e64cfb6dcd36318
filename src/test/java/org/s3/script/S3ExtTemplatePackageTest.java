/*
 * Tests S3ExtTemplatePackage. The package read from samples/extpackage.json must export, re-import
 * and export again to identical JSON. A template is found by "func@namespace", and an unknown
 * namespace gives null. A hand-built package whose template has no URLs of its own must still give
 * export info carrying the namespace's script and style URLs.
 */
package org.s3.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.json.JSONObject;
import org.junit.Test;

public class S3ExtTemplatePackageTest {

	@Test
	public void packageRoundTripsAndResolvesExportInfo() throws Exception {
		S3ExtTemplatePackage fPackage = new S3ExtTemplatePackage();
		// The sample file path is relative to the working directory, so the test must run from the
		// project root.
		fPackage.importFromJSon(JSONUtils.parseJSonFile(new File("samples/extpackage.json"), "UTF-8"));
		JSONObject fWritten = fPackage.exportToJSon(null);
		S3ExtTemplatePackage fRead = new S3ExtTemplatePackage();
		fRead.importFromJSon(JSONUtils.parseJSon(fWritten.toJSONString()));
		assertEquals(fWritten.toJSONString(), fRead.exportToJSon(null).toJSONString());
		// The call name is the function name, "@", then the namespace, the same form that s3:call
		// uses.
		IS3ScriptTemplate fTemplate = fRead.findTemplateByCallName("ext@lib");
		assertEquals("https://cdn.example/lib.css", fTemplate.getExportInfo().getCssUrls()[0]);
		assertNull(fRead.findTemplateByCallName("ext@other"));
		S3ExtTemplatePackage fPartial = new S3ExtTemplatePackage();
		fPartial.importFromJSon(JSONUtils.parseJSon("{\"namespacelist\": [{\"name\": \"lib\", \"exportinfo\": "
				+ "{\"namespace\": \"lib\", \"jsurls\": [\"a.js\"], \"cssurls\": [\"a.css\"]}}], \"templatelist\": "
				+ "[{\"funcname\": \"ext\", \"namespace\": \"lib\"}], \"exportinfolist\": [{}, {\"namespace\": \"lib\", \"funcname\": \"ext\"}]}"));
		S3TemplateExportInfo fMerged = fPartial.findTemplateByCallName("ext@lib").getExportInfo();
		assertEquals("a.js", fMerged.getJSUrls()[0]);
		assertEquals("a.css", fMerged.getCssUrls()[0]);
	}
}
