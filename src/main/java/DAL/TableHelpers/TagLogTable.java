/*
 * Holds the table and column names and the CREATE statement of the offline scan table. SuperDAO's
 * helper runs that statement, and its DAO reads the columns in the order of getDefaultSelection.
 */
package DAL.TableHelpers;

/**
 * Names of the table that keeps the scans made offline until they are uploaded.
 */
public class TagLogTable {
    private static final String Table_Name = "TagLog";
    private static final String Column_ID = "ID";
    private static final String Column_TagID = "TagID";
    private static final String Column_StaffName = "StaffName";
    private static final String Column_TagDate = "TagDate";

    public static String getTable_Name() {
        return Table_Name;
    }

    public static String getColumn_ID() {
        return Column_ID;
    }

    public static String getColumn_TagID() {
        return Column_TagID;
    }

    public static String getColumn_StaffName() {
        return Column_StaffName;
    }

    public static String getColumn_TagDate() {
        return Column_TagDate;
    }

    /**
     * In the order of the TagLogSQLite constructor's arguments.
     */
    public static String[] getDefaultSelection() {
        return new String[]{Column_ID, Column_TagID, Column_StaffName, Column_TagDate};
    }

    /**
     * ID is generated by SQLite on insert, so rows are written without it; the date is kept as
     * TEXT, so it is stored exactly as the string given.
     */
    public static String getCreateTable() {
        return "CREATE TABLE " + Table_Name + " (" + Column_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + Column_TagID + " TEXT, " + Column_StaffName + " TEXT, " + Column_TagDate + " TEXT)";
    }
}
