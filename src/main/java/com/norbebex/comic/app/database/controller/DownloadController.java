/*
 * Keeps one table of comic download records in SQLite and exposes it through the save, select,
 * delete and update handlers that the constructor registers on the base manager. Every read maps
 * cursor rows to Download objects by column position, newest id first. Upserts and progress
 * updates match a row by the pair of item_id and content_type, while lookups and deletes by item
 * alone match on item_id. Each operation opens its own database handle and closes it before
 * returning. A comma-joined list of pending item IDs is kept apart from the table, in the
 * "Download" shared preferences.
 */
package com.norbebex.comic.app.database.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norbebex.comic.app.database.util.DatabaseManager;
import com.norbebex.comic.app.database.util.OnDelete;
import com.norbebex.comic.app.database.util.OnSave;
import com.norbebex.comic.app.database.util.OnSelect;
import com.norbebex.comic.app.database.util.OnUpdate;
import com.norbebex.comic.app.model.Download;
import com.norbebex.comic.app.util.PutetApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor wires every handler and then runs doMigration, so each new instance also checks
 * and backfills the schema.
 */
public class DownloadController extends DatabaseManager {
    private static final String TABLE_NAME = "tbl_download";
    /**
     * The order of this array is the column order of every read, so cursor index i is
     * FIELD_NAME[i]; reordering it shifts every getInt/getString index below.
     */
    private static final String[] FIELD_NAME = {"id", "item_id", "content_type", "user_id", "order_mode",
            "status", "job_id", "download_percent", "pause", "item_title", "item_cover_url", "item_body",
            "has_audio", "diamonds"};
    /**
     * Each select replaces this with a new list, so a list returned by an earlier call keeps its
     * contents.
     */
    private List<Object> DownloadList;
    private List<Download> downloadingList;
    /**
     * Public so the same object is both registered with the base class and callable directly; its
     * three overloads share the same row mapping and differ only in the WHERE clause.
     */
    public OnSelect selectRecord = new OnSelect() {
        @Override
        public List<Object> selectRecord() {
            try {
                // Lists every column in FIELD_NAME order so that the positional reads below line
                // up with the names.
                String[] columns = {FIELD_NAME[0], FIELD_NAME[1], FIELD_NAME[2], FIELD_NAME[3],
                        FIELD_NAME[4], FIELD_NAME[5], FIELD_NAME[6], FIELD_NAME[7], FIELD_NAME[8],
                        FIELD_NAME[9], FIELD_NAME[10], FIELD_NAME[11], FIELD_NAME[12], FIELD_NAME[13]};
                // Ids come from AUTOINCREMENT, so sorting by id descending puts the most recently
                // inserted record first.
                String orderBy = FIELD_NAME[0] + " DESC";
                // Created before the query, so if opening or querying fails the caller gets an
                // empty list rather than a stale one.
                DownloadList = new ArrayList<Object>();
                SQLiteDatabase readableDatabase = getReadableDatabase();
                Cursor cursor = readableDatabase.query(TABLE_NAME, columns, null, null, null, null, orderBy);
                try {
                    // moveToFirst is false on an empty result, leaving the list empty.
                    if (cursor.moveToFirst()) {
                        do {
                            Download download = new Download();
                            // Index 3 (user_id) is skipped, so Download objects built here never
                            // carry it.
                            download.setID(cursor.getInt(0));
                            download.setItemID(cursor.getInt(1));
                            download.setContentType(cursor.getString(2));
                            download.setOrderMode(cursor.getString(4));
                            download.setStatus(cursor.getInt(5));
                            download.setJobID(cursor.getLong(6));
                            download.setDownloadPercent(cursor.getInt(7));
                            download.setPause(cursor.getInt(8));
                            download.setItemTitle(cursor.getString(9));
                            download.setItemCover(cursor.getString(10));
                            download.setItemBody(cursor.getString(11));
                            download.setHasAudio(cursor.getInt(12));
                            download.setDiamonds(cursor.getInt(13));
                            DownloadList.add(download);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    // The cursor and handle are closed in this inner finally, before the outer
                    // finally fires the completion callback.
                    cursor.close();
                    readableDatabase.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                // Runs on success and on failure, before the list is returned, so a listener
                // cannot tell the two apart from the call alone.
                if (complete != null) {
                    complete.onComplete();
                }
            }
            return DownloadList;
        }

        @Override
        public List<Object> selectRecord(String itemID) {
            try {
                String[] columns = {FIELD_NAME[0], FIELD_NAME[1], FIELD_NAME[2], FIELD_NAME[3],
                        FIELD_NAME[4], FIELD_NAME[5], FIELD_NAME[6], FIELD_NAME[7], FIELD_NAME[8],
                        FIELD_NAME[9], FIELD_NAME[10], FIELD_NAME[11], FIELD_NAME[12], FIELD_NAME[13]};
                // The item ID is bound as an argument, not concatenated, and only item_id is
                // matched, so an item saved under several content types returns one row per type.
                String[] selectionArgs = new String[]{itemID};
                String selection = FIELD_NAME[1] + "=? ";
                String orderBy = FIELD_NAME[0] + " DESC";
                DownloadList = new ArrayList<Object>();
                SQLiteDatabase readableDatabase = getReadableDatabase();
                Cursor cursor = readableDatabase.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            Download download = new Download();
                            download.setID(cursor.getInt(0));
                            download.setItemID(cursor.getInt(1));
                            download.setContentType(cursor.getString(2));
                            download.setOrderMode(cursor.getString(4));
                            download.setStatus(cursor.getInt(5));
                            download.setJobID(cursor.getLong(6));
                            download.setDownloadPercent(cursor.getInt(7));
                            download.setPause(cursor.getInt(8));
                            download.setItemTitle(cursor.getString(9));
                            download.setItemCover(cursor.getString(10));
                            download.setItemBody(cursor.getString(11));
                            download.setHasAudio(cursor.getInt(12));
                            download.setDiamonds(cursor.getInt(13));
                            DownloadList.add(download);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    cursor.close();
                    readableDatabase.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (complete != null) {
                    complete.onComplete();
                }
            }
            return DownloadList;
        }

        @Override
        public List<Object> selectRecord(Object obj, String selection, String[] selectionArgs) {
            try {
                String[] columns = {FIELD_NAME[0], FIELD_NAME[1], FIELD_NAME[2], FIELD_NAME[3],
                        FIELD_NAME[4], FIELD_NAME[5], FIELD_NAME[6], FIELD_NAME[7], FIELD_NAME[8],
                        FIELD_NAME[9], FIELD_NAME[10], FIELD_NAME[11], FIELD_NAME[12], FIELD_NAME[13]};
                String orderBy = FIELD_NAME[0] + " DESC";
                DownloadList = new ArrayList<Object>();
                SQLiteDatabase readableDatabase = getReadableDatabase();
                Cursor cursor = readableDatabase.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            Download download = new Download();
                            download.setID(cursor.getInt(0));
                            download.setItemID(cursor.getInt(1));
                            download.setContentType(cursor.getString(2));
                            download.setOrderMode(cursor.getString(4));
                            download.setStatus(cursor.getInt(5));
                            download.setJobID(cursor.getLong(6));
                            download.setDownloadPercent(cursor.getInt(7));
                            download.setPause(cursor.getInt(8));
                            download.setItemTitle(cursor.getString(9));
                            download.setItemCover(cursor.getString(10));
                            download.setItemBody(cursor.getString(11));
                            download.setHasAudio(cursor.getInt(12));
                            download.setDiamonds(cursor.getInt(13));
                            DownloadList.add(download);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    cursor.close();
                    readableDatabase.close();
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (complete != null) {
                    complete.onComplete();
                }
            }
            return DownloadList;
        }
    };

    /**
     * Handlers are set before doMigration so they exist even if migration statements fail.
     */
    public DownloadController(Context context) {
        super(context);
        setOnSave(new OnSave() {
            @Override
            public void saveRecord(Object obj) {
                // Upsert keyed by item_id plus content_type: saving item 42 as "comics" twice
                // updates the first row instead of adding a second one.
                SQLiteDatabase writableDatabase = getWritableDatabase();
                writableDatabase.beginTransaction();
                try {
                    ContentValues contentValues = new ContentValues();
                    // A non-Download argument throws here; the catch below then skips
                    // setTransactionSuccessful, so nothing is written.
                    Download download = (Download) obj;
                    // id is never put, so an insert gets a fresh autoincrement id and an update
                    // keeps the existing one; user_id is not written either.
                    contentValues.put(FIELD_NAME[1], download.getItemID());
                    contentValues.put(FIELD_NAME[2], download.getContentType());
                    contentValues.put(FIELD_NAME[4], download.getOrderMode());
                    contentValues.put(FIELD_NAME[5], download.getStatus());
                    contentValues.put(FIELD_NAME[6], download.getJobID());
                    contentValues.put(FIELD_NAME[7], download.getDownloadPercent());
                    contentValues.put(FIELD_NAME[8], download.getPause());
                    contentValues.put(FIELD_NAME[9], download.getItemTitle());
                    contentValues.put(FIELD_NAME[10], download.getItemCover());
                    contentValues.put(FIELD_NAME[11], download.getItemBody());
                    contentValues.put(FIELD_NAME[12], download.hasAudio());
                    contentValues.put(FIELD_NAME[13], download.getDiamonds());
                    String selection = FIELD_NAME[1] + "=? and " + FIELD_NAME[2] + "=? ";
                    // String.valueOf turns a null content type into the text "null", so such a
                    // record matches only rows stored with that literal text.
                    String[] selectionArgs = new String[]{String.valueOf(download.getItemID()), String.valueOf(download.getContentType())};
                    Cursor cursor = writableDatabase.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);
                    // The existence check runs inside the same transaction as the write, so check
                    // and write are committed together.
                    boolean exists = cursor.getCount() > 0;
                    cursor.close();
                    if (exists) {
                        // Updates every row matching the pair, not just one.
                        writableDatabase.update(TABLE_NAME, contentValues, selection, selectionArgs);
                    } else {
                        writableDatabase.insert(TABLE_NAME, null, contentValues);
                    }
                    // Reached only when nothing above threw; endTransaction then commits,
                    // otherwise it rolls the writes back.
                    writableDatabase.setTransactionSuccessful();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    if (complete != null) {
                        complete.onComplete();
                    }
                }
            }

            @Override
            public void saveRecord(List<Object> objects) {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                writableDatabase.beginTransaction();
                try {
                    // The whole list shares one transaction: if any element fails, the rows
                    // inserted for earlier elements are rolled back too. A null list throws here
                    // and is rolled back; an empty list commits nothing but still fires the
                    // callback.
                    for (Object obj : objects) {
                        ContentValues contentValues = new ContentValues();
                        Download download = (Download) obj;
                        contentValues.put(FIELD_NAME[1], download.getItemID());
                        contentValues.put(FIELD_NAME[2], download.getContentType());
                        contentValues.put(FIELD_NAME[4], download.getOrderMode());
                        contentValues.put(FIELD_NAME[5], download.getStatus());
                        contentValues.put(FIELD_NAME[6], download.getJobID());
                        contentValues.put(FIELD_NAME[7], download.getDownloadPercent());
                        contentValues.put(FIELD_NAME[8], download.getPause());
                        contentValues.put(FIELD_NAME[9], download.getItemTitle());
                        contentValues.put(FIELD_NAME[10], download.getItemCover());
                        contentValues.put(FIELD_NAME[11], download.getItemBody());
                        contentValues.put(FIELD_NAME[12], download.hasAudio());
                        contentValues.put(FIELD_NAME[13], download.getDiamonds());
                        writableDatabase.insert(TABLE_NAME, null, contentValues);
                    }
                    writableDatabase.setTransactionSuccessful();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    if (complete != null) {
                        complete.onComplete();
                    }
                }
            }
        });
        // Registers the public field rather than a new object, so external callers and the base
        // class use the same handler.
        setOnSelect(this.selectRecord);
        setOnDelete(new OnDelete() {
            // Removes every row; unlike save and update it uses no explicit transaction and fires
            // no completion callback.
            public void deleteRecord() {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                writableDatabase.delete(TABLE_NAME, null, null);
                writableDatabase.close();
            }

            // Matches item_id only, so all content types stored for that item are deleted
            // together.
            public void deleteRecord(String itemID) {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                writableDatabase.delete(TABLE_NAME, FIELD_NAME[1] + "=? ", new String[]{itemID});
                writableDatabase.close();
            }
        });
        setOnUpdate(new OnUpdate() {
            // Writes only status, percent and pause, leaving title, cover, body and the other
            // columns untouched. If no row matches the pair, nothing is inserted and the update
            // changes zero rows.
            public void updateRecord(Object obj) {
                SQLiteDatabase writableDatabase = getWritableDatabase();
                writableDatabase.beginTransaction();
                try {
                    ContentValues contentValues = new ContentValues();
                    Download download = (Download) obj;
                    // Zero counts as "not set", so status or percent can never be written back
                    // to 0 here. Pause is always written, so a resume stores 0; a stopped
                    // DownloadTask writes no more progress, so it can't clear a pause.
                    if (download.getStatus() != 0) {
                        contentValues.put(FIELD_NAME[5], download.getStatus());
                    }
                    if (download.getDownloadPercent() != 0) {
                        contentValues.put(FIELD_NAME[7], download.getDownloadPercent());
                    }
                    contentValues.put(FIELD_NAME[8], download.getPause());
                    // The same item_id and content_type pair as the upsert, so a progress update
                    // reaches the row that saveRecord created.
                    writableDatabase.update(TABLE_NAME, contentValues, FIELD_NAME[1] + "=? and " + FIELD_NAME[2] + "=? ", new String[]{String.valueOf(download.getItemID()), String.valueOf(download.getContentType())});
                    writableDatabase.setTransactionSuccessful();
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    writableDatabase.endTransaction();
                    writableDatabase.close();
                    if (complete != null) {
                        complete.onComplete();
                    }
                }
            }
        });
        // Runs on every construction; each step inside checks or filters before it writes, so
        // repeating it leaves existing data as it is.
        doMigration();
    }

    @Override
    protected void createTables() {
        // The statement has no has_audio column; doMigration adds it when it is missing. item_id
        // and content_type are NOT NULL, and AUTOINCREMENT keeps ids from being reused after
        // deletes, which the id-descending ordering relies on.
        connectSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS  tbl_download (" + FIELD_NAME[0] + " INTEGER  PRIMARY KEY AUTOINCREMENT," + FIELD_NAME[1] + " INT(6) NOT NULL," + FIELD_NAME[2] + " TEXT NOT NULL," + FIELD_NAME[3] + " INT(6) NULL," + FIELD_NAME[4] + " TEXT NULL," + FIELD_NAME[5] + " INT(1) NULL," + FIELD_NAME[6] + " INTEGER NULL," + FIELD_NAME[7] + " INT(3) NULL," + FIELD_NAME[8] + " INT(1) NULL," + FIELD_NAME[9] + " TEXT NULL," + FIELD_NAME[10] + " TEXT NULL," + FIELD_NAME[11] + " TEXT NULL," + FIELD_NAME[13] + " INT NULL)");
    }

    /**
     * True when any row has this item_id, whatever its status or content type, so a record that
     * was queued but not finished also counts.
     */
    public boolean isDownloaded(String checkItemID) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // Passing null as the column list selects all columns; only the row count is used.
        Cursor cursor = readableDatabase.query(TABLE_NAME, null, FIELD_NAME[1] + "=?", new String[]{checkItemID}, null, null, null);
        boolean downloaded = false;
        try {
            if (cursor.getCount() > 0) {
                downloaded = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            cursor.close();
            readableDatabase.close();
        }
        return downloaded;
    }

    public boolean hasContentType(String contentType) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        String selection;
        // jokes and stories only count downloads without audio
        if (!"jokes".equals(contentType) && !"stories".equals(contentType)) {
            selection = FIELD_NAME[2] + "=? ";
        } else {
            // In SQL, NULL = 0 is not true, so rows whose has_audio was never set (NULL) are not
            // counted for these two types.
            selection = FIELD_NAME[2] + "=? AND has_audio = 0";
        }
        Cursor cursor = readableDatabase.query(TABLE_NAME, null, selection, new String[]{contentType}, null, null, null);
        boolean found = false;
        try {
            if (cursor.getCount() > 0) {
                found = true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            cursor.close();
            readableDatabase.close();
        }
        return found;
    }

    /**
     * Returns 0 both when no row exists and when the stored status is 0, so callers cannot tell
     * the two apart.
     */
    public int getStatus(String checkItemID) {
        int status = 0;
        SQLiteDatabase readableDatabase = getReadableDatabase();
        // No ordering is given, so when one item has rows under several content types, which row
        // supplies the status is left to SQLite.
        Cursor cursor = readableDatabase.query(TABLE_NAME, new String[]{FIELD_NAME[5]}, FIELD_NAME[1] + "=?", new String[]{checkItemID}, null, null, null);
        try {
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                status = cursor.getInt(0);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            cursor.close();
            readableDatabase.close();
        }
        return status;
    }

    /**
     * Returns rows whose status equals the given value, newest id first; unlike the select
     * handlers it fires no completion callback.
     */
    public List<Download> getDownloading(int status) {
        try {
            String[] column = {FIELD_NAME[0], FIELD_NAME[1], FIELD_NAME[2], FIELD_NAME[3],
                    FIELD_NAME[4], FIELD_NAME[5], FIELD_NAME[6], FIELD_NAME[7], FIELD_NAME[8],
                    FIELD_NAME[9], FIELD_NAME[10], FIELD_NAME[11], FIELD_NAME[12], FIELD_NAME[13]};
            // The status is bound as text; the column's integer affinity makes SQLite compare it
            // numerically, so "2" matches a stored 2.
            String[] selectionArgs = new String[]{String.valueOf(status)};
            String selection = FIELD_NAME[5] + " =? ";
            String orderBy = FIELD_NAME[0] + " DESC";
            // Assigned before the query, so an exception caught by the outer catch still returns
            // an empty list rather than null.
            downloadingList = new ArrayList<Download>();
            SQLiteDatabase readableDatabase = getReadableDatabase();
            Cursor cursor = readableDatabase.query(TABLE_NAME, column, selection, selectionArgs, null, null, orderBy);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Download download = new Download();
                        download.setID(cursor.getInt(0));
                        download.setItemID(cursor.getInt(1));
                        download.setContentType(cursor.getString(2));
                        download.setOrderMode(cursor.getString(4));
                        download.setStatus(cursor.getInt(5));
                        download.setJobID(cursor.getLong(6));
                        download.setDownloadPercent(cursor.getInt(7));
                        download.setPause(cursor.getInt(8));
                        download.setItemTitle(cursor.getString(9));
                        download.setItemCover(cursor.getString(10));
                        download.setItemBody(cursor.getString(11));
                        download.setHasAudio(cursor.getInt(12));
                        download.setDiamonds(cursor.getInt(13));
                        downloadingList.add(download);
                    } while (cursor.moveToNext());
                }
            } catch (Exception exception) {
                // rows read so far are kept
                exception.printStackTrace();
            } finally {
                cursor.close();
                readableDatabase.close();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return downloadingList;
    }

    /**
     * Returns null when nothing is pending.
     */
    private String getPendingContentItemIDs() {
        // Reads the comma-joined ID string from the private "Download" preferences file; a missing
        // key yields the null default.
        return PutetApplication.getInstance().getSharedPreferences("Download", Context.MODE_PRIVATE).getString("pending_item_ids", null);
    }

    /**
     * Only builds the string and stores nothing; the caller must pass the result to
     * pushPendingContentItemIDs to keep it.
     */
    public String getPendingContentItemIDs(String addItemID) {
        String pendingID = getPendingContentItemIDs();
        if (pendingID == null) {
            // With nothing stored, adding "20" yields just "20".
            return addItemID;
        }
        // With "12,15" stored, adding "20" yields "12,15,20"; duplicates are not filtered, so
        // adding "15" again gives "12,15,15".
        return pendingID + "," + addItemID;
    }

    public void pushPendingContentItemIDs(String newItemIDs) {
        SharedPreferences.Editor edit = PutetApplication.getInstance().getSharedPreferences("Download", Context.MODE_PRIVATE).edit();
        // A non-empty string is stored; null is passed to putString as well, which
        // SharedPreferences treats as removing the key. Only the empty string takes the explicit
        // remove branch.
        if (newItemIDs == null || newItemIDs.length() > 0) {
            edit.putString("pending_item_ids", newItemIDs);
        } else {
            edit.remove("pending_item_ids");
        }
        // apply writes to disk asynchronously, while reads through the same preferences object see
        // the new value at once.
        edit.apply();
    }

    /**
     * Brings older tables up to the current column set, then fills missing title, cover and body
     * values from the item tables.
     */
    private void doMigration() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // Each ALTER is guarded by a column check and wrapped in its own try, so a failure adding
        // one column does not stop the others.
        if (!existsColumnInTable(TABLE_NAME, "item_title")) {
            try {
                writableDatabase.execSQL("ALTER TABLE tbl_download ADD COLUMN item_title TEXT");
                Log.i("", "Added item_title column");
            } catch (Exception e) {
            }
        }
        if (!existsColumnInTable(TABLE_NAME, "item_cover_url")) {
            try {
                writableDatabase.execSQL("ALTER TABLE tbl_download ADD COLUMN item_cover_url TEXT");
            } catch (Exception e) {
            }
        }
        if (!existsColumnInTable(TABLE_NAME, "item_body")) {
            try {
                writableDatabase.execSQL("ALTER TABLE tbl_download ADD COLUMN item_body TEXT");
            } catch (Exception e) {
            }
        }
        if (!existsColumnInTable(TABLE_NAME, "has_audio")) {
            try {
                writableDatabase.execSQL("ALTER TABLE tbl_download ADD COLUMN has_audio INTEGER");
            } catch (Exception e) {
            }
        }
        if (!existsColumnInTable(TABLE_NAME, "diamonds")) {
            try {
                writableDatabase.execSQL("ALTER TABLE tbl_download ADD COLUMN diamonds INTEGER");
            } catch (Exception e) {
            }
        }
        // The backfill order is newest, then popular, then oldest. Each UPDATE touches only NULL
        // fields, and a subquery with no match writes NULL again, so the first table that has the
        // item supplies the value and later tables fill only what is still NULL.
        try {
            writableDatabase.execSQL("UPDATE tbl_download SET item_title = (SELECT title FROM tbl_item_newest  WHERE item_id = tbl_item_newest.id) WHERE item_title IS NULL;");
            writableDatabase.execSQL("UPDATE tbl_download SET item_cover_url = (SELECT cover_image_url_thumb FROM tbl_item_newest  WHERE item_id = tbl_item_newest.id) WHERE item_cover_url IS NULL;");
            writableDatabase.execSQL("UPDATE tbl_download SET item_body = (SELECT content_body FROM tbl_item_newest  WHERE item_id = tbl_item_newest.id) WHERE item_body IS NULL;");
        } catch (Exception e) {
        }
        // Each table's three statements share one try, so a missing table skips only its own group
        // and the next group still runs.
        try {
            writableDatabase.execSQL("UPDATE tbl_download SET item_title = (SELECT title FROM tbl_item_popular WHERE item_id = tbl_item_popular.id) WHERE item_title IS NULL;");
            writableDatabase.execSQL("UPDATE tbl_download SET item_cover_url = (SELECT cover_image_url_thumb FROM tbl_item_popular WHERE item_id = tbl_item_popular.id) WHERE item_cover_url IS NULL;");
            writableDatabase.execSQL("UPDATE tbl_download SET item_body = (SELECT content_body FROM tbl_item_popular  WHERE item_id = tbl_item_popular.id) WHERE item_body IS NULL;");
        } catch (Exception e) {
        }
        try {
            writableDatabase.execSQL("UPDATE tbl_download SET item_title = (SELECT title FROM tbl_item_oldest  WHERE item_id = tbl_item_oldest.id) WHERE item_title IS NULL;");
            writableDatabase.execSQL("UPDATE tbl_download SET item_cover_url = (SELECT cover_image_url_thumb FROM tbl_item_oldest  WHERE item_id = tbl_item_oldest.id) WHERE item_cover_url IS NULL;");
            writableDatabase.execSQL("UPDATE tbl_download SET item_body = (SELECT content_body FROM tbl_item_oldest  WHERE item_id = tbl_item_oldest.id) WHERE item_body IS NULL;");
        } catch (Exception e) {
        }
        // Closes the handle the migration opened; the ALTER and UPDATE statements run without an
        // explicit transaction, so each one stands on its own.
        writableDatabase.close();
    }
}
