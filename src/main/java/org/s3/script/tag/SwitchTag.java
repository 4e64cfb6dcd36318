/*
 * The s3:switch tag: <s3:switch value="x"> holds s3:case and s3:default tags; blank text directly inside it is not output.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;

public class SwitchTag extends AbsS3ScriptTag {

	public SwitchTag() {
		fSingle = false;
		fTagName = "s3:switch";
	}

	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return String.format("switch(%s){", aData.getAttValue("value"));
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "}";
	}
}
