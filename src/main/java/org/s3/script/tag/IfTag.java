/*
 * The s3:if tag: <s3:if test="cond">...</s3:if> runs its body when the script condition holds.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;

public class IfTag extends AbsS3ScriptTag {

	public IfTag() {
		fSingle = false;
		fTagName = "s3:if";
	}

	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return String.format("if(%s){", aData.getAttValue("test"));
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "}";
	}
}
