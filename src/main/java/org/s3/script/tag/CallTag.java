/*
 * The single s3:call tag: <s3:call name="func@namespace" param="args"/> outputs what the script
 * function func of the namespace object returns for args, and records the call with the parser.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;
import org.brilelia.utils.StringUtils;

public class CallTag extends AbsS3ScriptTag {

	public CallTag() {
		fSingle = true;
		fResultPush = true;
		fTagName = "s3:call";
	}

	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		String fName = aData.getAttValue("name");
		aCallback.addCallMethod(fName);
		String fParam = StringUtils.getBlankStr(aData.getAttValue("param"));
		int fPos = fName.indexOf('@');
		if (fPos < 0) {
			return String.format("%s(%s)", fName, fParam);
		}
		return String.format("%s.%s(%s)", fName.substring(fPos + 1), fName.substring(0, fPos), fParam);
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aCallback) {
		return null;
	}
}
