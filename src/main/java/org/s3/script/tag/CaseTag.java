/*
 * The s3:case tag: <s3:case value="1">...</s3:case> inside s3:switch.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;

/**
 * Its head opens a braced block and its end closes it, so the case body is wrapped between "case
 * ...:{" and "break;}".
 */
public class CaseTag extends AbsS3ScriptTag {

	public CaseTag() {
		fSingle = false;
		fTagName = "s3:case";
	}

	/**
	 * The value attribute is pasted as it stands: value="1" gives "case 1:{", so a string case
	 * value must carry its own script quotes.
	 */
	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return String.format("case %s:{", aData.getAttValue("value"));
	}

	/**
	 * The break ends each case, so control leaves the switch instead of falling through into the
	 * next case's body.
	 */
	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "break;}";
	}
}
