/*
 * Holds a namespace, a function name and two URL lists, one for scripts and one for stylesheets,
 * and copies them to and from a JSON object under the four key constants. Static helpers turn a
 * JSON array into an array or a list of these holders. They put a null in the slot of any null or
 * empty element, so positions line up with the source. An instance can also be filled from a
 * template or namespace object, tested against a namespace and function name, and given another
 * holder's URLs ahead of its own.
 */
package org.s3.script;

import java.util.ArrayList;
import java.util.List;

import org.brilelia.utils.ArrayUtils;
import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.IJSonIEObject;
import org.brilelia.utils.json.JSONArray;
import org.brilelia.utils.json.JSONObject;

public class S3TemplateExportInfo implements IJSonIEObject { 
	/**
	 * Keys shared by importFromJSon and exportToJSon, so renaming one changes both the format read
	 * and the format written.
	 */
	public final static String C_sValueName_Namespace = "namespace";
	public final static String C_sValueName_Funcname = "funcname";
	public final static String C_sValueName_JSUrls = "jsurls";
	public final static String C_sValueName_CssUrls = "cssurls";

	public S3TemplateExportInfo() {
		
	}

	private String fNamespace;
	private String fFuncname;
	private String[] fJSUrls;
	private String[] fCssUrls;

	public String getNamespace() {
		return fNamespace;
	}
	public void setNamespace(String aNamespace) {
		fNamespace = aNamespace;
	}
	public String getFuncname() {
		return fFuncname;
	}
	public void setFuncname(String aFuncname) {
		fFuncname = aFuncname;
	}
	public String[] getJSUrls() {
		return fJSUrls;
	}
	public void setJSUrls(String[] aJSUrls) {
		fJSUrls = aJSUrls;
	}
	public String[] getCssUrls() {
		return fCssUrls;
	}
	public void setCssUrls(String[] aCssUrls) {
		fCssUrls = aCssUrls;
	}
	
	public void importFromJSon(JSONObject aJSON) {
		this.fNamespace = aJSON.getString(S3TemplateExportInfo.C_sValueName_Namespace);
		this.fFuncname = aJSON.getString(S3TemplateExportInfo.C_sValueName_Funcname);
		this.fJSUrls = JSONUtils.getStringArray(aJSON, S3TemplateExportInfo.C_sValueName_JSUrls);
		this.fCssUrls = JSONUtils.getStringArray(aJSON, S3TemplateExportInfo.C_sValueName_CssUrls);
	}
	/**
	 * Writes into the given object when there is one, overwriting these four keys and leaving any
	 * others in place; a null argument gets a fresh object. Null fields are passed to put as they
	 * are.
	 */
	public JSONObject exportToJSon(JSONObject aJSONObject) {
		JSONObject result;
		if(aJSONObject==null) {
			result = new JSONObject();
		} else {
			result = aJSONObject;
		}
		result.put(S3TemplateExportInfo.C_sValueName_Namespace, this.fNamespace);
		result.put(S3TemplateExportInfo.C_sValueName_Funcname, this.fFuncname);
		result.put(S3TemplateExportInfo.C_sValueName_JSUrls, this.fJSUrls);
		result.put(S3TemplateExportInfo.C_sValueName_CssUrls, this.fCssUrls);
		return result;
	}
	public void clear() {
		fNamespace = null;
		fFuncname = null;
		fJSUrls = null;
		fCssUrls = null;
	}
	

	/**
	 * A null array gives null and an empty one a zero-length array; otherwise the result is as
	 * long as the input, e.g. [{...}, {}, {...}] gives [holder, null, holder].
	 */
	public static S3TemplateExportInfo[] importFromJSon_Array(JSONArray aArray){
		if(aArray==null) return null;
		if(aArray.size()<=0) return new S3TemplateExportInfo[0];
		
		S3TemplateExportInfo[] result = new S3TemplateExportInfo[aArray.size()];
		for(int i=0;i<result.length;i++){
			JSONObject fItem = aArray.getJSONObject( i );
			if ( (fItem==null) || (fItem.isEmpty()) ){
				result[i] = null;
				continue;
			}
			result[i] = new S3TemplateExportInfo();
			result[i].importFromJSon(fItem);
		}
		return result;
	}
	
	/**
	 * The list is cleared before anything else, so a null or empty array leaves it empty; elements
	 * map to holders or nulls as in importFromJSon_Array.
	 */
	public static void importFromJSon_List(List<S3TemplateExportInfo> aList,JSONArray aArray){
		aList.clear();
		if(aArray==null) return;
		if(aArray.size()<=0) return;
		
		for(int i=0;i<aArray.size();i++){
			JSONObject fItem = aArray.getJSONObject( i );
			if ( (fItem==null) || (fItem.isEmpty()) ){
				aList.add(null);
				continue;
			}
			S3TemplateExportInfo fItemObj = new S3TemplateExportInfo();
			fItemObj.importFromJSon(fItem);
			aList.add(fItemObj);
		}
	}
	
	public final void assginTemplate( IS3ScriptTemplate aTemplate ){
		this.fFuncname = aTemplate.getFuncName();
		this.fNamespace = aTemplate.getNamespace();
	}
	
	public final void assginNameSpace( S3NamespaceInfo aNamespace ){
		this.fNamespace = aNamespace.getName();
	}
	
	public final boolean macthFunction( String aNameSpace,String aFuncName ){
		if( StringUtils.sameString(aNameSpace, this.fNamespace)==false ) return false;
		return StringUtils.sameString(aFuncName, this.fFuncname);
	}
	
	/**
	 * True for an entry that names a whole namespace: the namespace must match and the function
	 * name must be blank.
	 */
	public final boolean macthNamespace(String aNameSpace){
		if( StringUtils.sameString(aNameSpace, this.fNamespace)==false ) return false;
		return StringUtils.isBlank(this.fFuncname);
	}
	
	/**
	 * The other holder's URLs are gathered first and this holder's after them, so other JS [b]
	 * with own JS [a] becomes [b, a].
	 */
	public final void margeUrlInfo( S3TemplateExportInfo aInfo ){
		if(aInfo==null) return;
		ArrayList<String> ftemp = new ArrayList<String>();
		if(aInfo.fJSUrls!=null){
			ArrayUtils.putArrayToList(ftemp, aInfo.fJSUrls);
		}
		ArrayUtils.putArrayToList(ftemp, this.fJSUrls);
		this.fJSUrls = ftemp.toArray( new String[0] );
		// Emptied so the stylesheet list does not pick up the script URLs; the stylesheet list is
		// rebuilt only when the other holder has one.
		ftemp.clear();
		if(aInfo.fCssUrls!=null){
			ArrayUtils.putArrayToList(ftemp, aInfo.fCssUrls);
			ArrayUtils.putArrayToList(ftemp, this.fCssUrls);
			this.fCssUrls = ftemp.toArray( new String[0] );
			ftemp.clear();
		}
	}

}
