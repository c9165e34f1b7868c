/*
 * Holds the names and schema of the user table. SuperDAO's helper creates it, UserDAO builds its
 * selections from the getters, and UserDAO reads rows by the position of getDefaultSelection.
 */
package DAL.TableHelpers;

/**
 * Names of the table that keeps the signed-in users; the active one is the current user.
 */
public class UserTable {
    private static final String Table_Name = "User";
    private static final String Column_UserID = "UserID";
    private static final String Column_CompanyCode = "CompanyCode";
    private static final String Column_UserName = "UserName";
    private static final String Column_Password = "Password";
    private static final String Column_PayrollNo = "PayrollNo";
    private static final String Column_FirstName = "FirstName";
    private static final String Column_LastName = "LastName";
    private static final String Column_IsAdmin = "IsAdmin";
    private static final String Column_WhosConnected = "WhosConnected";
    private static final String Column_NoNotif = "NoNotif";
    /**
     * Holds 0 or 1, written from User.getActive by UserDAO.
     */
    private static final String Column_Active = "Active";

    public static String getTable_Name() {
        return Table_Name;
    }

    public static String getColumn_UserID() {
        return Column_UserID;
    }

    public static String getColumn_CompanyCode() {
        return Column_CompanyCode;
    }

    public static String getColumn_UserName() {
        return Column_UserName;
    }

    public static String getColumn_Password() {
        return Column_Password;
    }

    public static String getColumn_PayrollNo() {
        return Column_PayrollNo;
    }

    public static String getColumn_FirstName() {
        return Column_FirstName;
    }

    public static String getColumn_LastName() {
        return Column_LastName;
    }

    public static String getColumn_IsAdmin() {
        return Column_IsAdmin;
    }

    public static String getColumn_WhosConnected() {
        return Column_WhosConnected;
    }

    public static String getColumn_NoNotif() {
        return Column_NoNotif;
    }

    public static String getColumn_Active() {
        return Column_Active;
    }

    /**
     * In the order that UserDAO reads the columns.
     */
    public static String[] getDefaultSelection() {
        // Positions 0 to 10 are the indexes UserDAO.query reads, so any change here must be
        // matched there.
        return new String[]{Column_UserID, Column_CompanyCode, Column_UserName, Column_Password,
                Column_PayrollNo, Column_FirstName, Column_LastName, Column_IsAdmin,
                Column_WhosConnected, Column_NoNotif, Column_Active};
    }

    public static String getCreateTable() {
        // The primary key is the pair (UserID, CompanyCode), so one user id under two company
        // codes gives two rows, while inserting the same pair twice fails.
        return "CREATE TABLE " + Table_Name + " (" + Column_UserID + " INTEGER, " + Column_CompanyCode + " INTEGER, "
                + Column_UserName + " TEXT, " + Column_Password + " TEXT, " + Column_PayrollNo + " TEXT, "
                + Column_FirstName + " TEXT, " + Column_LastName + " TEXT, " + Column_IsAdmin + " TEXT, "
                + Column_WhosConnected + " TEXT, " + Column_NoNotif + " INTEGER, " + Column_Active + " INTEGER, "
                + "PRIMARY KEY (" + Column_UserID + ", " + Column_CompanyCode + "))";
    }
}
