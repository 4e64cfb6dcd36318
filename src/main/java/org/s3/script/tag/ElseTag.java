/*
 * The single s3:else tag inside s3:if: <s3:else/> starts the else branch, <s3:else test="c"/>
 * an else-if branch.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;
import org.brilelia.utils.StringUtils;

public class ElseTag extends AbsS3ScriptTag {

	public ElseTag() {
		fSingle = true;
		fTagName = "s3:else";
	}

	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		String fTest = aData.getAttValue("test");
		if (StringUtils.isBlank(fTest)) {
			return "}else{";
		}
		return String.format("}else if(%s){", fTest);
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return null;
	}
}
