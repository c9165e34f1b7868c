/*
 * Stores signed-in users in the User table, keyed by the pair of user id and company code. Every
 * public method calls Open and Close around its own statement. Reads go through query, which maps
 * rows back to User objects by column position. SetCurrentUser clears the Active flag on all rows
 * before it saves the given user, so at most one row is active afterwards. prepareUserToken builds
 * the encrypted token that the REST models send as Basic authorization.
 */
package DAL.Implementations;

import Business.AppInfo.MobileVersionCode;
import Business.Cypher.BasicAES;

import DAL.Contacts.SuperDAO;
import DAL.TableHelpers.UserTable;

import Models.User;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in users, keyed by user id and company code. The one row marked active is the
 * current user. Each method opens the database for its own work and closes it before it returns.
 */
public class UserDAO extends SuperDAO<User> {
    /**
     * Matches the composite primary key; the two placeholders take the user id then the company
     * code, both as strings.
     */
    private static final String KEY_SELECTION = UserTable.getColumn_UserID() + "=? and "
            + UserTable.getColumn_CompanyCode() + "=?";

    public UserDAO(Context context) {
        super(context);
    }

    @Override
    public long Add(User entity) {
        Open();
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, for example
        // on a key pair that already exists.
        long returnValue = db.insert(UserTable.getTable_Name(), null, toValues(entity));
        Close();
        return returnValue;
    }

    @Override
    public void Update(User entity) {
        Open();
        db.update(UserTable.getTable_Name(), toValues(entity), KEY_SELECTION,
                new String[]{String.valueOf(entity.getUserID()), String.valueOf(entity.getCompanyCode())});
        Close();
    }

    @Override
    public User Get(int userId, int companyCode) {
        // The int overload only converts both keys to strings and delegates, so both overloads
        // share one lookup.
        return Get(String.valueOf(userId), String.valueOf(companyCode));
    }

    @Override
    public User Get(String userId, String companyCode) {
        List<User> users = query(KEY_SELECTION, new String[]{userId, companyCode});
        // The primary key allows at most one match, so the first element is the whole result.
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Like TagLogDAO.GetALL, null when the table has no rows.
     */
    @Override
    public List<User> GetALL() {
        List<User> users = query(null, null);
        return users.isEmpty() ? null : users;
    }

    @Override
    public void Delete(int userId, int companyCode) {
        Open();
        db.delete(UserTable.getTable_Name(), KEY_SELECTION,
                new String[]{String.valueOf(userId), String.valueOf(companyCode)});
        Close();
    }

    /**
     * The active stored user, or null when nobody is signed in.
     */
    public User GetCurrentUser() {
        // Active is stored as the integer 1, and the string argument "1" matches it.
        List<User> users = query(UserTable.getColumn_Active() + "=?", new String[]{"1"});
        return users.isEmpty() ? null : users.get(0);
    }

    /**
     * Stores the user, inserted or updated, as the only active one.
     */
    public void SetCurrentUser(User user) {
        // Clearing every row first keeps a single active user; after this the given user is marked
        // active in memory before it is saved.
        setAllInactive();
        user.setActive(true);
        // Checking first chooses update for a known key pair, since insert would fail on the
        // duplicate key.
        if (Get(user.getUserID(), user.getCompanyCode()) == null) {
            Add(user);
        } else {
            Update(user);
        }
    }

    public void setAllInactive() {
        ContentValues values = new ContentValues();
        values.put(UserTable.getColumn_Active(), 0);
        Open();
        db.update(UserTable.getTable_Name(), values, null, null);
        Close();
    }

    /**
     * The token of the "Basic" Authorization header of the REST models: the same
     * user:password:company:versionCode form that the login screen sends, colons inside the
     * fields replaced by "#*#*", encrypted by BasicAES.
     */
    public static String prepareUserToken(User user) {
        // Example: user "a:b", password "pw", company 7 and version code v give "a#*#*b:pw:7:v"
        // before encryption. This way only the separators are colons.
        return BasicAES.GetInstance().encryptAndEncode(user.getUserName().replace(":", "#*#*") + ":"
                + user.getPassword().replace(":", "#*#*") + ":"
                + user.getCompanyCode() + ":"
                + MobileVersionCode.getMobileVersionCode());
    }

    private ContentValues toValues(User user) {
        ContentValues values = new ContentValues();
        values.put(UserTable.getColumn_UserID(), user.getUserID());
        values.put(UserTable.getColumn_CompanyCode(), user.getCompanyCode());
        values.put(UserTable.getColumn_UserName(), user.getUserName());
        values.put(UserTable.getColumn_Password(), user.getPassword());
        values.put(UserTable.getColumn_PayrollNo(), user.getPayrollNo());
        values.put(UserTable.getColumn_FirstName(), user.getFirstName());
        values.put(UserTable.getColumn_LastName(), user.getLastName());
        values.put(UserTable.getColumn_IsAdmin(), user.getIsAdmin());
        values.put(UserTable.getColumn_WhosConnected(), user.getWhosConnected());
        values.put(UserTable.getColumn_NoNotif(), user.getNoNotif());
        // The boolean is stored as 1 or 0, matching the "=?" test with "1" in GetCurrentUser.
        values.put(UserTable.getColumn_Active(), user.getActive() ? 1 : 0);
        return values;
    }

    private List<User> query(String selection, String[] selectionArgs) {
        List<User> users = new ArrayList<>();
        Open();
        // The projection from getDefaultSelection fixes the column order that the positional reads
        // below depend on.
        Cursor cursor = db.query(UserTable.getTable_Name(), UserTable.getDefaultSelection(), selection,
                selectionArgs, null, null, null);
        while (cursor.moveToNext()) {
            User user = new User();
            // Indexes 0 to 10 follow UserTable.getDefaultSelection; reordering that array without
            // changing these reads would swap fields.
            user.setUserID(cursor.getInt(0));
            user.setCompanyCode(cursor.getInt(1));
            user.setUserName(cursor.getString(2));
            user.setPassword(cursor.getString(3));
            user.setPayrollNo(cursor.getString(4));
            user.setFirstName(cursor.getString(5));
            user.setLastName(cursor.getString(6));
            user.setIsAdmin(cursor.getString(7));
            user.setWhosConnected(cursor.getString(8));
            user.setNoNotif(cursor.getInt(9));
            // Any stored value other than 1 reads back as inactive.
            user.setActive(cursor.getInt(10) == 1);
            users.add(user);
        }
        cursor.close();
        Close();
        return users;
    }
}
