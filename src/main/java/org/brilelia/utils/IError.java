/*
 * Shared message templates and integer error codes as constants. Entries with %s or %d
 * placeholders are format strings that need arguments in the order their text gives. Entries
 * ending in ": " or "," take no arguments and are prefixes for other text. Any class that
 * implements or references the interface sees them as static final constants.
 */
package org.brilelia.utils;

public interface IError {

	String C_sError_DesignModError = "设计模式未启动,请检查配置信息";

	String C_sError_IOEndOfStream = "无法读取数据,已经到尾部";

	String C_sError_TypeError = "读取数据类型错误,不是一个%s";

	String C_sError_ObjectIsNull_Name = "对象'%s'不能为空!";

	String C_sError_ObjectIsNull_NotFound = "没有找到 '%s'";

	String C_sError_ObjectIsNull = "对象不能为空!";

	String C_sError_NotFoundProperty = "无法读取属性,属性名={%s}";

	String C_sError_NotFoundField = "没有找到字段,字段名='%s'!";

	String C_sError_FoundSameField = "字段名重复,字段名='%s'";

	/**
	 * Takes three %s arguments: the field name, then two position values.
	 */
	String C_sError_FieldDuplicate = "字段名重复,字段名='%s' ,字段位置(%s,%s)";

	String C_sError_inVaildFieldDefine = "字段定义信息错误,字段名='%s' %s";

	String C_sError_NotInType = "错误的数据类型,值等于%s";

	/**
	 * Argument order matters: the source type comes first and the target type second.
	 */
	String C_sError_UnSupportConvert = "不支持的数据类型转换,源类型=%s,目标类型=%s";

	String C_sError_FieldNotNull = "字段不能为Null,字段名=%s";

	String C_sError_FieldReadOnly = "字段只读,字段名=%s";

	/// <summary>
	/// 字段数据不满足定义的取值范围要求
	/// </summary>
	String C_sError_CustomLimit = "字段验证失败,字段名=%s %s";

	String C_sError_NotFoundFieldDef = "没有字段定义信息";

	String C_sError_NotFoundFieldDef_Name = "没有找到字段定义信息,字段名='%s'";

	String C_sError_DatasetNotOpen = "数据集的状态不正确,active=%s";

	String C_sError_DeleteReocedNotMove = "不能在列表中包含删除的记录信息";

	/**
	 * Both placeholders are %d, so pass integers: the requested count, then the returned count.
	 * Passing a String here makes String.format throw IllegalFormatConversionException.
	 */
	String C_sError_SQLQueryMulitCount = "多数据集请求,返回的数据集个数不等,请求%d个,返回%d个";

	/**
	 * Takes three %s arguments: the data name, then the two values that differ.
	 */
	String C_sError_NoMacthValue = "数据'%s'不匹配, '%s' <> '%s'";

	String C_sError_NotFoundParamater = "没有找到参数'%s'";

	String C_sError_NotFoundDir = "没有找到目录,'%s'";

	String C_sError_UnSupportType = "不支持的数据类型,类型=%s";

	String C_sError_NotaCursor = "不是一个结果集类型";

	/**
	 * Mixed placeholders: a %s name, then a %d integer code.
	 */
	String C_sError_CheckSequence = "序列验证失败,名称=%s 错误码=%d";

	String C_sError_StringLength = "字符串长度不正确,长度=%d";

	String C_sError_isNull = "数据不能为Null";

	String C_sErrorStreamHead_Load = "加载Dataset,";

	String C_sErrorStreamHead_Save = "存储Dataset,";

	String C_sError_RecordState = "记录的状态不正确，状态值=%d";

	// 数据集信息流转换过程中显示的信息 开始
	String C_sErrorDatasetStream_Flage = "数据集的流标志信息不正确";

	String C_sErrorDatasetStream_Version = "版本号错误: ";

	String C_sErrorDatasetStream_MetadataCount = "元数据信息错误,字段数量: ";

	String C_sErrorDatasetStream_FieldName = "元数据信息错误,字段名称: ";

	String C_sErrorDatasetStream_FieldType = "元数据信息错误,字段类型: ";

	String C_sErrorDatasetStream_DataLength = "元数据信息错误,字段数据长度: ";

	String C_sErrorDatasetStream_Precision = "元数据信息错误,字段精度: ";

	String C_sErrorDatasetStream_Scale = "元数据信息错误,字段小数位数: ";

	String C_sErrorDatasetStream_ReadOnly = "元数据信息错误,字段只读属性: ";

	String C_sErrorDatasetStream_NotNull = "元数据信息错误,字段非空属性: ";

	String C_sErrorDatasetStream_CustomLimit = "元数据信息错误,字段限制信息: ";

	String C_sErrorDatasetStream_OpenDataset = "打开数据集失败: ";

	String C_sErrorDatasetStream_RecordCount = "记录总数错误: ";

	String C_sErrorDatasetStream_RecordStartFlage = "记录数据开始标记错误: ";

	String C_sErrorDatasetStream_RecordEndFlage = "记录数据结束标记错误: ";

	String C_sErrorDatasetStream_RecordCount_delete = "记录删除总数错误: ";

	String C_sErrorDatasetStream_RecordStartFlage_delete = "记录删除数据开始标记错误: ";

	String C_sErrorDatasetStream_RecordEndFlage_delete = "记录删除数据结束标记错误: ";

	String C_sErrorDatasetStream_RecordState = "记录状态错误: ";

	String C_sErrorDatasetStream_Value = "字段'%s'数据值错误: ";

	String C_sErrorDatasetStream_SourceValue = "字段'%s'原始值错误: ";

	/**
	 * Takes three %s arguments in order: the original JSON type, the target type and the property
	 * name.
	 */
	String C_sError_JsonType = "JSon的类型错误,原始类型=%s,目标类型=%s,属性名称=%s";

	String C_sErrorChangelogStream_SourceValue = "不能存储原始记录信息";

	// Rsa错误定义

	int C_iErrorCode_RsaPrvEncode = 10000;

	int C_iErrorCode_RsaPrvDeCode = 10001;

	int C_iErrorCode_RsaPubEncode = 10002;

	int C_iErrorCode_RsaPubDeCode = 10003;
	// 通用错误信息
	int C_iErrorCode_GenerelError = 99999;

	int C_iErrorCode_SQLError = 30000;

	String C_sRsaError_DataLength = "RSA操作数据长度超长,长度=%d";

	String C_sRsaError_DataisNull = "RSA操作数据为空";

	/**
	 * Takes a %d code first and then a %s message, for example format(C_sError_Login, 10001, "x")
	 * gives "ErrorCode=10001,x".
	 */
	String C_sError_Login = "ErrorCode=%d,%s";

	/**
	 * Takes the same %d code then %s text order as C_sError_Login.
	 */
	String C_sError_CheckCmd = "验证会话信息失败,错误码=%d,错误信息=%s";

	String C_sError_NotFoundLoginName ="无效的登陆名";
	
	String C_sError_NotFoundLoginInfo = "没有找到对应的登录信息";
	
	String C_sError_NotFoundCmdID = "没有找到对应命令,id='%s'";
}
