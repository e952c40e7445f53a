/*
 * Keeps artists in a local SQLite table and reads them back through listener objects handed to the
 * base manager. Save inserts a whole list in one transaction, select loads every row ordered by
 * id, and delete empties the table. hasData offers a quick row check. Save and select close the
 * database they open and then call the shared complete callback if one is set.
 */
package com.norbebex.comic.app.database.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norbebex.comic.app.database.util.DatabaseManager;
import com.norbebex.comic.app.database.util.OnDelete;
import com.norbebex.comic.app.database.util.OnSave;
import com.norbebex.comic.app.database.util.OnSelect;
import com.norbebex.comic.app.model.Artist;

import java.util.ArrayList;
import java.util.List;

public class ArtistController extends DatabaseManager {

    /**
     * Holds the result of the latest full select. Each call assigns a new list, so lists returned
     * earlier stay as they were.
     */
    private List<Object> ArtistList;
    private static final String TABLE_NAME = "tbl_artist";
    /**
     * Schema order of the columns. Cursor reads in select use these positions, so the indexes 0 to
     * 4 there must follow this array.
     */
    private static final String[] FIELD_NAME = {
            "id",
            "name",
            "mm_name",
            "items_count",
            "characters_count",
    };

    public ArtistController(Context context) {
        super(context);
        // Save and delete listeners are built inline here. Select uses the public selectRecord
        // field, which already exists because field initializers run before this constructor body.
        setOnSave(new OnSave() {
            @Override
            public void saveRecord(Object object) {

            }

            @Override
            public void saveRecord(List<Object> objects) {
                SQLiteDatabase db = getWritableDatabase();
                // One transaction covers the whole list. A non-Artist element makes the cast
                // throw, skips setTransactionSuccessful, and rolls back all inserts of this call.
                db.beginTransaction();

                try {
                    ContentValues values;

                    for (Object object : objects) {
                        values = new ContentValues();

                        Artist Artist = (Artist) object;
                        values.put(FIELD_NAME[0], Artist.getId());
                        values.put(FIELD_NAME[1], Artist.getName());
                        values.put(FIELD_NAME[2], Artist.getMm_name());
                        values.put(FIELD_NAME[3], Artist.getItems_count());
                        values.put(FIELD_NAME[4], Artist.getCharacters_count());

                        // name is NOT NULL, so an artist with a null name, or a repeated id, makes
                        // insert return -1. That row is dropped without an exception and the
                        // others still commit.
                        db.insert(TABLE_NAME, null, values);
                    }

                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                    if (complete != null)
                        complete.onComplete();
                }
            }


        });
        setOnSelect(selectRecord);

        setOnDelete(new OnDelete() {
            @Override
            public void deleteRecord(String whereValue) {

            }

            @Override
            public void deleteRecord() {
                SQLiteDatabase db = getWritableDatabase();
                // Passing null as the where clause removes every row; no complete callback
                // follows.
                db.delete(TABLE_NAME, null, null);
                db.close();
            }
        });
    }

    @Override
    protected void createTables() {
        // id is INT PRIMARY KEY, which is unique but not the rowid alias; the two counts are
        // stored as integers.
        connectSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + " ("
                + FIELD_NAME[0] + " INT PRIMARY KEY,"
                + FIELD_NAME[1] + " TEXT NOT NULL,"
                + FIELD_NAME[2] + " TEXT NULL,"
                + FIELD_NAME[3] + " INT NULL,"
                + FIELD_NAME[4] + " INT NULL"
                + ")");
    }

    public OnSelect selectRecord = new OnSelect() {

        @Override
        public List<Object> selectRecord(Object o, String where, String[] argument) {
            return null;
        }

        @Override
        public List<Object> selectRecord() {
            try {
                String[] column = {
                        FIELD_NAME[0],
                        FIELD_NAME[1],
                        FIELD_NAME[2],
                        FIELD_NAME[3],
                        FIELD_NAME[4],
                };


                String orderBy = FIELD_NAME[0] + " ASC";
                ArtistList = new ArrayList<Object>();

                // If this open or the query throws, the outer catch returns the empty list created
                // just above rather than null.
                SQLiteDatabase database = getReadableDatabase();
                Cursor cursor = database.query(TABLE_NAME, column, null, null, null, null, orderBy);
                try {
                    if (cursor.moveToFirst()) {
                        do {
                            Artist Artist = new Artist();
                            Artist.setId(cursor.getInt(0));
                            Artist.setName(cursor.getString(1));
                            Artist.setMm_name(cursor.getString(2));
                            Artist.setItems_count(cursor.getInt(3));
                            Artist.setCharacters_count(cursor.getInt(4));

                            ArtistList.add(Artist);
                        } while (cursor.moveToNext());
                    }

                } catch (Exception e) {
                    // A mapping failure ends the loop early and returns the rows read so far.
                    e.printStackTrace();


                } finally {
                    cursor.close();
                    database.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Fires after both success and failure, once the database has been closed.
                if (complete != null)
                    complete.onComplete();
            }
            return ArtistList;
        }

        public List<Object> selectRecord(Object o) {
            return null;
        }

        @Override
        public List<Object> selectRecord(String whereValue) {
            return null;
        }

    };


    /**
     * Counts rows with an unfiltered query over every column and reports any exception from
     * getCount as false. It opens and closes its own handle and does not call complete.
     */
    public boolean hasData() {
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        boolean hasData = false;

        try {
            if (cursor.getCount() > 0) {
                hasData = true;
            }
        } catch (Exception e) {
            hasData = false;
        } finally {
            cursor.close();
            db.close();
        }

        return hasData;
    }

}
