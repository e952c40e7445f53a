/*
 * Keeps categories in a local SQLite table, saved in one transaction and read back sorted by
 * position. The three select paths are a full list, a lookup by id and a filter on content_type,
 * and each rebuilds the shared CategoryList field and returns it. Every save and select closes its
 * database handle and then calls the shared complete callback if one is set. Delete empties the
 * table, and hasData checks for rows.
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
import com.norbebex.comic.app.model.Category;

import java.util.ArrayList;
import java.util.List;

public class CategoryController extends DatabaseManager {

    /**
     * Shared by all three selects: each call replaces it with a new list, so the last query's
     * result is what the field holds.
     */
    private List<Object> CategoryList;
    private static final String TABLE_NAME = "tbl_category";
    /**
     * Schema order of the columns. Every select reads cursor indexes 0 to 4 in this order, and
     * index 2 (position) is the sort key.
     */
    private static final String[] FIELD_NAME = {
            "id",
            "name",
            "position",
            "icon_url",
            "content_type",
    };

    public CategoryController(Context context) {
        super(context);
        // The public selectRecord field passed below is already initialized, since instance field
        // initializers run before this constructor body.
        setOnSave(new OnSave() {
            @Override
            public void saveRecord(Object object) {

            }

            @Override
            public void saveRecord(List<Object> objects) {
                SQLiteDatabase db = getWritableDatabase();
                // Inserts run in one transaction. If a non-Category element makes the cast throw,
                // setTransactionSuccessful is skipped and endTransaction rolls back the whole
                // batch.
                db.beginTransaction();

                try {
                    ContentValues values;

                    for (Object object : objects) {
                        values = new ContentValues();

                        Category Category = (Category) object;
                        values.put(FIELD_NAME[0], Category.getId());
                        values.put(FIELD_NAME[1], Category.getName());
                        values.put(FIELD_NAME[2], Category.getPosition());
                        values.put(FIELD_NAME[3], Category.getIcon_url());
                        values.put(FIELD_NAME[4], Category.getContent_type());

                        // A null name (NOT NULL column) or a repeated id makes insert return -1
                        // without throwing, so that row is skipped and the others commit.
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
                // A null where clause clears the whole table; this path does not call complete.
                db.delete(TABLE_NAME, null, null);
                db.close();
            }
        });
    }

    @Override
    protected void createTables() {
        // position is stored as an integer so that ordering by it is numeric; content_type is text
        // and is matched exactly by selectWithContentType.
        connectSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + " ("
                + FIELD_NAME[0] + " INT PRIMARY KEY,"
                + FIELD_NAME[1] + " TEXT NOT NULL,"
                + FIELD_NAME[2] + " INT NULL,"
                + FIELD_NAME[3] + " TEXT NULL,"
                + FIELD_NAME[4] + " TEXT NULL"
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


                    // Sorted by position rather than id. Rows with a NULL position come first,
                    // since SQLite places NULLs before other values in ascending order.
                    String orderBy = FIELD_NAME[2] + " ASC";
                    CategoryList = new ArrayList<Object>();

                    // If opening or querying throws, the outer catch leaves the empty list just
                    // created, so the result is empty rather than null.
                    SQLiteDatabase database = getReadableDatabase();
                    Cursor cursor = database.query(TABLE_NAME, column, null, null, null, null, orderBy);
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                Category Category = new Category();
                                Category.setId(cursor.getInt(0));
                                Category.setName(cursor.getString(1));
                                Category.setPosition(cursor.getInt(2));
                                Category.setIcon_url(cursor.getString(3));
                                Category.setContent_type(cursor.getString(4));

                                CategoryList.add(Category);
                            } while (cursor.moveToNext());
                        }

                    } catch (Exception e) {
                        // A mapping failure stops the loop and keeps the rows already added.
                        e.printStackTrace();


                    } finally {
                        cursor.close();
                        database.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (complete != null)
                        complete.onComplete();
                }
                return CategoryList;
            }

            @Override
            public List<Object> selectRecord(String whereValue) {
                try {
                    String[] column = {
                            FIELD_NAME[0],
                            FIELD_NAME[1],
                            FIELD_NAME[2],
                            FIELD_NAME[3],
                            FIELD_NAME[4],
                    };

                    // String.valueOf turns a null whereValue into the text "null", which never
                    // equals an integer id, so the result is then an empty list.
                    String[] argument = {
                            String.valueOf(whereValue)
                    };

                    // Because id has integer affinity, SQLite converts bound text such as "7" to 7
                    // before comparing, so a numeric string finds its row. At most one row
                    // matches, since id is unique.
                    String where = FIELD_NAME[0] + " =? ";

                    String orderBy = FIELD_NAME[2] + " ASC";
                    CategoryList = new ArrayList<Object>();

                    SQLiteDatabase database = getReadableDatabase();
                    Cursor cursor = database.query(TABLE_NAME, column, where, argument, null, null, orderBy);
                    try {
                        if (cursor.moveToFirst()) {
                            do {
                                Category Category = new Category();
                                Category.setId(cursor.getInt(0));
                                Category.setName(cursor.getString(1));
                                Category.setPosition(cursor.getInt(2));
                                Category.setIcon_url(cursor.getString(3));
                                Category.setContent_type(cursor.getString(4));

                                CategoryList.add(Category);
                            } while (cursor.moveToNext());
                        }

                    } catch (Exception e) {
                    } finally {
                        cursor.close();
                        database.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Called whether the lookup succeeded or not, after the handle is closed.
                    if (complete != null)
                        complete.onComplete();
                }
                return CategoryList;
            }
        };


    /**
     * Filters on content_type instead of id, with the same position ordering and the same failure
     * handling. The default text comparison is case-sensitive, so "A" does not match "a". This is
     * a plain method rather than an OnSelect member, but it also calls complete when set.
     */
    public List<Object> selectWithContentType(String whereValue) {
        try {
            String[] column = {
                    FIELD_NAME[0],
                    FIELD_NAME[1],
                    FIELD_NAME[2],
                    FIELD_NAME[3],
                    FIELD_NAME[4],
            };

            String[] argument = {
                    String.valueOf(whereValue)
            };

            String where = FIELD_NAME[4] + " =? ";

            String orderBy = FIELD_NAME[2] + " ASC";
            // Overwrites the list shared with the other selects, so the field then holds only this
            // filter's rows.
            CategoryList = new ArrayList<Object>();

            SQLiteDatabase database = getReadableDatabase();
            Cursor cursor = database.query(TABLE_NAME, column, where, argument, null, null, orderBy);
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Category Category = new Category();
                        Category.setId(cursor.getInt(0));
                        Category.setName(cursor.getString(1));
                        Category.setPosition(cursor.getInt(2));
                        Category.setIcon_url(cursor.getString(3));
                        Category.setContent_type(cursor.getString(4));

                        CategoryList.add(Category);
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
            } finally {
                cursor.close();
                database.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on both success and failure, after the cursor and database are closed.
            if (complete != null)
                complete.onComplete();
        }
        return CategoryList;
    }

    /**
     * Checks whether any row exists by counting an unfiltered query; an exception from getCount is
     * reported as false. The handle is closed here and complete is not called.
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
