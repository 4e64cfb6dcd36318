/*
 * Parses INI-style text into an ordered list of named sections and returns each section's raw text
 * in several forms. loadFromReader drops earlier content, strips a BOM from the first line and
 * starts a section at each line matching the bracket header pattern. Every other line is appended
 * with CRLF to the current section, and lines before any header go into a section built from an
 * empty header. Lookups resolve names through findIniSegmentIndex and then return the text as a
 * string, Properties, a line array, or a NamedList of name/value pairs.
 */
package org.brilelia.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFile {

	public interface IniSegement {
		String getSegmentName();

		void setSegmentName(String aSegmentName);

		String getSegmentText();

		void setSegmentText(String aSegmentText);

		Properties asProperties();
	}

	/**
	 * Non-static inner class whose fSegmentText loadFromReader appends to directly.
	 */
	private class IniSegementImpl implements IniSegement {

		private String fSegmentName;
		private StringBuilder fSegmentText = new StringBuilder();

		@Override
		public String getSegmentName() {
			return fSegmentName;
		}

		@Override
		public void setSegmentName(String aSegmentName) {
			this.fSegmentName = aSegmentName;
		}

		@Override
		public String getSegmentText() {
			return this.fSegmentText.toString();
		}

		@Override
		public void setSegmentText(String aSegmentText) {
			this.fSegmentText = new StringBuilder(aSegmentText);
		}

		/**
		 * Builds a new Properties from the current text on every call, so changes to the returned
		 * object do not reach the section. On IOException the stack trace is printed and the
		 * partly filled object is returned.
		 */
		public Properties asProperties() {
			Properties result = new Properties();
			if (result != null) {
				StringReader pReader = new StringReader(this.fSegmentText.toString());
				try {
					StreamUtils.loadToProperties(pReader, result);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			return result;
		}
	}

	private List<IniSegementImpl> fSegements = new ArrayList<IniSegementImpl>();

	public IniFile() {
		super();
	}

	/**
	 * Linear scan using StringUtils.sameText; with duplicate section names the first one wins. It
	 * returns -1 when nothing matches, which getIniSegementByIndex turns into null.
	 */
	private int findIniSegmentIndex(String aName) {
		for (int i = 0; i < fSegements.size(); i++) {
			IniSegementImpl fitem = fSegements.get(i);
			if (StringUtils.sameText(fitem.getSegmentName(), aName)) {
				return i;
			}
		}
		return -1;
	}

	public final IniSegement getIniSegement(String aName) {
		int fIndex = findIniSegmentIndex(aName);
		return getIniSegementByIndex(fIndex);
	}

	public final String getSegementText(String aName) {
		IniSegement result = getIniSegement(aName);
		if (result == null) {
			return null;
		}
		return result.getSegmentText();
	}

	public Properties getSegementProperties(String aName) {
		IniSegement fSegement = getIniSegement(aName);
		if (fSegement == null) {
			return null;
		}
		return fSegement.asProperties();
	}

	/**
	 * Returns the shared empty array instead of null for a missing section, unlike the other
	 * getters. The text is split on "\r\n", the separator loadFromReader appends.
	 */
	public final String[] getSegementArray(String aName) {
		IniSegement fSegement = getIniSegement(aName);
		if (fSegement == null) {
			return IConst.C_aString_Zero;
		}
		return StringUtils.splitToArray(fSegement.getSegmentText(), "\r\n", true);
	}

	/**
	 * Returns null for a missing section, but an empty list for a section whose text is blank.
	 */
	public final NamedList<INameValue> getSegementList(String aName) {
		IniSegement fSegement = getIniSegement(aName);
		if (fSegement == null) {
			return null;
		}

		NamedList<INameValue> result = new NamedList<INameValue>() {

			@Override
			public INameValue newItem() {
				return new NameValue();
			}
		};

		String fTemp = fSegement.getSegmentText();
		if (StringUtils.isBlank(fTemp)) {
			return result;
		}
		try {
			BufferedReader bf = new BufferedReader(new StringReader(fTemp));
			try {
				// Reads line by line until readLine returns null; lines that
				// StringUtils.splitNameValue_NameValue maps to null are dropped. An IOException is
				// passed to ExceptionUtils.raiseException.
				do {
					String ftemp = bf.readLine();
					if (ftemp != null) {
						INameValue fNameValue = StringUtils.splitNameValue_NameValue(ftemp);
						if (fNameValue != null) {
							result.addItem(fNameValue);
						}
					}
					if (ftemp == null) {
						break;
					}
				} while (true);
			} finally {
				bf.close();
			}
		} catch (IOException ex) {
			ExceptionUtils.raiseException(ex);
		}

		return result;
	}

	/**
	 * An out-of-range index, including the -1 from a failed lookup, yields null instead of
	 * throwing.
	 */
	public final IniSegement getIniSegementByIndex(int aIndex) {
		if (aIndex < 0) {
			return null;
		}

		if (aIndex >= fSegements.size()) {
			return null;
		}

		return fSegements.get(aIndex);
	}

	public final void clear() {
		fSegements.clear();
	}

	/**
	 * After trimming, a header is brackets around letters, digits, spaces, CJK characters or chars
	 * in \x80-\xff, optionally with word characters outside the brackets. "[main]" and " [数据 1] "
	 * match, but "[a-b]" and "[a_b]" do not. The pattern is recompiled on every call.
	 */
	private static boolean isSegementHead(String aLine) {
		if (aLine == null) {
			return false;
		}

		// 定义正则表达式规则
		final String C_sRegex_SegementHead = "^\\w*\\[([A-Za-z0-9\\x20]|[\\u4e00-\\u9fa5]|[\\x80-\\xff])*\\]\\w*$";
		Pattern p = Pattern.compile(C_sRegex_SegementHead);

		Matcher m = p.matcher(aLine.trim());
		return m.matches();
	}

	/**
	 * Trims the line and passes it to StringUtils.deleteBracket with "[" and "]".
	 */
	private static String getSegementName(String aLine) {
		aLine = aLine.trim();
		return StringUtils.deleteBracket(aLine, "[", "]");
	}

	public final int size() {
		return fSegements.size();
	}

	/**
	 * Demo entry point: loads a classpath resource as UTF-8 and prints every section's name and
	 * text.
	 */
	public static void main(String[] args) {
		try {
			final String ftemp = "cn/cubetech/axcloud/service/test.properties";
			IniFile fInifile = new IniFile();
			fInifile.loadFromReader(StreamUtils.getResourceReader(ftemp, "UTF-8"));

			for (int i = 0; i < fInifile.size(); i++) {
				IniSegement fitem = fInifile.getIniSegementByIndex(i);
				System.out.println(String.format("segement name='%s',text=%s", fitem.getSegmentName(),
						fitem.getSegmentText()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Expects a whole header line rather than a bare name, because getSegementName trims it and
	 * removes the brackets.
	 */
	private final IniSegementImpl createSegement(String aName) {
		IniSegementImpl fItem = null;
		fItem = new IniSegementImpl();
		fItem.setSegmentName(getSegementName(aName));
		return fItem;
	}

	/**
	 * Replaces any loaded sections, since loadFromReader clears first; the charset is handed to
	 * StreamUtils.createFileReader.
	 */
	public final void loadFromFile(File aFile, String aCharset) throws IOException {
		Reader fReader = StreamUtils.createFileReader(aFile, aCharset);
		loadFromReader(fReader);
	}

	public final void loadFromReader(Reader aReader) throws IOException {
		IniSegementImpl fItem = null;
		boolean fIsFirst = true;

		// Clearing first makes each load a replacement, not a merge.
		this.clear();
		BufferedReader fReader = new BufferedReader(aReader);
		try {
			String fLine = "";
			while (fLine != null) {

				fLine = fReader.readLine();
				// At end of input, continue goes back to the while test, which sees null and
				// exits.
				if (fLine == null)
					continue;

				// Only the first line can carry a BOM; stripping it keeps a header on line one
				// matchable by the regex.
				if (fIsFirst) {
					fLine = StringUtils.deleteBOM(fLine);
					fIsFirst = false;
				}

				if (isSegementHead(fLine)) {
					fItem = createSegement(fLine);
					fSegements.add(fItem);
					continue;
				}

				// Text before the first header gets a section from an empty header line. Blank and
				// comment lines are also kept as ordinary text.
				if (null == fItem) {
					fItem = createSegement("");
					fSegements.add(fItem);
				}

				// CRLF is appended whatever the source line endings were, so getSegementArray can
				// split on "\r\n".
				fItem.fSegmentText.append(fLine);
				fItem.fSegmentText.append("\r\n");

			}
		} finally {
			// Closing the BufferedReader also closes the Reader passed in.
			fReader.close();
		}
	}

}
