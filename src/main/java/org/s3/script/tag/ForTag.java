/*
 * The s3:for tag: <s3:for var="i" from="0" to="n">...</s3:for> counts var from "from" up to, not including, "to".
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;

public class ForTag extends AbsS3ScriptTag {

	public ForTag() {
		fSingle = false;
		fTagName = "s3:for";
	}

	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return String.format("for(var %1$s=%2$s;%1$s<%3$s;%1$s++){", aData.getAttValue("var"),
				aData.getAttValue("from"), aData.getAttValue("to"));
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "}";
	}
}
