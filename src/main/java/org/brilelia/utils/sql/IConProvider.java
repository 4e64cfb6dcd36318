/*
 * Source of JDBC connections for general, read, write or named use, plus the database type they
 * belong to.
 */
package org.brilelia.utils.sql;

import java.sql.Connection;
import java.sql.SQLException;

public interface IConProvider {
	Connection getCon() throws SQLException;

	Connection getReadCon() throws SQLException;

	Connection getWriteCon() throws SQLException;

	Connection getCustomCon(String aConName) throws SQLException;

	DatabaseType getDatabaseType();
}
