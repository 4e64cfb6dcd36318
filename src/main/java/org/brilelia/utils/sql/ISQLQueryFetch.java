/*
 * Callback that consumes a query's ResultSet while it is still open; the string constants are key
 * names available to implementations.
 */
package org.brilelia.utils.sql;

import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

public interface ISQLQueryFetch {

    public static final String C_sValueName_Metadata = "metadata";
    public static final String C_sValueName_Records = "records";
    public static final String C_sValueName_RunSql = "runsql";

    void doFetch(ResultSet aRs) throws SQLException, IOException;
}
