/*
 * Wraps an integer database-type code and maps codes to and from names through one lazily built,
 * shared IntEnumList. Instances come from the constructor, from the name lookup, or from the
 * newOralce, newMySQL and newSQLServer factories, and each of these paths, like the static
 * conversion, builds the table first.
 * Equality compares only the code.
 */
package org.brilelia.utils.sql;

import org.brilelia.utils.IntEnumList;

public class DatabaseType {
    public static final int C_iValueName_Oralce = 0;
    public static final int C_iValueName_MySQL = 1;
    /**
     * Both constants are 1, so instances built from either code compare equal and are
     * indistinguishable through getType.
     */
    public static final int C_iValueName_Mariadb = C_iValueName_MySQL;
    public static final int C_iValueName_SQLServer = 2;

    public static final String C_sValueName_Oralce = "Oralce";
    public static final String C_sValueName_MySQL = "MySQL";

    public static final String C_sValueName_Mariadb = "Mariadb";
    public static final String C_sValueName_SQLServer = "SQLServer";

    private static IntEnumList fList;

    /**
     * Parallel arrays paired by position; key 1 appears twice, once with the MySQL name and once
     * with the Mariadb name.
     */
    private final static int[] fValueNameKeys = new int[]{C_iValueName_Oralce, C_iValueName_MySQL,
            C_iValueName_Mariadb, C_iValueName_SQLServer};
    private final static String[] fValueNameValues = new String[]{C_sValueName_Oralce, C_sValueName_MySQL,
            C_sValueName_Mariadb, C_sValueName_SQLServer};

    /**
     * Builds the shared table on the first call only; the constructor and newDatabaseTypeByStr
     * both call it, so once any instance exists, fList is ready.
     */
    private static final void init() {
        if (fList == null) {
            fList = new IntEnumList(fValueNameKeys, fValueNameValues);
            fList.setKeyMsg("DatabaseType");
            fList.setValueMsg("DatabaseType");
        }
    }

    /**
     * Compares type codes only; null or another class is not equal.
     */
    public boolean equals(Object obj) {
        if (obj instanceof DatabaseType && fType == ((DatabaseType) obj).fType)
            return true;
        return false;
    }

    public int hashCode() {
        return fType;
    }

    public String toString() {
        return fList.getValue(fType);
    }

    private int fType;

    public DatabaseType(int aType) {
        init();
        this.fType = aType;
    }

    public String getTypeStr() {
        return fList.getValue(fType);
    }

    public int getType() {
        return fType;
    }

    public static DatabaseType newDatabaseTypeByStr(String aDatatype) {
        init();
        // Name-to-code lookup in the shared table; what happens with an unknown name is decided by
        // IntEnumList.
        int fKey = fList.getKey(aDatatype);
        return new DatabaseType(fKey);
    }

    /**
     * Calls init, so it works before any DatabaseType has been created.
     */
    public static String convertToDatabaseTypeStr(int aType) {
        init();
        return fList.getValue(aType);
    }

    public static DatabaseType newOralce() {
        return new DatabaseType(C_iValueName_Oralce);
    }

    public static DatabaseType newMySQL() {
        return new DatabaseType(C_iValueName_MySQL);
    }

    public static DatabaseType newSQLServer() {
        return new DatabaseType(C_iValueName_SQLServer);
    }
}
