/*
 * Pairs each developer action with an int code and a string name, plus one extra data key; the
 * class holds only these constants and does no mapping between the two sets itself.
 */
package org.s3.script.web;

public class DevelopAction {

	/**
	 * Int codes run from 0 to 10 with no gaps, one per action, in the same order as the string
	 * names below.
	 */
	public static final int C_iAction_Reloadall = 0;
	public static final int C_iAction_Getall = 1;
	public static final int C_iAction_Gethtmlids = 2;
	public static final int C_iAction_Commondata = 3;
	public static final int C_iAction_SetCommondata = 4;
	public static final int C_iAction_GetNameSpace = 5;
	public static final int C_iAction_SetNameSpace = 6;
	public static final int C_iAction_GetCommonImport = 7;
	public static final int C_iAction_SetCommonImport = 8;
	public static final int C_iAction_GetLocalPath = 9;
	public static final int C_iAction_GetExtPackage = 10;

	/**
	 * The first four names carry the s3 prefix and the other seven do not.
	 */
	public static final String C_sAction_Reloadall = "s3reloadall";
	public static final String C_sAction_Getall = "s3getall";
	public static final String C_sAction_Gethtmlids = "s3gethtmlids";
	public static final String C_sAction_Commondata = "s3commondata";
	public static final String C_sAction_SetCommondata = "setcommondata";
	public static final String C_sAction_GetNameSpace = "getnamespace";
	public static final String C_sAction_SetNameSpace = "setnamespace";
	public static final String C_sAction_GetCommonImport = "getcommonimport";
	public static final String C_sAction_SetCommonImport = "setcommonimport";
	public static final String C_sAction_GetLocalPath = "getlocalpath";
	public static final String C_sAction_GetExtPackage = "getextpackage";

	/**
	 * A data key rather than an action name: it has no int code partner above.
	 */
	public static final String C_sData_NameSpace = "namespacedata";

}
