/*
 * One scan saved locally while offline, mapped to a row of the TagLog table; the text fields are
 * public, and TagLogID is set only when a row is read back.
 */
package Models;

/**
 * A scan made offline, kept by TagLogDAO until it is uploaded.
 */
public class TagLogSQLite {
    private int TagLogID;
    public String TagID;
    public String StaffName;
    public String TagDate;

    /**
     * Leaves every field unset, so TagLogID is 0 until one is given.
     */
    public TagLogSQLite() {
    }

    /**
     * Used for new scans; no id is passed because SQLite assigns it on insert.
     */
    public TagLogSQLite(String tagID, String staffName, String tagDate) {
        TagID = tagID;
        StaffName = staffName;
        TagDate = tagDate;
    }

    /**
     * Used when reading stored rows, so the database id comes with the values.
     */
    public TagLogSQLite(int tagLogID, String tagID, String staffName, String tagDate) {
        this(tagID, staffName, tagDate);
        TagLogID = tagLogID;
    }

    public int getTagLogID() {
        return TagLogID;
    }

    public String getTagID() {
        return TagID;
    }

    public String getStaffName() {
        return StaffName;
    }

    public String getTagDate() {
        return TagDate;
    }
}
