/*
 * Gives each DAO an open-use-close pattern over one SQLite file. A subclass calls Open to get a
 * writable database in db, runs its query, then calls Close. The nested helper creates both tables
 * the first time the file is opened.
 */
package DAL.Contacts;

import DAL.TableHelpers.TagLogTable;
import DAL.TableHelpers.UserTable;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

/**
 * Base of the DAOs: each call opens the app's SQLite database with Open() and closes it with
 * Close().
 */
public abstract class SuperDAO<T> {
    private static final String DATABASE_NAME = "rallenor.db";
    /**
     * onUpgrade is empty, so raising this number changes no existing table.
     */
    private static final int DATABASE_VERSION = 1;

    private DatabaseHelper helper;
    protected SQLiteDatabase db;

    public SuperDAO(Context context) {
        helper = new DatabaseHelper(context);
    }

    public void Open() {
        // The first call on a device creates the file and runs onCreate; db stays null until this
        // is called.
        db = helper.getWritableDatabase();
    }

    public void Close() {
        helper.close();
    }

    public abstract long Add(T entity);

    public abstract void Update(T entity);

    public abstract T Get(int id, int otherId);

    public abstract T Get(String id, String otherId);

    public abstract List<T> GetALL();

    public abstract void Delete(int id, int otherId);

    /**
     * Creates the user table and the table of scans made offline.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // onCreate runs only when the database file does not yet exist, so a table added here
            // later reaches existing installs only through onUpgrade.
            db.execSQL(UserTable.getCreateTable());
            db.execSQL(TagLogTable.getCreateTable());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
