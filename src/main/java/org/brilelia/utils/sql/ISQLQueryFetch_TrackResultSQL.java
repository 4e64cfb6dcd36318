/*
 * Fetch callback that can ask to be handed the SQL it ran.
 */
package org.brilelia.utils.sql;

public interface ISQLQueryFetch_TrackResultSQL extends ISQLQueryFetch {

    public boolean getTrackResultSQL();

    void setResultRunSQL(String aSQL);
}
