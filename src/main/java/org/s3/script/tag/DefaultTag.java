/*
 * The s3:default tag: <s3:default>...</s3:default> inside s3:switch, for values no case takes.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;

public class DefaultTag extends AbsS3ScriptTag {

	public DefaultTag() {
		fSingle = false;
		fTagName = "s3:default";
	}

	/**
	 * Emits "default:{" and exportEnd emits the matching "}". No break is added, so if a case
	 * label follows this block in the switch, control falls through into it.
	 */
	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "default:{";
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "}";
	}
}
