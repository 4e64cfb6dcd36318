/*
 * Handles the single tag s3:formdata, whose settings come from a properties resource kept in a
 * static IniFile shared by all instances. On export it settles the record value and the loop
 * variable. Each is taken from the tag's own attributes first and from the enclosing s3:subtable
 * tag second, then written into the tag data as a name=value pair and into the attribute map that
 * the head and end templates read.
 */
package org.s3.script.form;

import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;
import org.s3.script.tag.IniFileTag;
import org.brilelia.utils.IniFile;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;

public class FormDataTag extends IniFileTag {
	
	public final static String C_sParam_Loopvalue="loopvalue";
	public final static String C_sParam_Subtable = "subtable";
	public final static String C_sParam_RecordValue = "recordvalue";
	
	public final static String C_sResourceName_File = "org/s3/script/form/formdata.properties";
	private static IniFile fInifile = null;
	
	public FormDataTag(){
		super();
		fSingle = true;
		fTagName = "s3:formdata";
		fInifile = init( fInifile );
	}
	

	@Override
	protected void onExport(JSONObject aAttJSonValue, IS3ScriptTag.ITagData aData,
			IS3ScriptPaserCallback aCallback, boolean aIsHead) {
		String fSubtable = aAttJSonValue.getString(C_sParam_Subtable);
		String fLoopValue = aAttJSonValue.getString(C_sParam_Loopvalue);
		String fRecordvalue = aAttJSonValue.getString(C_sParam_RecordValue);
		
		IS3ScriptTag.ITagData fOwner = aCallback.findOwnerTagData( SubTableTag.C_sTag_SubTable );
		if( StringUtils.isBlank( fLoopValue ) && (fOwner!=null) ){
			fLoopValue = fOwner.getAttValue(C_sParam_Loopvalue);
		}
		
		if( StringUtils.isBlank( fRecordvalue ) && (fOwner!=null) ){
			fRecordvalue = fOwner.getAttValue(C_sParam_RecordValue);
		}
		
		// With no subtable attribute both values are dropped, even ones inherited from the
		// enclosing tag, so both come out as null.
		if( StringUtils.isBlank( fSubtable ) ){
			fLoopValue = "";
			fRecordvalue = "";
		}
		
		// A blank value is written as the literal text null; e.g. subtable set, loopvalue blank
		// and no enclosing subtable gives loopvalue=null.
		if( StringUtils.isBlank( fLoopValue ) ){
			fLoopValue = "null";
		}
		
		if( StringUtils.isBlank( fRecordvalue ) ){
			fRecordvalue = "null";
		}
		
		aAttJSonValue.put(C_sParam_RecordValue, fRecordvalue);
		aAttJSonValue.put(C_sParam_Loopvalue, fLoopValue);
		aData.setAttData(C_sParam_RecordValue+"="+fRecordvalue);
		aData.setAttData(C_sParam_Loopvalue+"="+fLoopValue);
		
	}


	@Override
	protected String getResourceName_IniFile() {
		return C_sResourceName_File;
	}


	@Override
	protected void initByConfig() {
		
	}


	@Override
	protected IniFile currentIniFile() {
		return fInifile;
	}
	
	
	
}
