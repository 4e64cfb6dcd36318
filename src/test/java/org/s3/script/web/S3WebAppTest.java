/*
 * Starts one embedded Jetty server for the whole class through S3WebServer.start, serving
 * src/main/webapp, and stops it after the last test. Requests go to the port bound by the server's
 * first connector. Redirects are not followed, so a 302 and its Location can be asserted. read
 * takes the error stream for failed responses so their bodies can be checked too.
 */
package org.s3.script.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class S3WebAppTest {

	private static Server fServer;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port, and open reads back the real one from the
		// connector.
		fServer = S3WebServer.start(0, "src/main/webapp");
	}

	@AfterClass
	public static void stop() throws Exception {
		fServer.stop();
	}

	private static HttpURLConnection open(String aPath) throws Exception {
		int fPort = ((ServerConnector) fServer.getConnectors()[0]).getLocalPort();
		HttpURLConnection result = (HttpURLConnection) new URL("http://localhost:" + fPort + aPath).openConnection();
		// Without this, a 302 would be followed and its status and Location would never be seen.
		result.setInstanceFollowRedirects(false);
		return result;
	}

	private static byte[] read(HttpURLConnection aConnection) throws Exception {
		// For codes of 400 and above, HttpURLConnection.getInputStream throws, so the body must
		// come from getErrorStream.
		InputStream fIn = aConnection.getResponseCode() >= 400 ? aConnection.getErrorStream() : aConnection.getInputStream();
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		fIn.transferTo(result);
		return result.toByteArray();
	}

	private static String text(String aPath) throws Exception {
		return new String(read(open(aPath)), "UTF-8");
	}

	@Test
	public void s3cssIsServedAsCss() throws Exception {
		// The s3css source is converted on request, and the output is compared after trimming.
		assertEquals("body{color:#336;}\nh1{font-weight:bold;}", text("/css/site.s3css").trim());
	}

	@Test
	public void publishAndSourceZips() throws Exception {
		HttpURLConnection fConnection = open("/publish?filename=out.zip");
		// The filename parameter ends up in the attachment header.
		assertEquals("attachment;filename=out.zip", fConnection.getHeaderField("Content-disposition"));
		assertTrue(zipNames(read(fConnection)).containsAll(List.of("css/site.css", "js/b.js", "demo.js")));
		// With src=true, the zip holds the source files (s3css, s3js) rather than the converted
		// ones.
		assertTrue(zipNames(read(open("/publish?src=true"))).containsAll(List.of("css/site.s3css", "js/hello.s3js")));
	}

	private static List<String> zipNames(byte[] aZip) throws Exception {
		List<String> result = new ArrayList<String>();
		ZipInputStream fZip = new ZipInputStream(new java.io.ByteArrayInputStream(aZip));
		// Only entry names are collected, and the loop ends when getNextEntry returns null.
		for (ZipEntry fEntry; (fEntry = fZip.getNextEntry()) != null;) {
			result.add(fEntry.getName());
		}
		return result;
	}

	@Test
	public void mergedFileAndItsInputs() throws Exception {
		String fMerged = text("/js/all.js");
		// The merged file must contain the text of two of its inputs.
		assertTrue(fMerged, fMerged.contains("var s3a = 1;") && fMerged.contains("var s3title = \"S3 sample\";"));
		HttpURLConnection fConnection = open("/js/a.js");
		// Asking for an input of the merged file directly yields 405, and the body names the
		// requested path.
		assertEquals(405, fConnection.getResponseCode());
		assertTrue(new String(read(fConnection), "UTF-8").contains("js/a.js"));
	}

	@Test
	public void urlMappingRedirectsAndReloads() throws Exception {
		HttpURLConnection fConnection = open("/go/home?x=1");
		assertEquals(302, fConnection.getResponseCode());
		// The query string is carried over to the redirect target.
		assertTrue(fConnection.getHeaderField("Location").endsWith("/index.html?x=1"));
		// reload=true reloads the mapping file, and an unmapped path is answered with "not found
		// URL info" text.
		assertTrue(text("/UrlMappingServlet?reload=true").startsWith("reload Url mapping file"));
		assertTrue(text("/go/nothing").startsWith("not found URL info"));
	}
}
