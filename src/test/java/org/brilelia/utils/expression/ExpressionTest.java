/*
 * Tests the expression engine. It round-trips date-time text, runs the sample main and checks its
 * printed output, and evaluates expressions through a callback that supplies the variable x and a
 * two-argument maximum function. Results are compared as the text getValueShow prints, so both the
 * value and its type decide a match. Malformed input must throw.
 */
package org.brilelia.utils.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.TimeZone;

import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.expression.impl.ExpressionUtils;
import org.junit.BeforeClass;
import org.junit.Test;

public class ExpressionTest {

	/** the engine runs in a zone that is not UTC **/
	@BeforeClass
	public static void zoneNotUTC() {
		// Runs once before all tests. Date conversions therefore run in a non-UTC default zone,
		// and the round trip must hold outside UTC.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
	}

	@Test
	public void dateTimesPrintBack() throws Exception {
		// Parsing and printing with the same format code 4 must give back the original text.
		long fTime = ExpressionUtils.strToDateTimeLong("2017.12.13T13:33:55", 4);
		assertEquals("2017.12.13T13:33:55", ExpressionUtils.dateTimeLongToStr(fTime, 4));
	}

	@Test
	public void mainReplacesAndCalculatesItsSample() throws Exception {
		// System.out is swapped to capture what main prints, and the finally block restores it
		// even if main throws.
		PrintStream fOld = System.out;
		ByteArrayOutputStream fOut = new ByteArrayOutputStream();
		System.setOut(new PrintStream(fOut, true, "UTF-8"));
		try {
			ExpressionService.main(new String[0]);
		} finally {
			System.setOut(fOld);
		}
		String fText = fOut.toString("UTF-8");
		assertTrue(fText, fText.contains("replace: if(1014 > 1000,\"demo_user\" + \" has level \" + round(1014 / 300.0),\"guest\")"));
		assertTrue(fText, fText.contains("result: value=demo_user has level 3.0,type=0"));
	}

	/** x is 4, max(a,b) the larger number **/
	private static final IExpressionCallback C_Callback = new IExpressionCallback() {
		@Override
		public void getValue(OperItemData aValueInfo, ResultTwoValue<Integer, Object> aResult, char[] aCharArray)
				throws Exception {
			if (!aValueInfo.getData().equals("x")) {
				ExpressionParse.raiseCompileException(aValueInfo, aCharArray, "not found value '%s'", aValueInfo.getData());
			}
			ExpressionUtils.setNumberValue(aResult, 4);
		}

		@Override
		public void calcFunction(OperItemFunction aFunction, List<ResultTwoValue<Integer, Object>> aParams,
				ResultTwoValue<Integer, Object> aResult, char[] aCharArray) throws Exception {
			ExpressionUtils.setNumberValue(aResult, Math.max(ExpressionUtils.getCalcNumberValue(aParams.get(0)),
					ExpressionUtils.getCalcNumberValue(aParams.get(1))));
		}
	};

	private static String calc(String aExpression) throws Exception {
		ResultTwoValue<Integer, Object> fResult = ExpressionService.calcResult(ExpressionService.compile(aExpression),
				C_Callback, aExpression);
		return ExpressionUtils.getValueShow(fResult.Value2, fResult.Value1.intValue());
	}

	@Test
	public void operatorsFollowPrecedenceAndBrackets() throws Exception {
		// Checked traces: 10-4-3 is (10-4)-3 = 3; 7.5%2.0 is 1.5, plus x (4) gives 5.5;
		// max(4,2.5)*2 is 8; "a"+x joins the string and number into "a4"; (-1)+x is 3.
		String[][] fCases = { { "1+2*3", "7" }, { "(1+2)*3", "9" }, { "10-4-3", "3" }, { "7.5%2.0+x", "5.5" },
				{ "max(x,2.5)*2", "8" }, { "x>3&&x<5", "true" }, { "!(x==4)||1>2", "false" },
				{ "\"a\"+x", "a4" }, { "(5)-(2)", "3" }, { "(-1)+x", "3" } };
		for (String[] fCase : fCases) {
			assertEquals(fCase[0], fCase[1], calc(fCase[0]));
		}
	}

	@Test
	public void keywordsAndMixedNumbersCompare() throws Exception {
		// Word operators are accepted in either case (AND, or), and int and decimal values compare
		// with each other (x == 4.0 is true).
		String[][] fCases = { { "x>3 AND x==4", "true" }, { "not (x==4)", "false" }, { "x<3 or x>3", "true" },
				{ "'Mia' like 'Mi'", "true" }, { "x in (1,4)", "true" }, { "3 > 2.5", "true" }, { "x == 4.0", "true" },
				{ "'b' > 'a'", "true" } };
		for (String[] fCase : fCases) {
			assertEquals(fCase[0], fCase[1], calc(fCase[0]));
		}
	}

	@Test
	public void badExpressionsRaise() throws Exception {
		// The inputs are: a trailing operator, an unclosed bracket, an unknown variable y
		// (rejected by the callback), and an unterminated string. Each must throw.
		for (String fExpression : new String[] { "1+", "(1+2", "y+1", "\"abc" }) {
			try {
				calc(fExpression);
				fail(fExpression);
			} catch (Exception ex) {
				// expected
			}
		}
	}
}
