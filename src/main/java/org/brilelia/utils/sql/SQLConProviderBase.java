/*
 * Holds the settings for one JDBC database (driver class, connection URL, user, password and
 * database type) and opens connections from them. The settings come from the setters or from
 * importFromJSon, which reads them under the C_sValueName_* keys; exportToJSon writes the same
 * keys back, so the two round-trip. newFromResource reads a classpath resource as text and parses
 * it into an instance. Every get*Con method goes through createCon, which loads the driver once
 * per instance and then asks DriverManager for a new connection on each call.
 */
package org.brilelia.utils.sql;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.brilelia.utils.ExceptionUtils;
import org.brilelia.utils.JSONUtils;
import org.brilelia.utils.StreamUtils;
import org.brilelia.utils.StringConvertUtils;
import org.brilelia.utils.StringUtils;
import org.brilelia.utils.json.IJSonIEObject;
import org.brilelia.utils.json.JSONObject;

/**
 * 访问数据库 的连接的基本类
 */
public class SQLConProviderBase implements IConProvider, IJSonIEObject {

	/**
	 * 驱动类名
	 */
	public static final String C_sValueName_DriverURL = "driverurl";
	/**
	 * 连接URL
	 */
	public static final String C_sValueName_ConnectURL = "connecturl";

	/**
	 * 用户名
	 */
	public static final String C_sValueName_UserName = "username";
	/**
	 * 密码名
	 */
	public static final String C_sValueName_PassWord = "password";
	/**
	 * 数据库类型
	 */
	public static final String C_sValueName_DababaseType = "dababasetype";

	/**
	 * JDBC驱动类名
	 */
	private String fDriverURL;

	/**
	 * 连接URL
	 */
	private String fConnectURL;

	/**
	 * 用户名
	 */
	private String fUserName;

	/**
	 * 密码名
	 */
	private String fPassWord;

	/**
	 * JDBC准备好的对象
	 */
	private Object fDriverObj;

	/**
	 * 数据库类型
	 */
	private DatabaseType fDatabaseType;

	/**
	 * @func 创建连接
	 */
	private Connection createCon() throws SQLException {

		// 先检查 是否 有 DriverURL;
		ExceptionUtils.checkNull_Str(fDriverURL, "DriverURL");

		// The driver class is loaded and instantiated on the first call, and again when the
		// driver class name has changed. Loading a JDBC driver class runs its static initializer,
		// which is where drivers register with DriverManager.
		if (fDriverObj == null || !fDriverObj.getClass().getName().equals(fDriverURL)) {
			try {
				fDriverObj = Class.forName(fDriverURL).newInstance();
			} catch (Exception ex) {
				// Any reflection failure, such as an unknown class name or no public no-argument
				// constructor, is rethrown wrapped by ExceptionUtils.newException.
				throw ExceptionUtils.newException(ex);
			}
		}
		// Each call opens a separate connection, and closing it is the caller's job. The URL, user
		// and password are passed on exactly as they are set.
		return DriverManager.getConnection(fConnectURL, fUserName, fPassWord);
	}

	/**
	 * The name is first converted by StringUtils.replaceFileNameToResourceName. The resource is
	 * then read with the shared byte charset, and checkNull_Str rejects a missing text with a
	 * message that quotes the original name.
	 */
	public static final SQLConProviderBase newFromResource(String aResourceName) {
		ExceptionUtils.checkNull_Str(aResourceName, "aResourceName");
		String ftemp = StringUtils.replaceFileNameToResourceName(aResourceName);
		String fText = StreamUtils.readResourceText(ftemp,
				StringConvertUtils.getBytesCharset(), true);
		ExceptionUtils.checkNull_Str(fText, new StringBuilder("'")
				.append(aResourceName).append("' data is null").toString());
		SQLConProviderBase result = JSONUtils.parseJSonStr_Class(fText,
				SQLConProviderBase.class);
		return result;
	}

	public String getDriverURL() {
		return fDriverURL;
	}

	public void setDriverURL(String aDriverURL) {
		this.fDriverURL = aDriverURL;
	}

	public String getConnectURL() {
		return fConnectURL;
	}

	public void setConnectURL(String aConnectURL) {
		this.fConnectURL = aConnectURL;
	}

	public String getUserName() {
		return fUserName;
	}

	public void setUserName(String aUserName) {
		this.fUserName = aUserName;
	}

	public String getPassWord() {
		return fPassWord;
	}

	public void setPassWord(String aPassWord) {
		this.fPassWord = aPassWord;
	}

	@Override
	public void importFromJSon(JSONObject aJSON) {

		// Each field is filled from its own key constant, so the resource or JSON must use these
		// exact lower-case key names.
		fDriverURL = aJSON.getString(C_sValueName_DriverURL);
		fConnectURL = aJSON.getString(C_sValueName_ConnectURL);
		fUserName = aJSON.getString(C_sValueName_UserName);
		fPassWord = aJSON.getString(C_sValueName_PassWord);
		// The database type is stored as text and turned into a DatabaseType by
		// newDatabaseTypeByStr.
		fDatabaseType = DatabaseType.newDatabaseTypeByStr(aJSON
				.getString(C_sValueName_DababaseType));

	}

	@Override
	public JSONObject exportToJSon(JSONObject aJSONObject) {
		JSONObject result;
		// When a target object is passed in, the settings are written into it and overwrite any
		// keys of the same name. Otherwise a new object is created.
		if (aJSONObject == null) {
			result = new JSONObject();
		} else {
			result = aJSONObject;
		}
		result.put(C_sValueName_DriverURL, fDriverURL);
		result.put(C_sValueName_ConnectURL, fConnectURL);
		result.put(C_sValueName_UserName, fUserName);
		result.put(C_sValueName_PassWord, fPassWord);
		// The type is written as its string form, which is the form importFromJSon parses back;
		// an unset type is written as null.
		result.put(C_sValueName_DababaseType, fDatabaseType == null ? null : fDatabaseType.getTypeStr());
		return result;
	}

	@Override
	public void clear() {
		// Only the settings are reset. fDriverObj is kept, so a later createCon with the same
		// driver class does not load it again.
		fDriverURL = null;
		fConnectURL = null;
		fUserName = null;
		fPassWord = null;
		fDatabaseType = null;
	}

	@Override
	public Connection getCon() throws SQLException {
		return createCon();
	}

	/**
	 * Read, write and custom connections are not told apart here. All of them come from createCon
	 * with the same settings, and aType is not used.
	 */
	@Override
	public Connection getReadCon() throws SQLException {
		return createCon();
	}

	@Override
	public Connection getWriteCon() throws SQLException {
		return createCon();
	}

	@Override
	public Connection getCustomCon(String aType) throws SQLException {
		return createCon();
	}

	/**
	 * This is a smoke test: it loads settings from a resource, opens and closes one connection,
	 * and prints "ok". Any failure prints its stack trace.
	 */
	public static void main(String[] args) {
		try {
			SQLConProviderBase fBase = SQLConProviderBase
					.newFromResource("org.brilelia.utils.sql.test.testCon.properties");

			Connection fcon = fBase.getCon();
			fcon.close();

			System.out.println("ok");

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public DatabaseType getDatabaseType() {
		return fDatabaseType;
	}

}
