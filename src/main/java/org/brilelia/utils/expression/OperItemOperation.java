/*
 * Holds one operator token: its text, its operator code from OperType, a single character, bracket
 * level and start and end positions. exportToJSon writes these fields with "itemtype" 1, and
 * importFromJSon reads them back. toRepalceStr turns the code into its replace-form spelling
 * through OperType.
 */
package org.brilelia.utils.expression;

import org.brilelia.utils.expression.impl.ExpressionUtils;
import org.brilelia.utils.json.JSONObject;

public class OperItemOperation implements IOperItem { //操作符，如:+ - * / >= <>等
	
	public static final String C_sValueName_Text = "text";
	public static final String C_sValueName_Operation = "operation";
	public static final String C_sValueName_OpertiaonChar = "opertiaonchar";
	public static final String C_sValueName_Level = "level";
	public static final String C_sValueName_Start = "start";
	public static final String C_sValueName_End = "end";
	
	String fText; 
	int fOperation;
	char fOpertiaonChar;
	int fLevel;
	int fStart;
	int fEnd; //结束位置
	
	public String getText() {
		return fText;
	}
	public void setText(String aText) {
		this.fText = aText;
	}
	public int getOperation() {
		return fOperation;
	}
	public void setOperation(int aOperation) {
		this.fOperation = aOperation;
	}
	public char getOpertiaonChar() {
		return fOpertiaonChar;
	}
	public void setOpertiaonChar(char aOpertiaonChar) {
		this.fOpertiaonChar = aOpertiaonChar;
	}
	public int getLevel() {
		return fLevel;
	}
	public void setLevel(int aLevel) {
		this.fLevel = aLevel;
	}
	public int getStart() {
		return fStart;
	}
	public void setStart(int aStart) {
		this.fStart = aStart;
	}
	public int getEnd() {
		return fEnd;
	}
	public void setEnd(int aEnd) {
		this.fEnd = aEnd;
	}
	/**
	 * The "opertiaonchar" value must be present and non-empty, since only its first character is
	 * kept through charAt(0).
	 */
	public void importFromJSon(JSONObject aJSON){
		fText = aJSON.getString(C_sValueName_Text);
		fOperation = aJSON.getIntValue(C_sValueName_Operation);
		String ftemp = aJSON.getString(C_sValueName_OpertiaonChar);
		fOpertiaonChar = ftemp.charAt(0);
		fLevel =aJSON.getIntValue(C_sValueName_Level);
		fStart = aJSON.getIntValue(C_sValueName_Start);
		fEnd = aJSON.getIntValue(C_sValueName_End);
	}
	public JSONObject exportToJSon(JSONObject aJSONObject) {
		JSONObject result;
		if(aJSONObject == null){
			result = new JSONObject();
		}else{
			result = aJSONObject;
		}
		result.put(C_sValueName_NodeType, C_iNodeType_Operation);
		result.put(C_sValueName_Text, fText);
		result.put(C_sValueName_Operation, fOperation);
		// The char is written as a one-character string, which importFromJSon reads back with
		// charAt(0).
		result.put(C_sValueName_OpertiaonChar, fOpertiaonChar+"");
		result.put(C_sValueName_Level, fLevel);
		result.put(C_sValueName_Start, fStart);
		result.put(C_sValueName_End, fEnd);
		return result;
	}
	/**
	 * An operator counts as neither a function nor data.
	 */
	public boolean isFunction(){
		return false;
	}
	public void clear(){
		fText = null;
		fOperation = OperType.C_iType_Null;
		fOpertiaonChar = 0;
		fLevel = 0;
		fStart = 0;
		fEnd = 0;
	}
	public boolean isData(){
		return false;
	}
	public String toString(){
		String result = "";
		result+="Operation="+fOperation+",";
		
		result+="OpertiaonChar="+fOpertiaonChar+",";
		result+="Level="+fLevel+",";
		result+="Text: "+fText+",";
		result+="Start="+fStart+",";
		result+="End="+fEnd+",";
		return result;
	}
	/**
	 * Looks up the replace-form spelling of the code; when ExpressionUtils.isDoubleOperation
	 * reports the code as binary, spaces are added on both sides, so Equal (1) gives " = ".
	 */
	public String toRepalceStr(IExpressionCallback aCallBack,char[] aCharArray) throws Exception{ //返回用于ReplaceAll用的字符串
		String result = OperType.OperType2ReplaceStr(fOperation);
		if(ExpressionUtils.isDoubleOperation(fOperation)){ //双目操作运算符，就要前后各加一个空格
			return " "+result+" ";
		}
		else return result;
	}
}
