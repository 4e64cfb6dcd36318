/*
 * Implements the s3:data tag, which outputs a named piece of common data taken from the parser
 * callback, wrapped as a quoted JavaScript string literal when the push attribute is true.
 */
package org.s3.script.tag;

import org.s3.script.AbsS3ScriptTag;
import org.s3.script.IS3ScriptPaserCallback;
import org.s3.script.IS3ScriptTag;
import org.brilelia.utils.StringUtils;

/**
 * 
 * 公共数据	标签-提取公共的数据
 * 
 * 用于在S3脚本资源组中数据的统一调用	<br />
 * 当子资源很多的时候，有些数据需要在资源之间共享，那么可以在父级标签中定义一些数据，然后在子集的各个标签中使用<br />
 * 
 */
public class CommonDataTag extends AbsS3ScriptTag{
		
	/**	名称属性  		**/
	public static final String C_sAttname_Name = "name";

	/**	压入结果属性 **/
	public static final String C_sAttname_Push = "push";
	
	public CommonDataTag(){
		fSingle = true;
		fTagName = "s3:data";
	}
	
	/**
	 * 判断结果是否需要使用push的方式
	 * 
	 * @param aData
	 * @return
	 */
	private boolean readResultPush(IS3ScriptTag.ITagData aData){
		String fPush = aData.getAttValue(C_sAttname_Push);
		fResultPush = false;
		// A blank or missing push means false; only the text true in any case enables it, so "
		// TRUE " passes after trimming.
		if(StringUtils.isNoBlank(fPush)){
			fPush = fPush.trim().toLowerCase();
			return fPush.equalsIgnoreCase("true");
		}
		return false;
	}
	
	@Override
	public boolean isResultPush(IS3ScriptTag.ITagData aData){
		fResultPush = readResultPush(aData);
		return fResultPush;
	}

	@Override
	public String exportHead(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aPaserTxt) {
		
		String fName = aData.getAttValue(C_sAttname_Name);
		// The name attribute picks the data; the callback's text is output as it is unless push is
		// set.
		String fData = aPaserTxt.getCommonData(fName);
		
		fResultPush = readResultPush(aData);
		if(fResultPush){
			// Escapes the text with Java2JavaScriptStr and adds double quotes, so it can be pushed
			// as a string value.
			fData = String.format("\"%s\"", StringUtils.Java2JavaScriptStr(fData));
		}
		return fData;
	}

	@Override
	public String exportEnd(IS3ScriptTag.ITagData aData, IS3ScriptPaserCallback aPaserTxt) {
		// The tag outputs everything from exportHead; its end part contributes nothing.
		return null;
	}

	
}
