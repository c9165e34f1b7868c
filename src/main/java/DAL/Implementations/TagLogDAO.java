/*
 * Stores tag log entries in a local SQLite table and reads them back as TagLogSQLite objects,
 * mapping each row by column position. Each method opens the database handle inherited from
 * SuperDAO, runs one insert, update, query or delete, and on its normal path closes the handle
 * before returning. Lookups match on both the log ID and staff name columns, while update and
 * delete match on the log ID only. Attach and StoreOffline funnel into Add after rebuilding the
 * entry without its log ID.
 */
package DAL.Implementations;

import DAL.Contacts.SuperDAO;
import DAL.TableHelpers.TagLogTable;

import Models.TagLogSQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class TagLogDAO extends SuperDAO<TagLogSQLite> {

    public TagLogDAO(Context context) {
        super(context);
    }

    @Override
    public long Add(TagLogSQLite entity) {
        long returnValue;
        ContentValues values = new ContentValues();

        Open();

        values.put(TagLogTable.getColumn_TagID(), entity.getTagID());
        values.put(TagLogTable.getColumn_StaffName(), entity.getStaffName());
        values.put(TagLogTable.getColumn_TagDate(), entity.getTagDate());

        // Gives back the new row ID from SQLiteDatabase.insert, or -1 if the insert fails.
        returnValue = db.insert(TagLogTable.getTable_Name(), null, values);

        Close();

        return returnValue;
    }

    @Override
    public void Update(TagLogSQLite entity) {

        ContentValues values = new ContentValues();

        Open();

        // The ID column is rewritten with the same value the WHERE clause matches, so the row
        // keeps its key.
        values.put(TagLogTable.getColumn_ID(), entity.getTagLogID());
        values.put(TagLogTable.getColumn_TagID(), entity.getTagID());
        values.put(TagLogTable.getColumn_StaffName(), entity.getStaffName());
        values.put(TagLogTable.getColumn_TagDate(), entity.getTagDate());

        // If no row has this log ID, nothing changes and no error is raised.
        db.update(TagLogTable.getTable_Name(), values, TagLogTable.getColumn_ID() + "=?", new String[]{String.valueOf(entity.getTagLogID())});

        Close();
    }

    @Override
    public TagLogSQLite Get(int id, int staffName) {
        // Both keys become strings for the query, so Get(5, 3) looks for log ID "5" and staff name
        // "3".
        return Get(String.valueOf(id), String.valueOf(staffName));
    }

    @Override
    public TagLogSQLite Get(String id, String staffName) {
        int result;
        TagLogSQLite returnValue;
        Cursor cursor;

        Open();

        cursor = db.query(TagLogTable.getTable_Name(), TagLogTable.getDefaultSelection(), TagLogTable.getColumn_ID() +
                "=? and " + TagLogTable.getColumn_StaffName() + "=?", new String[]{id, staffName}, null, null, null);

        // The count picks the outcome: 0 gives null, 1 gives the mapped entry, and any other count
        // falls through to the exception below.
        result = cursor.getCount();

        if (result == 0) {
            cursor.close();
            Close();
            return null;
        } else if (result == 1) {
            if (cursor.moveToNext()) {
                // Columns are read by position, so the default selection must list them in the
                // constructor's order: ID, tag ID, staff name, tag date.
                returnValue = new TagLogSQLite(cursor.getInt(0),
                        cursor.getString(1),
                        cursor.getString(2),
                        cursor.getString(3));

                cursor.close();

                Close();

                return returnValue;
            }
        }

        throw new RuntimeException("more than one user with the same id");
    }

    @Override
    public List<TagLogSQLite> GetALL() {
        int result;
        List<TagLogSQLite> returnValue = new ArrayList<>();
        Cursor cursor;

        Open();

        cursor = db.query(TagLogTable.getTable_Name(), TagLogTable.getDefaultSelection(), null,
                null, null, null, null);

        result = cursor.getCount();

        // An empty table yields null rather than an empty list, so callers must check for null
        // before iterating.
        if (result == 0) { // table is empty
            cursor.close();
            Close();
            return null;
        }

        while (cursor.moveToNext()) {
            returnValue.add(new TagLogSQLite(cursor.getInt(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getString(3)));
        }

        cursor.close();

        Close();

        return returnValue;
    }

    @Override
    public void Delete(int id, int branchId) {
        Open();

        // Only the log ID is part of the filter.
        db.delete(TagLogTable.getTable_Name(), TagLogTable.getColumn_ID() + "=?", new String[]{String.valueOf(id)});

        Close();
    }

    // Inserts a copy of the entry without its log ID so the database assigns a new one.
    public long Attach(TagLogSQLite entity) {
        // The three-argument constructor carries no log ID, so the insert does not reuse the
        // original key.
        final TagLogSQLite tag = new TagLogSQLite(entity.TagID, entity.StaffName, entity.TagDate);
        Open();
        return Add(tag);
    }

    public void StoreOffline(TagLogSQLite entity){
        // The row ID returned by Attach is discarded.
        Attach(entity);
    }
}
