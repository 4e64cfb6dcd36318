/*
 * Base of the script tags: holds the tag name and the single and push flags, and gives each use
 * of the tag its own attribute data, read from the text of the tag head such as
 * name="a" test='b' c=d.
 */
package org.s3.script;

import java.util.LinkedHashMap;

public abstract class AbsS3ScriptTag implements IS3ScriptTag {

	/**
	 * When true the parser neither stacks the tag data nor expects an end tag, so exportHead is
	 * the tag's only output.
	 */
	protected boolean fSingle = false;
	protected String fTagName;
	/**
	 * Returned by isResultPush for every tag data; when true the parser writes the export text as
	 * s3out.push(text); instead of writing it as plain code.
	 */
	protected boolean fResultPush = false;

	/**
	 * Attributes of one use of a tag; the LinkedHashMap gives names in first-seen order, and a
	 * repeated name keeps its first place but takes the last value.
	 */
	private static class S3TagData implements IS3ScriptTag.ITagData {
		private final IS3ScriptTag fOwnerTag;
		private final LinkedHashMap<String, String> fAtts = new LinkedHashMap<String, String>();

		private S3TagData(IS3ScriptTag aOwnerTag) {
			fOwnerTag = aOwnerTag;
		}

		@Override
		public IS3ScriptTag getOwnerTag() {
			return fOwnerTag;
		}

		@Override
		public String getAttValue(String aAttName) {
			return fAtts.get(aAttName);
		}

		/**
		 * 读入属性文本,一个属性的值可以用双引号,单引号或不用引号
		 * **/
		@Override
		public void setAttData(String aAttData) {
			int i = 0;
			int fLen = aAttData.length();
			while (i < fLen) {
				// Each pass takes the text up to the next = as the trimmed name, so stray words
				// before it join the name (x a=1 gives the name x a); text left with no = ends the
				// loop and is dropped. name="a" test='b' c=d gives name a, test b, c d.
				int fEq = aAttData.indexOf('=', i);
				if (fEq < 0) {
					break;
				}
				String fName = aAttData.substring(i, fEq).trim();
				i = fEq + 1;
				while (i < fLen && Character.isWhitespace(aAttData.charAt(i))) {
					i++;
				}
				int fEnd;
				if (i < fLen && (aAttData.charAt(i) == '"' || aAttData.charAt(i) == '\'')) {
					// A quoted value runs to the next copy of the same quote char; with no closing
					// quote indexOf gives -1, and the value then runs to the end of the text.
					fEnd = aAttData.indexOf(aAttData.charAt(i), i + 1);
					i++;
				} else {
					fEnd = i;
					while (fEnd < fLen && !Character.isWhitespace(aAttData.charAt(fEnd))) {
						fEnd++;
					}
				}
				if (fEnd < 0) {
					fEnd = fLen;
				}
				fAtts.put(fName, aAttData.substring(i, fEnd));
				// Steps past the closing quote, or past the whitespace char after an unquoted
				// value.
				i = fEnd + 1;
			}
		}

		@Override
		public String[] getAttNames() {
			return fAtts.keySet().toArray(new String[0]);
		}
	}

	@Override
	public IS3ScriptTag.ITagData newTagData() {
		return new S3TagData(this);
	}

	@Override
	public String getTagName() {
		return fTagName;
	}

	@Override
	public boolean isSingle() {
		return fSingle;
	}

	@Override
	public boolean isResultPush(IS3ScriptTag.ITagData aTagData) {
		return fResultPush;
	}

	@Override
	public void setSingle(boolean aSingle) {
		fSingle = aSingle;
	}

	@Override
	public boolean getNoSkipEndLn() {
		return false;
	}
}
