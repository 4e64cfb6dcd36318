/*
 * Holds one function call from a parsed expression: its name, bracket level, start and end
 * positions, and a list of parameters where each parameter is its own token list. putParamItem and
 * newParam build the parameter lists, and sortToRpn rewrites each one through
 * ExpressionUtils.sortToRpn, guarded by fSortRpn so it runs once. calcFunc evaluates every
 * parameter with ExpressionParse.calcResult, then either answers the built-in "_array" itself or
 * hands the evaluated values to the callback. exportToJSon and importFromJSon round-trip the tree,
 * and createByNodeType uses the "itemtype" code to rebuild nested items.
 */
package org.brilelia.utils.expression;

import java.util.ArrayList;
import java.util.List;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.expression.impl.ExpressionUtils;
import org.brilelia.utils.json.JSONArray;
import org.brilelia.utils.json.JSONObject;

public class OperItemFunction implements IOperItem,IOperItemCalcData { //几个参数可以括成一个函数的存储结构
	
	public static final String C_sValueName_Name = "name";
	public static final String C_sValueName_Level = "level";
	public static final String C_sValueName_Start = "start";
	public static final String C_sValueName_End = "end";
	public static final String C_sValueName_Params = "params";
	
	public static final String C_sSysFunc_Array = "_array";
	 
	private String fName; //数据串
	private int fLevel; //括号层次
	private int fStart; //起始位置
	private int fEnd; //结束位置
	
	/**
	 * Set only by sortToRpn once every parameter is in reverse Polish order; clear and
	 * changeToFunction reset it to false.
	 */
	private boolean fSortRpn;//参数是否调用了sortToRpn
	
	/**
	 * Outer index is the parameter position and each inner list holds that parameter's tokens;
	 * toString and writeItemToJSon accept null inner lists and null tokens.
	 */
	private ArrayList<ArrayList<IOperItem>> fParams = new ArrayList<ArrayList<IOperItem>>(); //多个参数，每个参数是一个IOperItem的List
	
	public OperItemFunction(){
		this.fSortRpn = false;
	}
	
	 
	
	public String getName() {
		return fName;
	}



	public void setName(String aName) {
		this.fName = aName;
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



	public ArrayList<ArrayList<IOperItem>> getParams() {
		return fParams;
	}



	public void setParams(ArrayList<ArrayList<IOperItem>> aParams) {
		this.fParams = aParams;
	}



	/**
	 * Replaces the scalar fields and clears all parameters, then rebuilds one token list per entry
	 * of the "params" array; a missing array leaves the call with zero parameters.
	 */
	public void importFromJSon(JSONObject aJSON){
		fName = aJSON.getString(C_sValueName_Name);
		fLevel =aJSON.getIntValue(C_sValueName_Level);
		fStart = aJSON.getIntValue(C_sValueName_Start);
		fEnd = aJSON.getIntValue(C_sValueName_End);
		fParams.clear();
		JSONArray fParamArray = aJSON.getJSONArray(C_sValueName_Params);
		if(fParamArray == null) return;
		for(int i=0;i<fParamArray.size();i++){
			ArrayList<IOperItem> fParamItem = readItemFromJSon(fParamArray.getJSONArray(i));
			fParams.add(fParamItem);
		}
	}
	/**
	 * Maps the "itemtype" code to a new empty item: 1 is written by OperItemOperation and 2 by
	 * this class; any other code raises through ExceptionUtils, and the null return is reached
	 * only if that call returns.
	 */
	public static final IOperItem createByNodeType(int aNodeType){
		switch(aNodeType){
		case C_iNodeType_Data:
			return new OperItemData();
		case C_iNodeType_Operation:
			return new OperItemOperation();
		case C_iNodeType_Function:
			return new OperItemFunction();
		default:
			ExceptionUtils.raiseExceptionFormat("unkown node type=%d", aNodeType);
			return null;
		}
	}
	/**
	 * A null array gives an empty list, and null entries stay as null so positions match what
	 * writeItemToJSon wrote.
	 */
	public static final ArrayList<IOperItem> readItemFromJSon(JSONArray aItemArray){
		ArrayList<IOperItem> result = new ArrayList<IOperItem>();
		if(aItemArray==null) return result;
		for(int i=0;i<aItemArray.size();i++){
			JSONObject fitemJSon = aItemArray.getJSONObject(i);
			if(fitemJSon == null){
				result.add(null);
				continue;
			}
			IOperItem fItemObj = createByNodeType(fitemJSon.getIntValue(C_sValueName_NodeType));
			fItemObj.importFromJSon(fitemJSon);
			result.add(fItemObj);
		}
		return result;
	}
	/**
	 * Mirror of readItemFromJSon: each token is exported into a fresh object and null tokens are
	 * written as null.
	 */
	public static final JSONArray writeItemToJSon(ArrayList<IOperItem> aParam){
		JSONArray result = new JSONArray();
		if(aParam == null) return result;
		for(int i=0;i<aParam.size();i++){
			IOperItem fItem = aParam.get(i);
			if(fItem == null){
				result.add(null);
				continue;
			}
			result.add(fItem.exportToJSon(null));
		}
		return result;
	}
	/**
	 * Writes into the caller's object when one is given, else a new one; params become an array of
	 * arrays, so a call with two parameters exports an outer array of length 2.
	 */
	public JSONObject exportToJSon(JSONObject aJSONObject) {
		JSONObject result;
		if(aJSONObject == null){
			result = new JSONObject();
		}else{
			result = aJSONObject;
		}
		result.put(C_sValueName_NodeType, C_iNodeType_Function);
		result.put(C_sValueName_Name, fName);
		result.put(C_sValueName_Level, fLevel);
		result.put(C_sValueName_Start, fStart);
		result.put(C_sValueName_End, fEnd);
		JSONArray fParamArray = new JSONArray();
		for(int i=0;i<fParams.size();i++){
			ArrayList<IOperItem> fParamItem = fParams.get(i);
			fParamArray.add(writeItemToJSon(fParamItem));
		}
		result.put(C_sValueName_Params, fParamArray);
		return result;
	}
	
	public void clear(){
		fName = null;
		fLevel = 0;
		fStart = 0;
		fEnd = 0;
		fParams.clear();
		this.fSortRpn = false;
	}
	/**
	 * Copies the data item's source text as the name plus its level and positions; the new call
	 * starts with no parameters.
	 */
	public static OperItemFunction changeToFunction(OperItemData aItem){
		OperItemFunction result = new OperItemFunction();
		result.fName = aItem.fSrcData;
		result.fLevel = aItem.fLevel;
		result.fStart = aItem.fStart;
		result.fEnd = aItem.fEnd;
		result.fSortRpn = false;
		return result;
	}
	/**
	 * Returns true, so callers testing isData see a function call as a value; isFunction is what
	 * separates it from plain data.
	 */
	public boolean isData(){
		return true;
	}
	public String toString(){
		String result = "";
		result+="Function="+fName+",";
	
		result+="Level="+fLevel+",";
		result+="Start="+fStart+",";
		result+="End="+fEnd;
		if(fParams.size()<=0) return result;
		for(int i=0;i<fParams.size();i++){
			ArrayList<IOperItem> fParamItem = fParams.get(i);
			if(fParamItem==null){
				result+="\r\n Param["+i+"] = null";
			}else{
				result+="\r\n Param["+i+"] = "+fParamItem.toString();
			}
		}
		
		return result;
	}
	public boolean isFunction() {
		return true;
	}
	/**
	 * Index 0 on an empty call creates the first parameter implicitly; any other index must
	 * already exist through newParam. Example: on a fresh object putParamItem(0,x) gives [[x]],
	 * while putParamItem(1,y) fails the assertion until newParam has been called.
	 */
	public final void putParamItem(int aOperIndex,IOperItem aItem){
		if(aOperIndex==0&&fParams.size()<=0){
			fParams.add(new ArrayList<IOperItem>());
		}
		ExceptionUtils.assertFormat(aOperIndex<fParams.size(), "function param index error,index=%s,paramcount=%d", aOperIndex,fParams.size());
		ArrayList<IOperItem> fOperParam = fParams.get(aOperIndex);
		fOperParam.add(aItem);
	}
	public final void newParam(){
		fParams.add(new ArrayList<IOperItem>());
	}

	/**
	 * Each parameter list is replaced by the list that ExpressionUtils.sortToRpn returns; a second
	 * call does nothing because of fSortRpn.
	 */
	public final void sortToRpn()throws Exception{
		if(fSortRpn) return;
		for(int i=0;i<fParams.size();i++){ //每个参数都转化成逆波兰式
			ArrayList<IOperItem> fTokens = fParams.get(i);
			fTokens = ExpressionUtils.sortToRpn(fTokens);
			fParams.set(i, fTokens);
		}
		fSortRpn = true;
	}
	public final void initParamsType()throws Exception{
		for(int i=0;i<fParams.size();i++){ //每个参数都转化成逆波兰式
			ArrayList<IOperItem> fTokens = fParams.get(i);
			fTokens = ExpressionUtils.sortToRpn(fTokens);
		}
	}
	public String getSourceData(){
		return fName;
	}
	/**
	 * Only data items carry a value type, so a function call throws for both getValueType and
	 * getValue.
	 */
	public int getValueType(){ //只有数据OperItemData，才有valueType
		throw ExceptionUtils.newUnsupportedOperationException("ValueType()"); 
	}
	public Object getValue(){//只有数据OperItemData，才有getValue
		throw ExceptionUtils.newUnsupportedOperationException("getValue()"); 
	}
	
	/**
	 * Every parameter is evaluated first, in order, into a (type, value) pair; the result object
	 * is then filled either by calcArrayFunction or by the callback.
	 */
	public final ResultTwoValue<Integer,Object> calcFunc(IExpressionCallback aCallBack,char[] aCharArray) throws Exception{
		List<ResultTwoValue<Integer,Object>> fParamsDataList = new ArrayList<ResultTwoValue<Integer,Object>>();
		ResultTwoValue<Integer,Object> result = new ResultTwoValue<Integer,Object>();
		for(int i=0;i<fParams.size();i++){
			ResultTwoValue<Integer,Object> fParamItem = ExpressionParse.calcResult(fParams.get(i), aCallBack,aCharArray);
			fParamsDataList.add(fParamItem);
		}
		if(calcArrayFunction(this, fParamsDataList, result,aCharArray)) return result;
		aCallBack.calcFunction(this, fParamsDataList, result,aCharArray);
		return result;
	}
	
	/**
	 * Handles "_array" without the callback: type code 8, and Value2 holds the parameter pairs as
	 * an array. Example: _array(1,2) gives a two-element array of the two evaluated parameters.
	 */
	private final static boolean calcArrayFunction(OperItemFunction aFunction,List<ResultTwoValue<Integer,Object>> aParams,ResultTwoValue<Integer,Object> aResult,char[] aCharArray) throws Exception{
		String fFunctionName = aFunction.getName();
		if(fFunctionName.equals(C_sSysFunc_Array)){
			aResult.Value1 = C_iDataType_Array;
			if(aParams!=null){
				ResultTwoValue[] fArray = new ResultTwoValue[aParams.size()];
				fArray = aParams.toArray(fArray);
				aResult.Value2 = fArray;
			}else
				aResult.Value2 = null;
			return true;
		}
		return false;
	}
	
	private final static void toRepalceStr_ParamItem(IExpressionCallback aCallBack,StringBuilder aResult,ArrayList<IOperItem> aParamItem,char[] aCharArray) throws Exception{
		for(IOperItem fOperItem : aParamItem){
			aResult.append(fOperItem.toRepalceStr(aCallBack,aCharArray));
		}
	}
	/**
	 * Parameters are separated by commas, and each one is the concatenation of its tokens' replace
	 * strings.
	 */
	private final static void toRepalceStr_Params(IExpressionCallback aCallBack,StringBuilder aResult,ArrayList<ArrayList<IOperItem>> aParams,char[] aCharArray) throws Exception{
		if(aParams==null) return;
		for(int i=0;i<aParams.size();i++){
			ArrayList<IOperItem> fParamItem = aParams.get(i);
			
			if(i>0) aResult.append(",");
			
			toRepalceStr_ParamItem(aCallBack, aResult, fParamItem,aCharArray);
		}
	}
	/**
	 * Builds text such as "f(a,b)" for a function f with parameters [a] and [b]; for "_array" the
	 * result is "(a,b)".
	 */
	@Override
	public String toRepalceStr(IExpressionCallback aCallBack,char[] aCharArray) throws Exception{ //返回用于ReplaceAll用的字符串
		StringBuilder result = new StringBuilder();
		if(!fName.equals(C_sSysFunc_Array)){  //_Array只显示参数的值
			result.append(fName);
		}
		result.append("(");
		toRepalceStr_Params(aCallBack,result,fParams,aCharArray);
		result.append(")");
		return result.toString();
	}
}
