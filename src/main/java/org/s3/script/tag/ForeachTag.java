/*
 * The s3:foreach tag: <s3:foreach var="x" items="arr">...</s3:foreach> runs its body once for each item of a script array, the item in var.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;

public class ForeachTag extends AbsS3ScriptTag {

	public ForeachTag() {
		fSingle = false;
		fTagName = "s3:foreach";
	}

	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return String.format("for(var %1$s_i=0;%1$s_i<%2$s.length;%1$s_i++){var %1$s=%2$s[%1$s_i];",
				aData.getAttValue("var"), aData.getAttValue("items"));
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "}";
	}
}
