/*
 * The s3:js tag: the text of <s3:js>...</s3:js> is script code, written into the generated function as it is.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;

public class JsTag extends AbsS3ScriptTag {

	public JsTag() {
		fSingle = false;
		fTagName = "s3:js";
	}

	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "";
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return "";
	}
}
