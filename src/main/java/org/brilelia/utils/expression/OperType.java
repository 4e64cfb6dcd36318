/*
 * Defines operator codes 0 to 20, each with two spellings: the parse form such as "==", "!=" and
 * "&&", and the replace form such as "=", "<>" and "and". Three parallel arrays hold codes, parse
 * strings and replace strings at matching indexes. init builds two IntEnumList lookups from them
 * on first use, and every static entry point and the int constructor call it first. Static methods
 * convert between strings and codes, and an instance wraps a single code.
 */
package org.brilelia.utils.expression;

import org.brilelia.utils.IntEnumList;
import org.brilelia.utils.StringUtils;

public class OperType {
	 
	
	public static final String C_sType_Null = "";
	public static final String C_sType_Equal = "==";
	public static final String C_sType_Noequal = "!=";
	public static final String C_sType_Greaterorequal = ">=";
	public static final String C_sType_Greater = ">";
	public static final String C_sType_Less = "<";
	public static final String C_sType_Lessequal = "<=";
	public static final String C_sType_Plus = "+";
	public static final String C_sType_Minus = "-";
	public static final String C_sType_Multiply = "*";
	public static final String C_sType_Divide = "/";
	public static final String C_sType_Mod = "%";
	public static final String C_sType_And = "&&";
	public static final String C_sType_Or = "||";
	public static final String C_sType_Not = "!";
	/**
	 * Positive and Negative share "+" and "-" with Plus and Minus, so a string lookup in fList
	 * cannot tell them apart; which code comes back depends on IntEnumList.
	 */
	public static final String C_sType_Positive = "+";
	public static final String C_sType_Negative = "-";
	/**
	 * fTypeKeys, fTypeValues and fRTypeValues must keep the same length and order, because index i
	 * in each describes the same operator; a new operator has to be appended to all three.
	 */
	public static final String C_sType_Brakets = "()";  //这里表示括号()这种情况与C_iType_Split,in,like等，情况类似，就是operatorString=="()" 表示的是一个OperItemOperation对象，不是OperItemData对象
	public static final String C_sType_Split = ",";
	public static final String C_sType_In = "in";
	public static final String C_sType_Like = "like";
	
	
	
	public static final int C_iType_Null = 0;
	public static final int C_iType_Equal = 1;
	public static final int C_iType_Noequal = 2;
	public static final int C_iType_Greaterorequal = 3;
	public static final int C_iType_Greater = 4;
	public static final int C_iType_Less = 5;
	public static final int C_iType_Lessequal = 6;
	public static final int C_iType_Plus = 7;
	public static final int C_iType_Minus = 8;
	public static final int C_iType_Multiply = 9;
	public static final int C_iType_Divide = 10;
	public static final int C_iType_Mod = 11;
	public static final int C_iType_And = 12;
	public static final int C_iType_Or = 13;
	public static final int C_iType_Not = 14;
	public static final int C_iType_Positive = 15;
	public static final int C_iType_Negative = 16;
	public static final int C_iType_Brakets = 17;
	public static final int C_iType_Split = 18;
	public static final int C_iType_In = 19;
	public static final int C_iType_Like = 20;
	
	
	
	public static final String C_sRType_Null = "";
	public static final String C_sRType_Equal = "=";
	public static final String C_sRType_Noequal = "<>";
	public static final String C_sRType_Greaterorequal = ">=";
	public static final String C_sRType_Greater = ">";
	public static final String C_sRType_Less = "<";
	public static final String C_sRType_Lessequal = "<=";
	public static final String C_sRType_Plus = "+";
	public static final String C_sRType_Minus = "-";
	public static final String C_sRType_Multiply = "*";
	public static final String C_sRType_Divide = "/";
	public static final String C_sRType_Mod = "%";
	public static final String C_sRType_And = "and";
	public static final String C_sRType_Or = "or";
	public static final String C_sRType_Not = "not";
	public static final String C_sRType_Positive = "+";
	public static final String C_sRType_Negative = "-";
	public static final String C_sRType_Brakets = "()";
	public static final String C_sRType_Split = ",";
	public static final String C_sRType_In = "in";
	public static final String C_sRType_Like = "like";
	
	private static IntEnumList fList;
	private static IntEnumList fRList; //用于toRepalceStr()函数的List
	
	private final static int fTypeKeys[] = new int[]{C_iType_Null,
		C_iType_Equal,
		C_iType_Noequal,
		C_iType_Greaterorequal,
		C_iType_Greater,
		C_iType_Less,
		C_iType_Lessequal,
		C_iType_Plus,
		C_iType_Minus,
		C_iType_Multiply,
		C_iType_Divide,
		C_iType_Mod,
		C_iType_And,
		C_iType_Or,
		C_iType_Not,
		C_iType_Positive,
		C_iType_Negative,
		C_iType_Brakets,
		C_iType_Split,
		C_iType_In,
		C_iType_Like
		 };
	private final static String fTypeValues[] = new String[]{C_sType_Null,
		C_sType_Equal,
		C_sType_Noequal,
		C_sType_Greaterorequal,
		C_sType_Greater,
		C_sType_Less,
		C_sType_Lessequal,
		C_sType_Plus,
		C_sType_Minus,
		C_sType_Multiply,
		C_sType_Divide,
		C_sType_Mod,
		C_sType_And,
		C_sType_Or,
		C_sType_Not,
		C_sType_Positive,
		C_sType_Negative,
		C_sType_Brakets,
		C_sType_Split,
		C_sType_In,
		C_sType_Like
		};
	private final static String fRTypeValues[] = new String[]{
		C_sRType_Null,
		C_sRType_Equal,
		C_sRType_Noequal,
		C_sRType_Greaterorequal,
		C_sRType_Greater,
		C_sRType_Less,
		C_sRType_Lessequal,
		C_sRType_Plus,
		C_sRType_Minus,
		C_sRType_Multiply,
		C_sRType_Divide,
		C_sRType_Mod,
		C_sRType_And,
		C_sRType_Or,
		C_sRType_Not,
		C_sRType_Positive,
		C_sRType_Negative,
		C_sRType_Brakets,
		C_sRType_Split,
		C_sRType_In,
		C_sRType_Like
		};
	/**
	 * Leaves fType at 0 (Null) and does not call init, so toString and getTypeStr on such an
	 * instance need fList to have been built by an earlier call.
	 */
	public OperType(){
	}
	/**
	 * Both lists are built in the same branch under the class lock, so fRList is set whenever
	 * fList is, and no caller sees them half-built.
	 */
	private static final synchronized void init(){
		if(fList==null){
			fList = new IntEnumList(fTypeKeys,fTypeValues);
			fList.setKeyMsg("OperType");
			fList.setValueMsg("OperType");
			
			fRList = new IntEnumList(fTypeKeys,fRTypeValues);
			fRList.setKeyMsg("OperTypeR");
			fRList.setValueMsg("OperTypeR");
		}
	}
	/**
	 * Compares only the operator codes; null or another class is not equal.
	 */
	public boolean equals(Object obj){
		if(obj instanceof OperType && this.fType == ((OperType)obj).fType){
			return true; 
		}
		return false;
	}
	public int hashCode(){
		return fType;
	}
	public String toString(){
		return fList.getValue(fType);
	}
	public OperType(int aType){
		init();
		this.fType = aType;
	}
	public String getTypeStr(){
		return fList.getValue(fType);
	}

	public int getType(){
		return fType;
	}
	private int fType;
	/**
	 * Unlike testOperTypeByStr, this does not trim the input and uses getKey rather than a
	 * default.
	 */
	public static OperType newOperTypeByStr(String aOperTypeStr){
		init();
		int fKey = fList.getKey(aOperTypeStr);
		return new OperType(fKey);
	}
	/**
	 * Blank input and unknown strings both give -1; the input is trimmed first, so " >= " gives 3.
	 */
	public static int testOperTypeByStr(String aOperTypeStr){
		init();
		if(StringUtils.isBlank(aOperTypeStr)){
			return -1;
		}
		aOperTypeStr = aOperTypeStr.trim();
		int fKey = fList.getKeyToDefault(aOperTypeStr, -1);
		return fKey;
	}
	public static String convertToOperTypeStr(int aType){
		init();
		return fList.getValue(aType);
	}
	/**
	 * Count of defined codes, 21, which equals the highest code plus one.
	 */
	public static final int getTypeLen(){
		return fTypeKeys.length;
	}
	/**
	 * Uses the replace-form table, so Noequal (2) gives "<>" here while convertToOperTypeStr gives
	 * "!=".
	 */
	public static String OperType2ReplaceStr(int aType){ //专门返回替换用的字符串
		init();
		return fRList.getValue(aType);
	}
	
}
