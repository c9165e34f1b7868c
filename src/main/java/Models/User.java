/*
 * Plain holder of one account's fields. The sign-in result fills it, UserDAO writes it as one row
 * of the User table and reads it back, and prepareUserToken builds the authorization token from
 * the name, password and company code.
 */
package Models;

/**
 * A signed-in account, as the server returns it and as UserDAO stores it. WhosConnected is the
 * role it signed in with ("Staff" or "User").
 */
public class User {
    private int UserID;
    private int CompanyCode;
    private String UserName;
    /**
     * Kept so prepareUserToken can rebuild the authorization token from the stored user.
     */
    private String Password;
    private String PayrollNo;
    private String FirstName;
    private String LastName;
    /**
     * Held as a string, and UserDAO stores it as TEXT unchanged.
     */
    private String IsAdmin;
    private String WhosConnected;
    /**
     * An integer flag stored as is in the NoNotif column.
     */
    private int NoNotif;
    /**
     * Marks the current user; UserDAO stores it as 1 or 0, and SetCurrentUser sets it to true
     * before saving.
     */
    private boolean Active;

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public int getCompanyCode() {
        return CompanyCode;
    }

    public void setCompanyCode(int companyCode) {
        CompanyCode = companyCode;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getPayrollNo() {
        return PayrollNo;
    }

    public void setPayrollNo(String payrollNo) {
        PayrollNo = payrollNo;
    }

    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(String isAdmin) {
        IsAdmin = isAdmin;
    }

    public String getWhosConnected() {
        return WhosConnected;
    }

    public void setWhosConnected(String whosConnected) {
        WhosConnected = whosConnected;
    }

    public int getNoNotif() {
        return NoNotif;
    }

    public void setNoNotif(int noNotif) {
        NoNotif = noNotif;
    }

    public boolean getActive() {
        return Active;
    }

    public void setActive(boolean active) {
        Active = active;
    }
}
