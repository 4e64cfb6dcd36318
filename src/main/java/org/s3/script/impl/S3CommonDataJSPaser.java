/*
 * Renders a JavaScript template in two passes, like the CSS parser. doConvertJs turns the template
 * and its registered tags into a function named commondatajsmakefunc. runJsCode compiles and runs
 * it with JSRunEngine, and the string it returns is written out. Unlike the CSS parser it skips
 * line breaks after tag ends by default and accepts any object in c2v and c2vs. It also resolves
 * common data through ScriptUtils.getCommonData_Inner, using the stack map and not-script list
 * given to its constructor rather than the context's list.
 */
package org.s3.script.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

import org.s3.script.IS3ScriptParserContext;
import org.s3.script.javascript.JSRunEngine;
import org.s3.script.tag.CaseTag;
import org.s3.script.tag.CommonDataTag;
import org.s3.script.tag.DefaultTag;
import org.s3.script.tag.ElseTag;
import org.s3.script.tag.ForTag;
import org.s3.script.tag.ForeachTag;
import org.s3.script.tag.IfTag;
import org.s3.script.tag.JsTag;
import org.s3.script.tag.SwitchTag;
import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.HashMapList;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.JSONObject;

public class S3CommonDataJSPaser extends S3ScriptPaserBase {

	private String fParseFileName;
	/**
	 * Passed by reference to every common-data lookup; the caller's map is not copied.
	 */
	private HashMap<String, String> fStack ;
	private String[] fNotScriptList ;
	private boolean fInPush = false;
	
	public S3CommonDataJSPaser( JSONObject aCommonData,boolean aMakeBuildVersion,HashMap<String, String> aStack,String [] aNotScriptList ){
		super( aCommonData,aMakeBuildVersion );
		// Skipping tag-end line breaks is the default here; setSkipTagEndLn can turn it off.
		fSkipTagEndLn = true;
		fStack = aStack;
		fNotScriptList = aNotScriptList;
		this.setAllowExpression(true);
		C_sFunctionHead = "function %s(%s){";
		regTag(new IfTag());
		regTag(new ElseTag());
		regTag(new ForTag());
		regTag(new ForeachTag());
		regTag(new JsTag());
		
		regTag(new SwitchTag());
		regTag(new CaseTag());
		regTag(new DefaultTag());
		regTag(new CommonDataTag());
	}
	
	public void setSkipTagEndLn(boolean aSkipTagEndLn){
		fSkipTagEndLn = aSkipTagEndLn;
	}
	
	@Override
	public String getParseFileName() {
		return fParseFileName;
	}
	
	public void setParseFileName(String aParseFileName){
		fParseFileName = aParseFileName;
	}

	@Override
	public boolean isInJspParser() {
		return false;
	}


	private static HashMapList<String, Object> makeGlobalObjMap(){
		HashMapList<String, Object> result = new HashMapList<String, Object>();
		return result;
	}

	@Override
	public boolean isInPush() {
		return fInPush ;
	}

	public void setInPush(boolean aInPush) {
		fInPush = aInPush;
	}
	
	@Override
	protected String getExpressionValue(String aType, String aExpression,boolean aIsInner) {
		// Inner expressions return the data, with datas: escaped once; outer data: is escaped once
		// and datas: twice, v: becomes a run-time c2v call, and vs: and h: are reported as not
		// allowed.
		if( aIsInner ){
			if("datas:".equals(aType)){
				return StringUtils.Java2JavascriptStrVs(this.getCommonData( aExpression ));
			}
			return this.getCommonData( aExpression );
		}else if("vs:".equals(aType)){
			// The empty return is reached only if ExceptionUtils returns instead of throwing.
			ExceptionUtils.raiseExceptionFormat("not allow expression '%s',lineNumber=%d",aType,this.getLineNo());
			return "";
		}else if( "v:".equals( aType ) ){
			return String.format("\"+c2v(%s)+\"", aExpression);
		}else if( "h:".equals( aType ) ){
			ExceptionUtils.raiseExceptionFormat("not allow expression '%s',lineNumber=%d",aType,this.getLineNo());
			return "";
		}else if( "data:".equals( aType ) ){
			return String.format("%s", StringUtils.Java2JavascriptStrVs(this.getCommonData( aExpression )));
		}else if("datas:".equals( aType )){
			return String.format("%s", StringUtils.Java2JavascriptStrVs(StringUtils.Java2JavascriptStrVs(this.getCommonData( aExpression ))));
		}
		return "";
	}
	
	/**
	 * Strings pass through unchanged and other objects use toString, so an Integer 5 becomes "5";
	 * null stays null.
	 */
	public String c2v(Object aString){
		if(aString==null) return null;
		if(aString instanceof String) return (String)aString;
		return aString.toString();
	}
	
	/**
	 * Converts with c2v first, then escapes with Java2JavascriptStrVs.
	 */
	public String c2vs(Object aString){
		if(aString==null) return null;
		return StringUtils.Java2JavascriptStrVs( c2v(aString) );
	}
	
	private static String C_sFuncName_Jsreander = "commondatajsmakefunc";
	
	public void doConvertJs( Reader aReader,Writer aWriter,IS3ScriptParserContext aFinder ) throws IOException{
		Writer fTempWriter = new StringWriter();
		// Buffered in a StringWriter because the whole function must exist before runJsCode can
		// compile it.
		doConvertFunction(C_sFuncName_Jsreander, new String[0], aReader, fTempWriter , aFinder);
		fTempWriter.flush();
		String fJsCode = fTempWriter.toString();
		String result = runJsCode(fJsCode);
		aWriter.write(result);
	}
	
	
	private final String runJsCode( String aJsCode ){
		JSRunEngine fJSRunEngine = new JSRunEngine();
		HashMapList<String, Object> fGlobalValues = makeGlobalObjMap();
		// 0 means compiling failed and 1 means running failed; the message says which, after the
		// full script text.
		int fErrorPos=0;
		try{
			Object fFunc = fJSRunEngine.complileFunction( C_sFuncName_Jsreander, aJsCode, this,fGlobalValues );
			fErrorPos = 1;
			String result = fJSRunEngine.runJsByFunc(fFunc, this, fGlobalValues);
			fErrorPos = 2;
			return result;
		}catch( Exception ex ){
			String fErrorMsg;
			if(fErrorPos==0){
				fErrorMsg = "complileFunction error:"+ex.getMessage();
			}else if(fErrorPos==1){
				fErrorMsg = "runJsByFunc error:"+ex.getMessage();
			}else{
				fErrorMsg = "pos "+fErrorPos+" error:"+ex.getMessage();
			}
			throw ExceptionUtils.newExceptionFormat("jscode:\r\n%s\r\n%s", aJsCode, fErrorMsg);
		}
	}

	@Override
	public String getCommonData( String aName ){
		// Uses the constructor's stack and not-script list, and only the cache flag from the
		// parser context.
		return ScriptUtils.getCommonData_Inner(fParserContext.useCacheWeInstance(), this.getCommonData(), aName,fStack ,fNotScriptList,isMakeBuildVersion());
	}
	
}
