/*
 * Handles the paired tag s3:subtable, configured from a properties resource held in a static
 * IniFile shared by all instances. At the opening tag it makes sure a loop variable name exists,
 * and at the closing tag it only changes two output settings on the parser callback.
 */
package org.s3.script.form;

import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;
import org.s3.script.tag.IniFileTag;
import org.brilelia.utils.IniFile;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;

public class SubTableTag extends IniFileTag {
	public final static String C_sTag_SubTable="s3:subtable";
	
	public final static String C_sParam_Loopvalue="loopvalue";
	
	public final static String C_sResourceName_File = "org/s3/script/form/subtable.properties";
	private static IniFile fInifile = null;
	
	
	
	public SubTableTag(){
		super();
		fSingle=false;
		fTagName = C_sTag_SubTable;
		fInifile = init( fInifile );
	}

	@Override
	protected String getResourceName_IniFile() {
		return C_sResourceName_File;
	}

	@Override
	protected void initByConfig() {
		
	}

	@Override
	protected void onExport(JSONObject aAttJSonValue, IS3ScriptTag.ITagData aData,
			IS3ScriptPaserCallback aCallback, boolean aIsHead) {
		if(aIsHead){
			String fLoopValue = aAttJSonValue.getString(C_sParam_Loopvalue);
			if(StringUtils.isBlank(fLoopValue)){
				// A blank loop name becomes i_ followed by the result of
				// StringUtils.createValueName(10), stored in both the attribute JSON and the tag
				// data so later readers see the same name.
				fLoopValue = "i_"+StringUtils.createValueName(10);
				aAttJSonValue.put(C_sParam_Loopvalue, fLoopValue);
				aData.setAttData(C_sParam_Loopvalue+"="+fLoopValue);
			}
		} else {
			aCallback.setSkipPushBlank(true);
			aCallback.setAddPreLn(false);
		}
	}

	@Override
	protected IniFile currentIniFile() {
		return fInifile;
	}

}
