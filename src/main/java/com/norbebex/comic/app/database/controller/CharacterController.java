/*
 * Stores character records in one SQLite table and reads them back as Character objects. The
 * constructor hands three listeners to the DatabaseManager base: a bulk insert, a select of every
 * row ordered by id, and a delete that empties the table. Save and select each open their own
 * database handle, close it when done, and then fire the inherited complete callback. hasData
 * opens and closes a handle the same way but does not fire complete.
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
import com.norbebex.comic.app.model.Character;

import java.util.ArrayList;
import java.util.List;

public class CharacterController extends DatabaseManager{
    private static final String TABLE_NAME = "tbl_character";
    /**
     * Replaced by a new list at the start of each select, so a list returned earlier keeps its
     * contents when a later select runs.
     */
    private List<Object> CharacterList;
    private static final String[] FIELD_NAME = { "id","name","mm_name"};
    public CharacterController(Context context) {
        super(context);
        setOnSave(new OnSave() {
            @Override
            public void saveRecord(List<Object> list) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    for(Object object : list){
                        ContentValues values = new ContentValues();
                        Character Character = (Character) object;
                        values.put(FIELD_NAME[0], Character.getId());
                        values.put(FIELD_NAME[1], Character.getName());
                        values.put(FIELD_NAME[2], Character.getMm_name());
                        // insert reports a failed row, such as an id already in the table, by
                        // returning -1 rather than throwing, so that row is skipped and the rest
                        // of the list is still committed.
                        db.insert(TABLE_NAME, null, values);
                    }

                    // Reached only when every cast and insert has passed; otherwise endTransaction
                    // rolls back the whole list. The complete callback fires in both cases.
                    db.setTransactionSuccessful();
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                    if(complete != null) complete.onComplete();
                }
            }

            @Override
            public void saveRecord(Object object) {

            }
        });
        // selectRecord is an instance field, and Java runs field initializers right after
        // super(context) returns, so it is already set when this line runs.
        setOnSelect(selectRecord);
        setOnDelete(new OnDelete() {
            @Override
            public void deleteRecord() {
                SQLiteDatabase db = getWritableDatabase();
                // A null where clause removes every row but leaves the table in place.
                db.delete(TABLE_NAME, null, null);
                db.close();
            }

            @Override
            public void deleteRecord(String id) {

            }
        });
    }

    @Override
    protected void createTables() {
        // Uses only static constants, so it works even if called before this class's instance
        // fields are initialised.
        connectSQLiteDatabase.execSQL("CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME  + " ("
                + FIELD_NAME[0] + " INT PRIMARY KEY,"
                + FIELD_NAME[1] + " TEXT NOT NULL,"
                + FIELD_NAME[2] + " TEXT NULL)");

    }


    public OnSelect selectRecord =  new OnSelect() {
        @Override
        public List<Object> selectRecord() {
            try {
                String[] cols = {FIELD_NAME[0], FIELD_NAME[1], FIELD_NAME[2]};
                String orderBy = FIELD_NAME[0] + " ASC";
                CharacterList = new ArrayList<Object>();

                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.query(TABLE_NAME, cols, null, null, null, null, orderBy);

                try {
                    // Getter indexes follow the cols array above, not the table's declared column
                    // order.
                    if(cursor.moveToFirst()){
                        do{
                            Character model = new Character();
                            model.setId(cursor.getInt(0));
                            model.setName(cursor.getString(1));
                            model.setMm_name(cursor.getString(2));
                            CharacterList.add(model);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e){
                    e.printStackTrace();
                } finally {
                    cursor.close();
                    db.close();
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if(complete != null) complete.onComplete();
            }

            return CharacterList;
        }

        @Override
        public List<Object> selectRecord(String id) {
            return null;
        }

        @Override
        public List<Object> selectRecord(Object object, String whereClause, String[] whereArgs) {
            return null;
        }
    };

    /**
     * Reads every row only to compare the count with zero; an empty table gives false.
     */
    public boolean hasData(){
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        boolean hasData = false;

        try {
            if(cursor.getCount() > 0) hasData = true;
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            cursor.close();
            db.close();
        }

        return hasData;
    }
}
