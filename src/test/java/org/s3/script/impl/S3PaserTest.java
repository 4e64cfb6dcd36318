/*
 * Runs template sources through S3JSPaser and S3CSSPaser and compares the written text with the
 * expected output. All lookups use the shared C_Data object. Each conversion gets a new parser and
 * a context from newContext, so one case cannot leak state into the next. The cases cover tag
 * output, form tags, error messages, expression heads, and CSS.
 */
package org.s3.script.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.io.StringWriter;

import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.json.JSONObject;
import org.junit.Test;

public class S3PaserTest {

	/**
	 * The title holds a quote so escaping shows in the output. greet refers to title, so one
	 * lookup resolves another. loop1 and loop2 refer to each other, which badTemplatesRaise
	 * expects to fail with "get data in loop".
	 */
	private static final JSONObject C_Data = JSONUtils
			.parseJSon("{\"title\":\"T\\\"1\",\"greet\":\"Hi ${data:title}\",\"color\":\"red\",\"loop1\":\"${data:loop2}\",\"loop2\":\"${data:loop1}\"}");

	private static CommonDataPaserContext newContext() {
		CommonDataPaserContext result = new CommonDataPaserContext(C_Data, null, false);
		result.setCacheWeInstance(false);
		return result;
	}

	private static String js(String aSrc) throws Exception {
		StringWriter fOut = new StringWriter();
		new S3JSPaser(C_Data, false).doConvertJs(new StringReader(aSrc), fOut, newContext());
		return fOut.toString();
	}

	@Test
	public void scriptWithTagsRunsToText() throws Exception {
		String fSrc = "<%-- note --%><h1>${data:title}</h1>\n"
				+ "<s3:js>var a=[\"x\",\"y\"];var n=2;function add(a,b){return String(a+b);}</s3:js>"
				+ "<s3:for var=\"i\" from=\"0\" to=\"n\">${v:String(i)}</s3:for>"
				+ "<s3:foreach var=\"x\" items=\"a\">[${v:x}]</s3:foreach>"
				+ "<s3:if test=\"n>1\">big<s3:else/>small</s3:if>"
				+ "<s3:switch value=\"n\">\n<s3:case value=\"2\">two</s3:case><s3:default>other</s3:default></s3:switch>"
				+ "<s3:call name=\"add\" param=\"1,2\"/><s3:data name=\"greet\" push=\"true\"/>";
		// Trace of the expected output: the comment tag vanishes. The for loop from 0 to n=2
		// yields "01", so the upper bound is not reached. foreach gives [x][y], and n>1 picks
		// "big". The newline inside switch yields nothing, and case 2 gives "two". add(1,2)
		// returns "3". greet resolves to "Hi T\"1".
		assertEquals("<h1>T\"1</h1>\n01[x][y]bigtwo3Hi T\"1", js(fSrc));
		assertEquals("", new S3JSPaser(C_Data, false).s3code(0, 5));
	}

	@Test
	public void formTagsRenderTheirResources() throws Exception {
		String fSrc = "<s3:js>var rows=[{qty:\"5\"}];</s3:js><s3:subtable name=\"t\" recordvalue=\"r\">"
				+ "<s3:foreach var=\"r\" items=\"rows\"><s3:formdata name=\"qty\" subtable=\"t\"/></s3:foreach>"
				+ "</s3:subtable>";
		// The replaceAll removes line breaks and the spaces before them, so only the markup is
		// compared. The formdata value 5 comes from the current row r of the enclosing subtable.
		assertEquals("<table name=\"t\"><input name=\"qty\" value=\"5\"/></table>", js(fSrc).replaceAll("\\s*\n", ""));
		// A formdata outside any subtable gets an empty value.
		assertEquals("<input name=\"memo\" value=\"\"/>", js("<s3:formdata name=\"memo\"/>").trim());
	}

	@Test
	public void badTemplatesRaise() throws Exception {
		// Each pair holds a source and a fragment its error message must contain: crossed nesting,
		// an unclosed tag, an unknown tag, a refused h head, and the circular loop1/loop2 data.
		String[][] fCases = { { "<s3:if test=\"1\"><s3:for var=\"i\" from=\"0\" to=\"1\"></s3:if>", "tag not match" },
				{ "<s3:if test=\"1\">", "not end" }, { "<s3:nosuch/>", "not found" }, { "${h:x}", "not allow" },
				{ "${data:loop1}", "get data in loop" } };
		for (String[] fCase : fCases) {
			try {
				js(fCase[0]);
				// fail throws an AssertionError, which is not a RuntimeException, so it passes the
				// catch and fails the test.
				fail(fCase[0]);
			} catch (RuntimeException ex) {
				assertTrue(ex.getMessage(), ex.getMessage().contains(fCase[1]));
			}
		}
	}

	@Test
	public void expressionHeadsEscapeOnceOrTwice() throws Exception {
		// v escapes the quote once and vs escapes it twice. datas escapes common data once, and a
		// bare ${title} is written raw. hb:q writes nothing here, which leaves the trailing bar
		// last.
		assertEquals("a\\\"b|a\\\\\\\"b|T\\\"1|T\"1|", js("<s3:js>var q='a\"b';</s3:js>${v:q}|${vs:q}|${datas:title}|${title}|${hb:q}"));
	}

	@Test
	public void cssTemplateUsesCommonData() throws Exception {
		StringWriter fOut = new StringWriter();
		new S3CSSPaser(C_Data, false).doConvertCss(
				new StringReader("a{color:${data:color};}<s3:if test=\"false\">b{}</s3:if>"), fOut, newContext());
		// The false if drops "b{}" entirely.
		assertEquals("a{color:red;}", fOut.toString());
	}
}
