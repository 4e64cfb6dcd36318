/*
 * Supplies static helpers for expression code. They sort literal text into type codes and convert
 * it to String, Long, Double or Boolean values. They also rank operator codes by precedence and
 * reorder an infix token list into reverse Polish order with a shunting-yard pass. sortToRpn
 * drives the parse path: it calls testAndSetDataValue on each non-function operand, and
 * testOperLevelHigh, pushToken and rollUpRightBreaket for operators. The precedence and
 * next-operator tables are static arrays filled on first use. Date, time and date-time values
 * travel as long millisecond counts, made by strToDateTimeLong and turned back into text by
 * dateTimeLongToStr, getValueShow and getValueReplace.
 */
package org.brilelia.utils.expression.impl;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.RegularUtils;
import org.brilelia.utils.ResultTwoValue;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.expression.IOperItem;
import org.brilelia.utils.expression.OperItemData;
import org.brilelia.utils.expression.OperItemOperation;
import org.brilelia.utils.expression.OperType;

public class ExpressionUtils {

    //數據類型：0=字符串 1=double 2=long 3=boolean 4=日期時間 5=日期 6=時間 7=變量名
    public static boolean isNumberType(int aDataType)
    {
        // Date, time and date-time codes count as numeric because their values are stored as long
        // milliseconds; string (0), boolean (3) and variable name (7) do not.
        switch (aDataType)
        {
            case IOperItem.C_iDataType_Number:
            case IOperItem.C_iDataType_Long:
            case IOperItem.C_iDataType_DateTime:
            case IOperItem.C_iDataType_Date:
            case IOperItem.C_iDataType_Time:
                return true;
        }
        return false;
    }

    /**
     * Same set as isNumberType without double (1): these are the codes whose value object is a
     * Long, which getCalcLongValue's cast depends on.
     */
    public static boolean isLongType(int aDataType)
    {
        switch (aDataType)
        {
            case IOperItem.C_iDataType_Long:
            case IOperItem.C_iDataType_DateTime:
            case IOperItem.C_iDataType_Date:
            case IOperItem.C_iDataType_Time:
                return true;
        }
        return false;
    }

    /**
     * True only when both codes are long-backed, e.g. (2,5) gives true while (2,1) gives false
     * because 1 is double.
     */
    public static boolean isLongOperationType(int aLeft,int aRight)
    {
        if (ExpressionUtils.isLongType(aLeft) && ExpressionUtils.isLongType(aRight)) {
            return true;
        }
        return false;
    }

    /**
     * True when both codes are in the isNumberType set, e.g. (1,6) gives true and (1,0) false.
     */
    public static boolean isNumberOperationType(int aLeft,int aRight)
    {
        if (ExpressionUtils.isNumberType(aLeft) && ExpressionUtils.isNumberType(aRight)) {
            return true;
        }
        return false;
    }

    /**
     * Checks the distance to the nearest integer, so 3.00000000001 and 2.99999999999 both count
     * as integers.
     */
    public static boolean isIntegerForDouble(double obj) {
        double eps = 1e-10;  // 精度范围
        if (Math.abs(obj - Math.rint(obj)) < eps) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Casts Value2 directly, so for codes 2, 4, 5 and 6 the stored object has to be a Long; other
     * codes go to raiseExceptionFormat, and the null after it is returned only if that call
     * returns.
     */
    public static Long getCalcLongValue(ResultTwoValue<Integer, Object> aValue)
    {
        switch (aValue.Value1)
        {
            case IOperItem.C_iDataType_Long:
            case IOperItem.C_iDataType_DateTime:
            case IOperItem.C_iDataType_Date:
            case IOperItem.C_iDataType_Time:
                return (Long)aValue.Value2;
        }
        ExceptionUtils.raiseExceptionFormat("unkown type,type=%d",aValue.Value1);
        return null;
    }

    /**
     * Widens the long-backed codes to double so mixed operands share one numeric form, e.g. code 2
     * holding 7L yields 7.0; code 1 must already hold a Double.
     */
    public static Double getCalcNumberValue(ResultTwoValue<Integer, Object> aValue)
    {
        switch (aValue.Value1)
        {
            case IOperItem.C_iDataType_Number:
                return (Double)aValue.Value2;
            case IOperItem.C_iDataType_Long:
            case IOperItem.C_iDataType_DateTime:
            case IOperItem.C_iDataType_Date:
            case IOperItem.C_iDataType_Time:
                return ((Long)(aValue.Value2)).doubleValue();
        }
        ExceptionUtils.raiseExceptionFormat("unkown type,type=%d",aValue.Value1);
        return null;

    }

    /**
     * A bracket is an operation with code 17 whose character tells the two sides apart; data items
     * are never brackets.
     */
    public static boolean isLeftBreaket(IOperItem aOperItemOperation)
    {
        if (aOperItemOperation.isData())
        {
            return false;
        }
        //左括號（17=括號操作）
        OperItemOperation fOperItemOperation = (OperItemOperation)aOperItemOperation;
        if (fOperItemOperation.getOperation() != OperType.C_iType_Brakets) {
            return false;
        }
        if (fOperItemOperation.getOpertiaonChar() == '(') {
            return true;
        }
        else {
            return false;
        }
    }
    public static boolean isRightBreaket(IOperItem aOperItemOperation)
    {
        if (aOperItemOperation.isData())
        {
            return false;
        }
        //右括號（17=括號操作）
        OperItemOperation fOperItemOperation = (OperItemOperation)aOperItemOperation;
        if (fOperItemOperation.getOperation() != OperType.C_iType_Brakets) {
            return false;
        }
        if (fOperItemOperation.getOpertiaonChar() == ')') {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Codes 0 and 14 to 17 are treated as taking one operand and every other code as binary;
     * isSingleOperation is the exact complement of this test.
     */
    public static final boolean isDoubleOperation(int aOperType)
    {
        switch (aOperType)
        {
            case OperType.C_iType_Null:
            case OperType.C_iType_Not:
            case OperType.C_iType_Positive:
            case OperType.C_iType_Negative:
            case OperType.C_iType_Brakets:
                return false;
            default:
                return true;
        }
    }

    public static final boolean isSingleOperation(int aOperType)
    {
        switch (aOperType)
        {
            case OperType.C_iType_Null:
            case OperType.C_iType_Not:
            case OperType.C_iType_Positive:
            case OperType.C_iType_Negative:
            case OperType.C_iType_Brakets:
                return true;
            default:
                return false;
        }
    }

    /**
     * Indexed by operator code; a null row means no following operator is forbidden.
     */
    private static int[][] fOperNotAllowNext;
    private static final void iniNotAllowNext()
    {
        // Built once on first use; later calls return at once.
        if (fOperNotAllowNext != null)
        {
            return;
        }
        // Every row is set to null, so allowNextOper returns true for any in-range code; the
        // explicit writes up to index 20 need getTypeLen() to be at least 21.
        fOperNotAllowNext = new int[OperType.getTypeLen()][];
        fOperNotAllowNext[0] = null;
        fOperNotAllowNext[1] = null;
        fOperNotAllowNext[2] = null;
        fOperNotAllowNext[3] = null;
        fOperNotAllowNext[4] = null;
        fOperNotAllowNext[5] = null;
        fOperNotAllowNext[6] = null;
        fOperNotAllowNext[7] = null;
        fOperNotAllowNext[8] = null;
        fOperNotAllowNext[9] = null;
        fOperNotAllowNext[10] = null;
        fOperNotAllowNext[11] = null;
        fOperNotAllowNext[12] = null;
        fOperNotAllowNext[13] = null;
        fOperNotAllowNext[14] = null;
        fOperNotAllowNext[15] = null;
        fOperNotAllowNext[16] = null;
        fOperNotAllowNext[17] = null;
        fOperNotAllowNext[18] = null;
        fOperNotAllowNext[19] = null;
        fOperNotAllowNext[20] = null;
    }

    //單項操作符 相鄰的操作符 不允許的 組合
    public static final boolean allowNextOper(int aCurrent,int aNext)
    {
        // Rejects aNext only if it appears in the current code's row; an aCurrent outside the
        // table throws ArrayIndexOutOfBoundsException.
        iniNotAllowNext();
        int[] fNotAllow = fOperNotAllowNext[aCurrent];
        if (fNotAllow == null)
        {
            return true;
        }
        for (int i=0;i<fNotAllow.length;i++)
        {
            if (fNotAllow[i] == aNext)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Rows run from highest to lowest precedence and initLevel turns row index i into level 9 - i,
     * so 17 gets 9, codes 9, 10 and 11 get 7, codes 1 and 2 get 4, and 0 gets 1.
     */
    private static final int[][] fOperLevel = {{OperType.C_iType_Brakets},
        {OperType.C_iType_Not,OperType.C_iType_Negative,OperType.C_iType_Positive},
        {OperType.C_iType_Multiply,OperType.C_iType_Divide,OperType.C_iType_Mod},
        {OperType.C_iType_Minus,OperType.C_iType_Plus},
        {OperType.C_iType_Greaterorequal,OperType.C_iType_Greater,OperType.C_iType_Less,OperType.C_iType_Lessequal},
        {OperType.C_iType_Noequal,OperType.C_iType_Equal},
        {OperType.C_iType_And,OperType.C_iType_Or,OperType.C_iType_In,OperType.C_iType_Like},
        {OperType.C_iType_Split},
        {OperType.C_iType_Null}};
    private static int[] fLevelList;
    private static final void initLevel()
    {
        if (fLevelList != null)
        {
            return;
        }
        // Codes absent from every row keep the array default 0, below every listed code.
        int[] ftemp = new int[OperType.getTypeLen()];
        int fMaxLevel = fOperLevel.length;
        for (int i=0;i<fOperLevel.length;i++)
        {
            int[] fLevelItem = fOperLevel[i];
            for (int j=0;j<fLevelItem.length;j++)
            {
                int fCurrent = fLevelItem[j];
                ftemp[fCurrent] = fMaxLevel - i;
            }
        }
        fLevelList = ftemp;
    }


    //操作符級別，數值越大優先級越高
    //返回值 具体 查看 initLevel中的 fOperLevel
    public static final int getOperLevel(int aOperationType)
    {
        initLevel();
        return fLevelList[aOperationType];
    }

    private static final Pattern C_pReg_Long = Pattern.compile("^-{0,1}[0-9]*$");
    private static final Pattern C_pReg_Number = Pattern.compile("^-{0,1}[0-9]*\\.{0,1}[0-9]*$");
    /**
     * A variable name starts with a letter or underscore and may continue with letters, digits,
     * underscores and dots, e.g. order.total_2.
     */
    private static final Pattern C_pReg_ValueName = Pattern.compile("^[A-Z,a-z,_]{1}[A-Z,a-z,_,\\.,0-9]*$");

    //測試類型
    public static int testDataType(String aData)
    {
        // The checks run in a fixed order and the first hit wins: quotes, then long, double, name
        // and finally the date forms, so 42 gives 2 and 4.2 gives 1; unlike testAndSetDataValue
        // there is no boolean test, so true yields 7.
        ExceptionUtils.assertBlank(aData,"aData");
        aData = aData.trim();
        if (StringUtils.isBracketed(aData,"'","'"))
        {
            return IOperItem.C_iDataType_String;
        }
        if (StringUtils.isBracketed(aData,"\"","\""))
        {
            return IOperItem.C_iDataType_String;
        }
        if (RegularUtils.match(aData,C_pReg_Long))
        {
            return IOperItem.C_iDataType_Long;
        }

        if (RegularUtils.match(aData,C_pReg_Number))
        {
            return IOperItem.C_iDataType_Number;
        }

        if (RegularUtils.match(aData,C_pReg_ValueName))
        {
            return IOperItem.C_iDataType_ValueName;
        }

        int result = isDateTime(aData);
        if (result != -1) {
            return result;
        }

        ExceptionUtils.raiseExceptionFormat("unkown datatype,data='%s'",aData);
        return -1;
    }

    //返回真实值
    private static Object getDataValue(int aType,String aData)
    {
        // Builds the value object for a type code chosen by the detection methods; null text gives
        // null.
        if (aData == null) {
            return null;
        }

        String result=null;
        switch (aType)
        {
            // Strips the outer quotes, single ones when the text is wrapped in them and double
            // ones otherwise, so 'ab' and "ab" both give ab.
            case IOperItem.C_iDataType_String:
                result = aData.trim();
                if (StringUtils.isBracketed(result,"'","'"))
                {
                    result = StringUtils.deleteBracket(result,"'","'");
                }
                else
                {
                    result = StringUtils.deleteBracket(result,"\"","\"");
                }
                return result;
            case IOperItem.C_iDataType_Long:
                result = aData.trim();
                // Malformed numbers surface as NumberFormatException from the JDK parsers.
                return Long.parseLong(result.trim());
            case IOperItem.C_iDataType_Number:
                result = aData.trim();
                return Double.parseDouble(result.trim());
            case IOperItem.C_iDataType_DateTime:
            case IOperItem.C_iDataType_Date:
            case IOperItem.C_iDataType_Time:
                try
                {
                    // Yields milliseconds; a ParseException goes to raiseException, and if that
                    // returns, the break leads to the trimmed text being returned instead.
                    return strToDateTimeLong(aData,aType);
                }
                catch (ParseException ex)
                {
                    ExceptionUtils.raiseException(ex);
                    break;
                }
            case IOperItem.C_iDataType_Boolean:
                result = aData.trim();
                // Boolean.parseBoolean ignores case, so TRUE gives true and any other text gives
                // false.
                return Boolean.parseBoolean(aData);
            case IOperItem.C_iDataType_ValueName:
                // A variable name keeps its trimmed text as its value, through the return after
                // the switch.
                break;
            default:
            {
                ExceptionUtils.raiseExceptionFormat("data type error,type=%d",aType);
                return null;
            }
        }
        return aData.trim();
    }

    /**
     * Case-insensitive, so True and FALSE both count; testAndSetDataValue calls it before the name
     * pattern, which would also accept these words.
     */
    private static final boolean isBooleanValue(String aValue)
    {
        if (aValue == null)
        {
            return false;
        }
        aValue = aValue.trim();
        if (aValue.equalsIgnoreCase("true"))
        {
            return true;
        }
        if (aValue.equalsIgnoreCase("false"))
        {
            return true;
        }
        return false;
    }

    //測試 數據 類型
    public static final void testAndSetDataValue(OperItemData aDataItem)
    {
        ExceptionUtils.assertBlank(aDataItem.getData(),"Data");
        String ftemp = aDataItem.getData().trim();
        int fDataType = -1;
        if (StringUtils.isBracketed(ftemp,"'","'"))
        {
            fDataType = IOperItem.C_iDataType_String;
        }
        else if (StringUtils.isBracketed(ftemp,"\"","\""))
        {
            fDataType = IOperItem.C_iDataType_String;
        }
        // Unquoted text tries long, double, boolean and name in that order, e.g. 12 gives 2, 1.5
        // gives 1, true gives 3 and abc gives 7.
        if (fDataType <= -1)
        {
            if (RegularUtils.match(ftemp, C_pReg_Long))
            {
                fDataType = IOperItem.C_iDataType_Long;
            }
            else if (RegularUtils.match(ftemp, C_pReg_Number))
            {
                fDataType = IOperItem.C_iDataType_Number;
            }
            else if (isBooleanValue(ftemp))
            {
                fDataType = IOperItem.C_iDataType_Boolean;
            }
            else if (RegularUtils.match(ftemp, C_pReg_ValueName))
            {
                fDataType = IOperItem.C_iDataType_ValueName;
            }
        }
        if (fDataType <= -1)
        {
            // Only text matching none of those reaches the date patterns, e.g. 2017.12.13 gives 5.
            fDataType = ExpressionUtils.isDateTime(ftemp);
        }
        // Detection and this assertion run even when the item already has a type, so unrecognised
        // text fails either way.
        ExceptionUtils.assertFormat(fDataType > -1,"unkown datatype,data='%s'",ftemp);
        // An item with a type already set keeps its type and value; only items whose type is
        // negative are filled.
        if (aDataItem.getValueType() <= -1)
        {
            aDataItem.setValueType(fDataType);
            aDataItem.setValue(getDataValue(fDataType, ftemp));
        }
    }

    /**
     * Shared formatters used for both parsing and printing; they work in UTC, whatever the JVM
     * default time zone, so a date plus a time of day prints back as the same date and time.
     */
    private static final SimpleDateFormat C_fFormat_Date = new SimpleDateFormat("yyyy.MM.dd");
    private static final SimpleDateFormat C_fFormat_Time = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat C_fFormat_Timemsec = new SimpleDateFormat("HH:mm:ss:SSS");
    static
    {
        TimeZone fUTC = TimeZone.getTimeZone("UTC");
        C_fFormat_Date.setTimeZone(fUTC);
        C_fFormat_Time.setTimeZone(fUTC);
        C_fFormat_Timemsec.setTimeZone(fUTC);
    }


    /**
     * Round-trips one sample of each date kind through strToDateTimeLong and dateTimeLongToStr and
     * prints the text that comes back.
     */
    public static void main(String[] args) {
        try
        {
            long t=0;

            t=ExpressionUtils.strToDateTimeLong("2017.12.13T13:33:55:333Z",IOperItem.C_iDataType_DateTime);
            System.out.printf("out=%s\r\n",ExpressionUtils.dateTimeLongToStr(t,IOperItem.C_iDataType_DateTime));

            t=ExpressionUtils.strToDateTimeLong("2017.12.13",IOperItem.C_iDataType_Date);
            System.out.printf("out=%s\r\n",ExpressionUtils.dateTimeLongToStr(t,IOperItem.C_iDataType_Date));

            t=ExpressionUtils.strToDateTimeLong("13:33:55:333Z",IOperItem.C_iDataType_Time);
            System.out.printf("out=%s\r\n",ExpressionUtils.dateTimeLongToStr(t,IOperItem.C_iDataType_Time));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static final String dateTimeLongToStr(long aTime,int aType) throws ParseException
    {
        String result="";
        switch (aType)
        {
            case IOperItem.C_iDataType_DateTime:
                result = C_fFormat_Date.format(new Date(aTime)) + "T";
                // Milliseconds are printed only when present: a value ending in 000 ms prints
                // HH:mm:ss, while one ending in 333 ms prints HH:mm:ss:333Z, the same forms
                // strToDateTimeLong reads.
                if ((aTime % 1000) == 0)
                {
                    result = result + C_fFormat_Time.format(new Date(aTime));
                }
                else
                {
                    result = result + C_fFormat_Timemsec.format(new Date(aTime)) +"Z";
                }
                break;
            case IOperItem.C_iDataType_Date:
                result = C_fFormat_Date.format(new Date(aTime));
                break;
            case IOperItem.C_iDataType_Time:
                if ((aTime % 1000) == 0)
                {
                    result = C_fFormat_Time.format(new Date(aTime));
                }
                else
                {
                    result = C_fFormat_Timemsec.format(new Date(aTime)) +"Z";
                }
                break;
            // Codes other than 4, 5 and 6 are reported through raiseExceptionFormat, leaving the
            // empty result if that call returns.
            default:
                ExceptionUtils.raiseExceptionFormat("datatime type error,type=%d",aType);
        }

        return result;
    }

    //将 aDateStr 字符串 转换  某格式的 Long形式
    public static final long strToDateTimeLong(String aDateStr,int aType) throws ParseException
    {
        long result = -1;

        // Date and time parts are parsed separately and summed; a date-only value keeps fTStr at 0
        // and a time-only value keeps fDStr at 0.
        long fDStr = 0;
        long fTStr = 0;
        switch (aType)
        {
            case IOperItem.C_iDataType_DateTime:
                {
                    ResultTwoValue<String,String> fSplitValue = new ResultTwoValue<String,String>();
                    // Date-time text must contain T; Value1 receives the date part and Value2 the
                    // time part.
                    if (!StringUtils.splitValue(aDateStr,"T",fSplitValue))
                    {
                        ExceptionUtils.raiseExceptionFormat("datatime format error,value=%s",aDateStr);
                    }
                    fDStr = C_fFormat_Date.parse(fSplitValue.Value1).getTime();
                    // A trailing Z marks the millisecond form, so the Z is removed and
                    // HH:mm:ss:SSS is used; without it plain HH:mm:ss applies.
                    if (fSplitValue.Value2.endsWith("Z"))
                    {
                        fTStr = C_fFormat_Timemsec.parse(StringUtils.deleteEnd(fSplitValue.Value2, "Z")).getTime();
                    }
                    else
                    {
                        fTStr = C_fFormat_Time.parse(fSplitValue.Value2).getTime();
                    }
                }
                break;
            case IOperItem.C_iDataType_Date:
                {
                    fDStr = C_fFormat_Date.parse(aDateStr).getTime();
                    break;
                }
            case IOperItem.C_iDataType_Time:
                {
                    if (aDateStr.endsWith("Z"))
                    {
                        fTStr = C_fFormat_Timemsec.parse(StringUtils.deleteEnd(aDateStr, "Z")).getTime();
                    }
                    else
                    {
                        fTStr = C_fFormat_Time.parse(aDateStr).getTime();
                    }
                    break;
                }
            default:
                ExceptionUtils.raiseExceptionFormat("datatime type error,type=%d",aType);
        }
        // 13:33:55 alone gives 13*3600000 + 33*60000 + 55000 = 48835000.
        result = fDStr + fTStr;

        return result;
    }

    //aPop 栈顶元素是否优先级大于等于当前元素
    private static final boolean testOperLevelHigh(IOperItem aPop,IOperItem aCurrent)
    {
        // Data items and an open bracket on top never force a pop, so a '(' shields the operators
        // beneath it until its ')' arrives.
        if (aPop.isData() || aCurrent.isData())
        {
            return false;
        }
        OperItemOperation ftemp = (OperItemOperation)aPop;
        if (isLeftBreaket(ftemp))
        {
            return false;
        }
        int fPopLevel = ExpressionUtils.getOperLevel(ftemp.getOperation());
        ftemp = (OperItemOperation)aCurrent;
        int fCurrentLevel = ExpressionUtils.getOperLevel(ftemp.getOperation());
        // Using >= pops on equal levels, so operators of one level group left to right: with code
        // 1 on top and code 2 arriving, both at level 4, the 1 is emitted first.
        if (fPopLevel >= fCurrentLevel)
        {
            return true;
        }
        return false;
    }

    private static final void pushToken(Stack<IOperItem> aStack,IOperItem aToken)
    {
        if (aToken.isData())
        {
            aStack.push(aToken);
            return;
        }
        // Bracket operations (code 17) are dropped here, and this is the only path into the
        // output, so no '(' or ')' reaches the RPN list.
        OperItemOperation fOperation = (OperItemOperation)aToken;
        if (fOperation.getOperation() != OperType.C_iType_Brakets)
        {
            aStack.push(aToken);
        }
    }

    //棧頂是否為左括號（aLeftBreaket為false時取反），空棧返回false
    private static final boolean testLeftBreaketOrEnd(Stack<IOperItem> aStack,boolean aLeftBreaket)
    {
        if (aStack.isEmpty())
        {
            return false;
        }

        if (aLeftBreaket)
        {
            return isLeftBreaket(aStack.peek());
        }
        return !isLeftBreaket(aStack.peek());
    }

    //將 操作符 從右向左 彈出
    private static final void rollUpRightBreaket(Stack<IOperItem> aRpnStack,Stack<IOperItem> aTempStack)
    {
        // Moves operators to the output until a '(' or the bottom is reached, then discards that
        // '('; with no '(' on the stack the whole stack is emptied into the output.
        while (testLeftBreaketOrEnd(aTempStack, false))
        {
            pushToken(aRpnStack, aTempStack.pop());
        }
        if (testLeftBreaketOrEnd(aTempStack, true))
        {
            aTempStack.pop();
        }
    }

    //將 數據集合 轉 RPN（逆波蘭表達式）
    public static final ArrayList<IOperItem> sortToRpn(ArrayList<IOperItem> aTokens) throws Exception
    {
        // Null input gives null; an empty list gives an empty result.
        if (aTokens == null)
        {
            return null;
        }
        ArrayList<IOperItem> result = new ArrayList<IOperItem>();
        //逆波兰表达式，
        Stack<IOperItem> fRpnStack = new Stack<IOperItem>();
        // fRpnStack serves only as an ordered output list, while fTempStack holds pending
        // operators and brackets.
        Stack<IOperItem> fTempStack = new Stack<IOperItem>();
        for (IOperItem fItem:aTokens)
        {
            if (fItem.isData())
            {
                pushToken(fRpnStack, fItem);
                //如果 不是函數
                if (!fItem.isFunction())
                {
                    // Function items are skipped here; every other operand gets its type and value
                    // set as it passes, so unrecognised literals fail during this conversion.
                    testAndSetDataValue((OperItemData) fItem);
                }
            }
            else
            {
                // The empty check runs before the ')' check, so a ')' met with no pending operator
                // is pushed and later dropped by pushToken.
                if (fTempStack.isEmpty())
                {
                    fTempStack.push(fItem);
                    continue;
                }
                // Only operations are ever pushed onto fTempStack, which is what lets this cast
                // hold.
                OperItemOperation fOperationItem = (OperItemOperation) fTempStack.peek();
                if (isRightBreaket(fItem))
                {
                    rollUpRightBreaket(fRpnStack, fTempStack);
                    continue;
                }
                //當前 操作符 級別 小於 棧頂元素 操作符 彈出，
                if (testOperLevelHigh(fOperationItem, fItem))
                {
                    // Trace with codes 1 (level 4) and 9 (level 7): x 1 y 9 z gives x y z 9 1,
                    // while x 9 y 1 z gives x y 9 z 1 because the arriving 1 pops the higher 9
                    // first.
                    do
                    {
                        pushToken(fRpnStack, fTempStack.peek());
                        fTempStack.pop();
                    } while (!fTempStack.isEmpty() && testOperLevelHigh(fTempStack.peek(), fItem));
                    fTempStack.push(fItem);
                }
                else
                {
                    fTempStack.push(fItem);
                }
            }
        }
        // Leftover operators are emitted top first, so the one pushed last comes out first.
        while (!fTempStack.empty())
        {
            pushToken(fRpnStack, fTempStack.pop());
        }

        // Iterating a Stack walks it bottom to top, so the result keeps the order in which items
        // were pushed.
        for (IOperItem fOperItem:fRpnStack)
        {
            result.add(fOperItem);
        }
        return result;
    }

    //檢測函數入參
    public static final boolean checkFunctionParam(List<ResultTwoValue<Integer, Object>> aParams,int[] aParamTypes)
    {
        // Requires the same count and the same type code at each position, with no widening, so a
        // long (2) argument fails where 1 is expected; two empty lists pass.
        if (aParams.size() != aParamTypes.length)
        {
            return false;
        }
        for (int i=0;i<aParamTypes.length;i++)
        {
            if (aParams.get(i).Value1.intValue() != aParamTypes[i])
            {
                return false;
            }
        }
        return true;
    }

    public static final void setNumberValue(ResultTwoValue<Integer, Object> aValue,Object aData)
    {
        // Boxed Integer and Long become Double under code 1, e.g. Long 7 becomes 7.0; any other
        // class goes to raiseExceptionFormat after Value1 has already been set to 1.
        ExceptionUtils.assertFormatNot(aData == null,"can't convert null to number");
        aValue.Value1 = IOperItem.C_iDataType_Number;
        if (aData instanceof Integer)
        {
            aValue.Value2 = ((Integer)(aData)).doubleValue();
        }
        else if (aData instanceof Long)
        {
            aValue.Value2 = ((Long)(aData)).doubleValue();
        }
        else if (aData instanceof Double)
        {
            aValue.Value2 = (Double)(aData);
        }
        else {
            ExceptionUtils.raiseExceptionFormat("don't convert to number,type=%s",aData.getClass().getName());
        }
    }
    public static final void setNumberValue(ResultTwoValue<Integer, Object> aValue,int aData)
    {
        // Integral overloads store code 2 with a Long, matching getCalcLongValue's cast, while the
        // double overload stores code 1.
        aValue.Value1 = IOperItem.C_iDataType_Long;
        aValue.Value2 = ((long)aData);

    }
    public static final void setNumberValue(ResultTwoValue<Integer, Object> aValue,long aData)
    {
        aValue.Value1 = IOperItem.C_iDataType_Long;
        aValue.Value2 = aData;
    }
    public static final void setNumberValue(ResultTwoValue<Integer, Object> aValue,double aData)
    {
        aValue.Value1 = IOperItem.C_iDataType_Number;
        aValue.Value2 = aData;
    }

    /**
     * isDateTime checks these in this order: the date-time form needs the T separator, and the
     * optional millisecond group ends in Z, as strToDateTimeLong expects.
     */
    private static final Pattern C_pDateTime = Pattern.compile("^\\d{4}.\\d{1,2}.\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}(.\\d{1,3}Z){0,1}$");
    private static final Pattern C_pDate = Pattern.compile("^\\d{4}.\\d{1,2}.\\d{1,2}$");
    private static final Pattern C_pTime = Pattern.compile("^\\d{1,2}:\\d{1,2}:\\d{1,2}(.\\d{1,3}Z){0,1}$");
    //是否 log形式的時間，例如2017.12.13T11:22:33(:333Z) 或者 11:22:33(:333Z) 或者  2017.12.13
    public static final int isDateTime(String aStr)
    {
        // Input is matched as given, without trimming; testDataType and testAndSetDataValue pass
        // trimmed text.
        if (RegularUtils.match(aStr,C_pDateTime))
        {
            return IOperItem.C_iDataType_DateTime;
        }
        if (RegularUtils.match(aStr,C_pDate))
        {
            return IOperItem.C_iDataType_Date;
        }
        if (RegularUtils.match(aStr,C_pTime))
        {
            return IOperItem.C_iDataType_Time;
        }
        return -1;
    }

    public static final String getValueShow(Object aData,int aType)
    {
        if (aData == null)
        {
            return null;
        }
        switch (aType)
        {
            case IOperItem.C_iDataType_Number:
            {
                // %f prints six decimals in the default locale, then trailing zeros and a bare
                // point are cut: 2.5 becomes 2.500000 then 2.5, and 3.0 becomes 3.000000, then 3.
                // and finally 3.
                String result = String.format("%f",aData);
                // Without a '.', as in a locale with another decimal separator, the text is
                // returned as formatted.
                if (result.indexOf('.') < 0)
                {
                    return result;
                }
                int fIndex = result.length();
                for (int i=fIndex-1;i>=0;i--)
                {
                    if (result.charAt(i) != '0')
                    {
                        break;
                    }
                    fIndex = i;
                }
                result = StringUtils.deleteEnd(result.substring(0,fIndex),".");
                return result;
            }
            case IOperItem.C_iDataType_Long:
                // %d needs an integral boxed value such as the Long stored for code 2.
                return String.format("%d",aData);
            case IOperItem.C_iDataType_String:
                return (String)aData;
            case IOperItem.C_iDataType_Boolean:
                return Boolean.toString((Boolean)aData);
            // Codes 4 to 6 hold Long milliseconds and print in the forms strToDateTimeLong reads
            // back.
            case IOperItem.C_iDataType_DateTime:
            case IOperItem.C_iDataType_Date:
            case IOperItem.C_iDataType_Time:
            {
                try
                {
                    return dateTimeLongToStr((Long)aData,aType);
                }
                catch (ParseException ex)
                {
                    ExceptionUtils.raiseException(ex);
                }
            }
        }
        // Code 7 and unknown codes end here.
        ExceptionUtils.raiseExceptionFormat("unkown type,type=%d",aType);
        return null;
    }

    public static final String getValueReplace(Object aData,int aType)
    {
        if (aData == null)
        {
            return null;
        }
        switch (aType)
        {
            case IOperItem.C_iDataType_Number:
            {
                // Numbers, booleans and dates are rendered exactly as in getValueShow.
                String result = String.format("%f",aData);
                if (result.indexOf('.') < 0)
                {
                    return result;
                }
                int fIndex = result.length();
                for (int i=fIndex-1;i>=0;i--)
                {
                    if (result.charAt(i) != '0')
                    {
                        break;
                    }
                    fIndex = i;
                }
                result = StringUtils.deleteEnd(result.substring(0,fIndex),".");
                return result;
            }
            case IOperItem.C_iDataType_Long:
                return String.format("%d",aData);
            case IOperItem.C_iDataType_String:
                // Unlike getValueShow, strings are wrapped in double quotes, so testDataType or
                // testAndSetDataValue will read the text back as a string literal.
                return "\"" + (String)aData + "\"";
            case IOperItem.C_iDataType_Boolean:
                return Boolean.toString((Boolean)aData);
            case IOperItem.C_iDataType_DateTime:
            case IOperItem.C_iDataType_Date:
            case IOperItem.C_iDataType_Time:
            {
                try
                {
                    return dateTimeLongToStr((Long)aData,aType);
                }
                catch (ParseException ex)
                {
                    ExceptionUtils.raiseException(ex);
                }
            }
        }
        ExceptionUtils.raiseExceptionFormat("unkown type,type=%d",aType);
        return null;
    }
}
