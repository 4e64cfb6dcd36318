/*
 * Renders a CSS template in two passes. doConvertCss first has the base parser turn the template,
 * with the registered control tags, into the source of a JavaScript function named cssmakefunc.
 * runJsCode then compiles and runs that function with JSRunEngine, passing this parser to the
 * engine, and the returned string is written out. Expressions met while parsing go through
 * getExpressionValue, which pulls common data via ScriptUtils and reports vs: and h: as not
 * allowed.
 */
package org.s3.script.impl;

import java.io.IOException;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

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

public class S3CSSPaser extends S3ScriptPaserBase {

	private String fParseFileName;
	private boolean fInPush = false;
	
	public S3CSSPaser( JSONObject aCommonData,boolean aMakeBuildVersion ){
		super( aCommonData,aMakeBuildVersion );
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
	
	@Override
	public boolean isInPush() {
		return fInPush ;
	}

	public void setInPush(boolean aInPush) {
		fInPush = aInPush;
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


	/**
	 * Always empty, so the script runs with no extra global objects.
	 */
	private static HashMapList<String, Object> makeGlobalObjMap(){
		HashMapList<String, Object> result = new HashMapList<String, Object>();
		return result;
	}

	@Override
	protected String getExpressionValue(String aType, String aExpression,boolean aIsInner) {
		// Inner expressions return the data itself, with datas: escaped once; outer data: is
		// escaped once and outer datas: twice, so a value containing a quote gets one escaping
		// pass or two.
		if( aIsInner ){
			if("datas:".equals(aType)){
				return StringUtils.Java2JavascriptStrVs(this.getCommonData( aExpression ));
			}
			return this.getCommonData( aExpression );
		}else if("vs:".equals(aType)){
			// The type and the current line go to ExceptionUtils; the empty string is returned
			// only if that call comes back.
			ExceptionUtils.raiseExceptionFormat("not allow expression '%s',lineNumber=%d",aType,this.getLineNo());
			return "";
		}else if( "v:".equals( aType ) ){
			// Emits code that leaves the surrounding string literal, appends c2v of the expression
			// at run time and reenters it; expression x becomes "+c2v(x)+".
			return String.format("\"+c2v(%s)+\"", aExpression);
		}else if( "h:".equals( aType ) ){
			ExceptionUtils.raiseExceptionFormat("not allow expression '%s',lineNumber=%d",aType,this.getLineNo());
			return "";
		}else if( "data:".equals( aType ) ){
			return String.format("%s", StringUtils.Java2JavascriptStrVs(this.getCommonData( aExpression )));
		}else if("datas:".equals( aType )){
			return String.format("%s", StringUtils.Java2JavascriptStrVs(StringUtils.Java2JavascriptStrVs(this.getCommonData( aExpression ))));
		}
		// Any other type yields an empty string.
		return "";
	}
	
	public String c2v(String aString){
		if(aString==null) return null;
		return aString;
	}
	
	/**
	 * Escapes through Java2JavascriptStrVs; null stays null.
	 */
	public String c2vs(String aString){
		if(aString==null) return null;
		return StringUtils.Java2JavascriptStrVs(aString);
	}
	
	private static String C_sFuncName_Cssreander = "cssmakefunc";
	
	public void doConvertCss( Reader aReader,Writer aWriter,IS3ScriptParserContext aFinder ) throws IOException{
		Writer fTempWriter = new StringWriter();
		// No parameters; the function source is buffered in memory because it has to be complete
		// before it can be compiled.
		doConvertFunction(C_sFuncName_Cssreander, new String[0], aReader, fTempWriter , aFinder);
		fTempWriter.flush();
		String fJsCode = fTempWriter.toString();
		String result = runJsCode(fJsCode);
		aWriter.write(result);
	}
	
	private final String runJsCode( String aJsCode ){
		JSRunEngine fJSRunEngine = new JSRunEngine();
		HashMapList<String, Object> fGlobalValues = makeGlobalObjMap();
		// Records the stage reached, so the error message says whether compiling (0) or running
		// (1) failed.
		int fErrorPos=0;
		try{
			Object fFunc = fJSRunEngine.complileFunction( C_sFuncName_Cssreander, aJsCode, this,fGlobalValues );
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
			// The full generated script goes into the exception text ahead of the stage message.
			throw ExceptionUtils.newExceptionFormat("jscode:\r\n%s\r\n%s", aJsCode, fErrorMsg);
		}
	}

	@Override
	public String getCommonData( String aName ){
		String [] fNotScriptList = null;
		if( this.fParserContext!=null ){
			fNotScriptList = fParserContext.getNotScriptList();
		}
		return ScriptUtils.getCommonData(fParserContext != null && fParserContext.useCacheWeInstance(), this.getCommonData(), aName, fNotScriptList,isMakeBuildVersion());
	}	
	
}
