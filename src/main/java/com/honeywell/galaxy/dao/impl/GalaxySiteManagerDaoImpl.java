/*
 * Stores site connection records, per-site output image choices, seen panel type and version
 * pairs, and push messages in one SQLite database named "galaxy" at schema version 4. Callers get
 * one shared instance through getSiteManagerDaoImpl. onCreate builds all four tables, and
 * onUpgrade adds only the columns and tables an older file lacks, checking first with isFieldExist
 * and isTableExist. Each DAO method opens the database through the helper, runs one query or
 * write, and maps rows to Site or PushMessageData objects. Many writes close the connection
 * afterwards, so the next getWritableDatabase or getReadableDatabase call opens it again.
 */
package com.honeywell.galaxy.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.honeywell.galaxy.dao.DBOperationResults;
import com.honeywell.galaxy.dao.GalaxySiteManagerDao;
import com.honeywell.galaxy.model.PushMessageData;
import com.honeywell.galaxy.model.Site;

import java.util.ArrayList;
import java.util.List;

public class GalaxySiteManagerDaoImpl extends SQLiteOpenHelper implements GalaxySiteManagerDao {

    /**
     * Created lazily by getSiteManagerDaoImpl; every caller gets this one object and so shares one
     * database helper.
     */
    private static GalaxySiteManagerDaoImpl siteManagerDaoImpl = null;

    /**
     * site_name is NOT NULL UNIQUE, so a second site with an existing name makes the insert fail,
     * which addSite turns into SQLiteConstraintException. No method here writes or reads
     * connection_password. last_used works as a 0/1 flag set by updateLastUsedSite.
     */
    String CREATE_SITES_TABLE = "CREATE TABLE IF NOT EXISTS "
            + "sites" + "(" +
             "id" + " INTEGER PRIMARY KEY," +
             "site_name" + " TEXT NOT NULL UNIQUE," +
             "connection_password" + " TEXT," +
             "user_index" + " TEXT," +
             "panel_ip" + " TEXT," +
             "last_used" + " INTEGER," +
             "failure_attempts" + " INTEGER," +
             "last_failure_time" + " INTEGER," +
             "fav_group" + " INTEGER," +
         "port_number" + " TEXT" +
            ")";

    /**
     * There is no key or unique constraint here; saveOutputImageDetails keeps one row per
     * (site_id, output_index) by counting first and then inserting or updating.
     */
    String CREATE_OUTPUT_IMAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + "output_images" + "(" +
            "site_id" + " INTEGER," +
            "output_index" + " TEXT NOT NULL," +
            "output_image_id" + " TEXT" +
            ")";

    /**
     * addPanelInfo writes one row per call and always sets isTracked to 1.
     */
    String CREATE_ANALYTICS_TABLE = "CREATE TABLE IF NOT EXISTS "
            + "analytics" + "(" +
            "panel_type" + " TEXT NOT NULL," +
            "panel_version" + " TEXT NOT NULL," +
            "isTracked" + " INTEGER" +
            ")";
    /**
     * AUTOINCREMENT ids only grow, so ORDER BY id DESC lists the newest messages first. Rows with
     * status 0 are the ones counted by getPushMessageCount and listed by getAllPushMessages.
     */
    String CREATE_PUSH_NOTIFICATION_TABLE = "CREATE TABLE IF NOT EXISTS "
            + "push_notifications" + "(" +
            "id" + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            "site_name" + " TEXT NOT NULL," +
            "message" + " TEXT," +
            "status" + " INTEGER" +
            ")";

    private GalaxySiteManagerDaoImpl(Context context) {
        // Opening a file stored at a lower version than 4 makes SQLiteOpenHelper call onUpgrade.
        super(context, "galaxy", null, 4);
    }

    /**
     * synchronized makes concurrent first calls create only one instance. Keeping the application
     * context, not the caller's, lets the long-lived singleton avoid holding a short-lived
     * context.
     */
    public static synchronized GalaxySiteManagerDaoImpl getSiteManagerDaoImpl(Context context) {
        if (siteManagerDaoImpl == null) {
            siteManagerDaoImpl = new GalaxySiteManagerDaoImpl(context.getApplicationContext());
        }
        return siteManagerDaoImpl;
    }

    // Called when the database is created for the first time. This is where the creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Every statement uses IF NOT EXISTS, so any table that already exists is left as it is.
        sqLiteDatabase.execSQL(CREATE_SITES_TABLE);
        sqLiteDatabase.execSQL(CREATE_OUTPUT_IMAGE_TABLE);
        sqLiteDatabase.execSQL(CREATE_ANALYTICS_TABLE);
        sqLiteDatabase.execSQL(CREATE_PUSH_NOTIFICATION_TABLE);
    }

    // Called when the database needs to be upgraded.
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each step checks before it changes anything, so upgrading from any older file adds only
        // what is missing. For example, a sites table that has fav_group but not port_number gets
        // just the port_number column, plus any missing tables. Each try block stands alone, so a
        // caught failure in one step does not skip the later ones. The first two catch only
        // SQLiteConstraintException, and any other exception from them leaves onUpgrade.
        if (newVersion > oldVersion) {
            try {
                boolean isExist = isFieldExist(sqLiteDatabase, "sites", "fav_group");
                if (!isExist) {
                    // Rows that already exist get fav_group 0, the same value addSite writes for
                    // new rows.
                    sqLiteDatabase.execSQL("ALTER TABLE sites ADD COLUMN fav_group INTEGER DEFAULT 0 ");
                }
            } catch (SQLiteConstraintException ex) {
                ex.printStackTrace();
            }
            try {
                boolean isExist = isFieldExist(sqLiteDatabase, "sites", "port_number");
                if (!isExist) {
                    // There is no default, so rows from before the upgrade read null here until
                    // updateSite writes a value.
                    sqLiteDatabase.execSQL("ALTER TABLE sites ADD COLUMN port_number TEXT ");
                }
            } catch (SQLiteConstraintException ex) {
                ex.printStackTrace();
            }
            try {
                boolean isExist = isTableExist(sqLiteDatabase, "output_images");
                if (!isExist) {
                    sqLiteDatabase.execSQL(CREATE_OUTPUT_IMAGE_TABLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                boolean isExist = isTableExist(sqLiteDatabase, "analytics");
                if (!isExist) {
                    sqLiteDatabase.execSQL(CREATE_ANALYTICS_TABLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                boolean isExist = isTableExist(sqLiteDatabase, "push_notifications");
                if (!isExist) {
                    sqLiteDatabase.execSQL(CREATE_PUSH_NOTIFICATION_TABLE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * getColumnIndex returns -1 for a name the cursor lacks. The cursor carries the table's column
     * names even when it has no rows, so this works on empty tables, and LIMIT 1 keeps the read
     * small. Any exception, such as a missing table, leaves the result false without logging.
     */
    public boolean isFieldExist(SQLiteDatabase db, String tableName, String fieldName) {
        boolean isExist = false;
        Cursor res = null;
        try {
            res = db.rawQuery("Select * from " + tableName + " limit 1", null);
            int colIndex = res.getColumnIndex(fieldName);
            if (colIndex != -1) {
                isExist = true;
            }
        } catch (Exception e) {
        } finally {
            try {
                if (res != null)
                    res.close();
            } catch (Exception e) {
            }
        }
        return isExist;
    }

    /**
     * The result rests only on whether the SELECT can be prepared. Exceptions are printed and give
     * false, and the guarded close in finally means a close failure cannot change the result.
     */
    public boolean isTableExist(SQLiteDatabase db, String tableName) {
        boolean isExist = false;
        Cursor res = null;
        try {
            res = db.rawQuery("Select * from " + tableName, null);
            // The query fails for a table that does not exist; an empty table has no row to read.
            if (res.getColumnCount() > 0) {
                isExist = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (res != null)
                    res.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return isExist;
    }

    @Override
    public void addSite(Site site) {
        // A null site is ignored without error. last_used, the failure counters and fav_group
        // start at 0, and connection_password is left null.
        if (null != site) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("site_name", site.getName());
            values.put("user_index", site.getUserIndex());
            values.put("panel_ip", site.getPanelIP());
            values.put("last_used", 0);
            values.put("failure_attempts", 0);
            values.put("last_failure_time", 0);
            values.put("fav_group", 0);
            values.put("port_number", site.getPortNumber());
            // Inserting Row and Checking
            long createdId = db.insert("sites", null, values);
            // insert reports a constraint failure, such as a duplicate site_name, by returning -1
            // instead of throwing. This turns that into an exception for the caller, and the
            // connection is not closed on that path.
            if (createdId == -1) {
                throw new SQLiteConstraintException();
            } else {
                // The new row id is copied back into the caller's Site, narrowed to int, so later
                // updateSite or deleteSite calls can target this row.
                site.setId((int) createdId);
            }
            db.close(); // Closing database connection
        }
    }

    @Override
    public Site getSite(int id) {
        SQLiteDatabase db = this.getReadableDatabase();

        // last_used is selected but not passed to Site. Numbers are read as strings and parsed, so
        // failure_attempts, last_failure_time and fav_group must not be null or parsing throws
        // NumberFormatException.
        Cursor cursor = db.query("sites", new String[]{"id",
                        "site_name", "user_index", "panel_ip", "last_used", "failure_attempts",
                        "last_failure_time", "fav_group", "port_number"}, "id=?",
                new String[]{String.valueOf(id)}, null, null, null, null);
        if (cursor != null) {
        try {
            // When no row matches the id, the cursor is empty and the method falls through to
            // return null.
            if (cursor.moveToFirst()) {
                Site site = new Site(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))),
                        cursor.getString(cursor.getColumnIndex("site_name")),
                        cursor.getString(cursor.getColumnIndex("user_index")),
                        cursor.getString(cursor.getColumnIndex("panel_ip")),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("failure_attempts"))),
                        Long.parseLong(cursor.getString(cursor.getColumnIndex("last_failure_time"))),
                        Integer.parseInt(cursor.getString(cursor.getColumnIndex("fav_group"))),
                        cursor.getString(cursor.getColumnIndex("port_number")));
                return site;
            }
        } finally {
            if (cursor != null)
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public List<Site> getAllSites() {
        // Rows are mapped exactly as in getSite. No sites gives an empty list; null is returned
        // only if rawQuery itself returns null.
        List<Site> siteList = new ArrayList<Site>();
        String selectQuery = "SELECT  * FROM sites";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        Site site = new Site(Integer.parseInt(cursor.getString(cursor.getColumnIndex("id"))),
                                cursor.getString(cursor.getColumnIndex("site_name")),
                                cursor.getString(cursor.getColumnIndex("user_index")),
                                cursor.getString(cursor.getColumnIndex("panel_ip")),
                                Integer.parseInt(cursor.getString(cursor.getColumnIndex("failure_attempts"))),
                                Long.parseLong(cursor.getString(cursor.getColumnIndex("last_failure_time"))),
                                Integer.parseInt(cursor.getString(cursor.getColumnIndex("fav_group"))),
                                cursor.getString(cursor.getColumnIndex("port_number")));

                        siteList.add(site);
                    } while (cursor.moveToNext());
                }
            } else {
                return null;
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }

        return siteList;
    }

    @Override
    public int getSitesCount() {
        // The count comes from fetching every row and reading the cursor's row count, not from
        // SELECT count(*).
        String countQuery = "SELECT  * FROM sites";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Override
    public int updateSite(Site site) {
        // Returns the rows changed: 0 for a null site or an unknown id, 1 when the id matches.
        // Every column is overwritten, and last_used is reset to 0, so calling this after
        // updateLastUsedSite clears that site's flag. Renaming to another site's name makes update
        // throw SQLiteConstraintException, which the catch passes on unchanged.
        int i = 0;
        if (null != site) {
            try {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("site_name", site.getName());
                values.put("user_index", site.getUserIndex());
                values.put("panel_ip", site.getPanelIP());
                values.put("last_used", 0);
                values.put("failure_attempts", site.getFailAttempts());
                values.put("last_failure_time", site.getLastFailTime());
                values.put("fav_group", site.getFavGroup());
                values.put("port_number", site.getPortNumber());

                // updating row
                i = db.update("sites", values, "id = ?",
                        new String[]{String.valueOf(site.getId())});
                db.close();
            }catch (SQLiteConstraintException ex) {
                throw ex;
            }
        }

        return i;
    }

    @Override
    public boolean deleteSite(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int result = db.delete("sites", "id = ?",
                new String[]{String.valueOf(id)});
        db.close();
        // id is the primary key, so true means the row existed and was removed. Output image rows
        // for the site stay until deleteOutputImageInfo is called.
        return (1 == result);
    }

    @Override
    public void updateLastUsedSite(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The first statement flags the chosen site and the second clears the flag on every other
        // site. With an unknown id, both statements together leave all sites at 0.
        db.execSQL("UPDATE sites SET last_used = 1 WHERE id = " + id);
        db.execSQL("UPDATE sites SET last_used = 0 WHERE id!= " + id);
    }

    @Override
    public boolean saveOutputImageDetails(int siteId, String index, int resId) {
        boolean result = false;

        // sqlEscapeString quotes the index. A null index becomes the literal null, and
        // "output_index= null" matches nothing, so count is 0. The insert that follows then breaks
        // the NOT NULL rule, gets -1 and throws SQLiteConstraintException.
        String Query = "SELECT count(*) FROM output_images WHERE site_id= " + siteId + " AND output_index= "
                + (index != null ? DatabaseUtils.sqlEscapeString(index) : "null");
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(Query, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        ContentValues values = new ContentValues();
        values.put("site_id", siteId);
        values.put("output_index", index);
        values.put("output_image_id", resId);
        // Example: saveOutputImageDetails(3, "5", 42) on a new pair inserts a row, and
        // getOutputImageDetails(3, "5") then returns "42". The int goes into a TEXT column, so it
        // comes back as a string.
        if (count == 0) {
            long createdId = db.insert("output_images", null, values);
            if (createdId == -1) {
                throw new SQLiteConstraintException();
            }
            result = true;
            db.close(); // Closing database connection
        } else if (count > 0) {
            // updating row
            int i = db.update("output_images", values, "site_id = ? AND output_index = ?", new String[]{String.valueOf(siteId), index});
            if (i > 0) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public String getOutputImageDetails(int siteId, String outputIndex) {
        String selectQuery = "SELECT output_image_id FROM output_images WHERE site_id= " + siteId + " AND output_index= "
                + (outputIndex != null ? DatabaseUtils.sqlEscapeString(outputIndex) : "null");
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            // Returns "N/A" when nothing matches. When several rows match, the loop keeps the
            // value of the last one read.
            String img = "N/A";
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        img = cursor.getString(cursor.getColumnIndex("output_image_id"));
                    } while (cursor.moveToNext());
                }
            }
            return img;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @Override
    public boolean deleteOutputImageInfo(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every output image row for the given site id.
        int result = db.delete("output_images", "site_id = ?",
                new String[]{String.valueOf(id)});
        db.close();
        // A site may have no output icons, or several.
        return (result >= 0);
    }

    @Override
    public boolean addPanelInfo(String panelType, String panelVersion) {
        boolean result = false;
        // A null type or version writes nothing and returns false. This method inserts a new row
        // on every call; isAnalyticsDataAdded tells whether a pair is already stored.
        if ((panelType != null) && (panelVersion != null)) {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("panel_type", panelType);
            values.put("panel_version", panelVersion);
            values.put("isTracked", 1);
            long createdId = db.insert("analytics", null, values);
            if (createdId == -1)
                throw new SQLiteConstraintException();
            result = true;
            db.close(); // Closing database connection
        }
        return result;
    }

    @Override
    public boolean isAnalyticsDataAdded(String panelType, String panelVersion) {
        boolean isadded = false;
        if ((panelType != null) && (panelVersion != null)) {
            // Bound arguments take the values unescaped. Any matching row counts, so duplicate
            // rows still just give true.
            String Query = "SELECT count(*) FROM analytics WHERE panel_type = ? AND panel_version = ?";
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(Query, new String[]{panelType, panelVersion});
            cursor.moveToFirst();
            int count = cursor.getInt(0);
            cursor.close();
            if (count > 0) {
                isadded = true;
            }
        }
        return isadded;
    }

    @Override
    public DBOperationResults addPushMessage(String siteName, String message) {
        DBOperationResults dbResults = new DBOperationResults();
        try {
            // A null or blank site name skips the insert and returns DBOperationResults as newly
            // built. Either way, result holds the number of status-0 messages after the attempt.
            // For example, with two such messages a good insert gives inserted true and result 3.
            // If SQLiteConstraintException escapes, the catch reports false and 0.
            if (null != siteName && (!siteName.trim().isEmpty())) {
                SQLiteDatabase db = this.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("site_name", siteName);
                values.put("message", message);
                values.put("status", 0);
                // Inserting Row
                long createdId = db.insert("push_notifications", null, values);
                if (createdId == -1) {
                    int count = getPushMessageCount();
                    dbResults.setInserted(false);
                    dbResults.setResult(count);
                } else {
                    int count = getPushMessageCount();
                    dbResults.setInserted(true);
                    dbResults.setResult(count);
                    Log.i("TAG-AddPush", "message inserted to database");
                }
            }
        }catch (SQLiteConstraintException ex) {
            ex.printStackTrace();
            dbResults.setInserted(false);
            dbResults.setResult(0);
        }
        return dbResults;
    }

    @Override
    public int updatePushMessage(int status) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // Every row whose status equals the argument moves to 1, and the return value is how
            // many changed. For example, updatePushMessage(0) marks all status-0 messages, and
            // getPushMessageCount then returns 0.
            values.put("status", 1);
            int i = db.update("push_notifications", values, "status = ?", new String[]{String.valueOf(status)});
            db.close();
            return i;
        } catch (SQLiteConstraintException ex) {
            throw ex;
        }
    }

    @Override
    public boolean deletePushMessages(int status) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every message with the given status, but returns true only when exactly one row
        // went. Removing three rows returns false even though all three are deleted.
        int result = db.delete("push_notifications", "status = ?",
                new String[]{String.valueOf(status)});
        db.close();
        return (1 == result);
    }

    @Override
    public boolean deletePushMessage(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // id is the primary key, so true means that message existed and is now deleted.
        int result = db.delete("push_notifications", "id = ?",
                new String[]{String.valueOf(id)});
        db.close();
        return (1 == result);
    }

    @Override
    public List<PushMessageData> getAllPushMessages() {
        List<PushMessageData> messageList = new ArrayList<>();
        // status is written as the integer 0 and compared here with the text '0'. The column's
        // INTEGER affinity turns that text into 0, so the rows match. Newest messages come first.
        String selectQuery = "SELECT  * FROM push_notifications WHERE status='0' ORDER BY id DESC";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        PushMessageData message = new PushMessageData();
                        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        message.setPushMsg(cursor.getString(cursor.getColumnIndex("message")));
                        message.setSiteName(cursor.getString(cursor.getColumnIndex("site_name")));
                        messageList.add(message);
                    } while (cursor.moveToNext());
                }
            } else {
                return null;
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return messageList;
    }

    @Override
    public List<PushMessageData> getPushMessageList() {
        List<PushMessageData> messageList = new ArrayList<>();
        // Lists messages of every status, newest first. The status value is not copied into
        // PushMessageData, so callers cannot tell the rows apart by it.
        String selectQuery = "SELECT  * FROM push_notifications ORDER BY id DESC";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            cursor = db.rawQuery(selectQuery, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    do {
                        PushMessageData message = new PushMessageData();
                        message.setId(cursor.getInt(cursor.getColumnIndex("id")));
                        message.setPushMsg(cursor.getString(cursor.getColumnIndex("message")));
                        message.setSiteName(cursor.getString(cursor.getColumnIndex("site_name")));
                        messageList.add(message);
                    } while (cursor.moveToNext());
                }
            } else {
                return null;
            }
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return messageList;
    }

    @Override
    public int getPushMessageCount() {
        // Counts only status-0 rows, using the cursor's row count. addPushMessage reports this
        // number after each insert attempt.
        String countQuery = "SELECT  * FROM push_notifications WHERE status='0'";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
