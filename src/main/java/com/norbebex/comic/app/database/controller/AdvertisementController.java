/*
 * Stores advertisements in a local SQLite table and reads them back through three listener objects
 * handed to the base manager. One listener bulk-inserts a list inside a single transaction, one
 * loads every row ordered by id, and one empties the table. Save and select open and close their
 * own database handle and then call the shared complete callback if one is set. Delete closes its
 * handle without calling back.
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
import com.norbebex.comic.app.model.Advertisement;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementController extends DatabaseManager {

    /**
     * Holds the result of the latest full select. Each call replaces it with a new list, so a list
     * returned earlier is not changed by later calls.
     */
    private List<Object> AdvertisementList;
    private static final String TABLE_NAME = "tbl_advertisement";
    /**
     * Column names in schema order. The select reads cursor columns by position in this same
     * order, so adding or moving a name means updating createTables, the column array and the
     * getInt/getString indexes together.
     */
    private static final String[] FIELD_NAME = {
            "id",
            "name",
            "link",
            "orientation",
            "start_at",
            "expires_at",
            "image_url",
    };

    public AdvertisementController(Context context) {
        super(context);
        // The listener fields are instance initializers, which run after super(context) returns
        // and before this body, so the objects passed here are already built.
        setOnSave(saveRecord);
        setOnSelect(selectRecord);
        setOnDelete(deleteRecord);
    }

    @Override
    protected void createTables() {
        // id is declared INT rather than INTEGER, so SQLite keeps it unique but does not make it
        // the rowid alias; start_at and expires_at are stored as integers and read back with
        // getInt.
        connectSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + " ("
                + FIELD_NAME[0] + " INT PRIMARY KEY,"
                + FIELD_NAME[1] + " TEXT NULL,"
                + FIELD_NAME[2] + " TEXT NULL,"
                + FIELD_NAME[3] + " TEXT NULL,"
                + FIELD_NAME[4] + " INTEGER NULL,"
                + FIELD_NAME[5] + " INTEGER NULL,"
                + FIELD_NAME[6] + " TEXT NULL"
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
                            FIELD_NAME[5],
                            FIELD_NAME[6],
                    };


                    String orderBy = FIELD_NAME[0] + " ASC";
                    AdvertisementList = new ArrayList<Object>();

                    // If opening the database or running the query throws, the outer catch leaves
                    // the fresh empty list in place, so the caller gets an empty list, not null.
                    SQLiteDatabase database = getReadableDatabase();
                    Cursor cursor = database.query(TABLE_NAME, column, null, null, null, null, orderBy);
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                Advertisement advertisement = new Advertisement();
                                advertisement.setId(cursor.getInt(0));
                                advertisement.setName(cursor.getString(1));
                                advertisement.setLink(cursor.getString(2));
                                advertisement.setOrientation(cursor.getString(3));
                                advertisement.setStart_at(cursor.getInt(4));
                                advertisement.setExpires_at(cursor.getInt(5));
                                advertisement.setImage_url(cursor.getString(6));

                                AdvertisementList.add(advertisement);
                            } while (cursor.moveToNext());
                        }

                    } catch (Exception e) {
                        // A failure while mapping a row stops the loop but keeps the rows already
                        // added, so a partial list can be returned.
                        e.printStackTrace();


                    } finally {
                        cursor.close();
                        database.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and failure alike, after the cursor and database are closed.
                    if (complete != null)
                        complete.onComplete();
                }
                return AdvertisementList;
            }

            public List<Object> selectRecord(Object o) {
                return null;
            }

            @Override
            public List<Object> selectRecord(String whereValue) {
                return null;
            }
        };

    private OnSave saveRecord = new OnSave() {
        @Override
        public void saveRecord(Object object) {

        }

        @Override
        public void saveRecord(List<Object> objects) {
            SQLiteDatabase db = getWritableDatabase();
            // All inserts share one transaction. If any element is not an Advertisement, the cast
            // throws and setTransactionSuccessful is skipped, so endTransaction rolls back every
            // row of this call.
            db.beginTransaction();

            try {
                ContentValues values;

                for (Object object : objects) {
                    values = new ContentValues();

                    Advertisement advertisement = (Advertisement) object;
                    values.put(FIELD_NAME[0], advertisement.getId());
                    values.put(FIELD_NAME[1], advertisement.getName());
                    values.put(FIELD_NAME[2], advertisement.getLink());
                    values.put(FIELD_NAME[3], advertisement.getOrientation());
                    values.put(FIELD_NAME[4], advertisement.getStart_at());
                    values.put(FIELD_NAME[5], advertisement.getExpires_at());
                    values.put(FIELD_NAME[6], advertisement.getImage_url());

                    // insert reports a constraint failure such as a repeated id by returning -1
                    // instead of throwing, so that row is skipped and the rest of the batch still
                    // commits.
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


    };

    private OnDelete deleteRecord = new OnDelete() {
        @Override
        public void deleteRecord(String whereValue) {

        }

        @Override
        public void deleteRecord() {
            SQLiteDatabase db = getWritableDatabase();
            // A null where clause deletes every row; unlike save and select, this path does not
            // call complete.
            db.delete(TABLE_NAME, null, null);
            db.close();
        }
    };
}
