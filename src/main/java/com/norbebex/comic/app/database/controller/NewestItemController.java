/*
 * Caches Item records in one SQLite table keyed by id and reads them back in full, by id, or by
 * content type. The constructor registers a save listener that writes a whole list in one
 * transaction, a select listener and a delete listener that clears the table, then runs
 * doMigration. Each read or write opens a database handle and closes it before returning, and the
 * selects and the save then fire the inherited complete callback whether or not they succeeded.
 * The shared ItemList field holds the result of whichever select ran last.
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
import com.norbebex.comic.app.model.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps newest items in tbl_item_newest. Saving updates a row that matches the id and inserts
 * otherwise. The constructor also adds columns missing from older tables.
 */
public class NewestItemController extends DatabaseManager {
    private static final String TABLE_NAME = "tbl_item_newest";
    /**
     * Replaced by a fresh list at the start of each select method, so lists returned earlier are
     * not cleared by later calls.
     */
    private List<Object> ItemList;
    /**
     * The position in this array is the column index used by createTables, the save listener and
     * every select; entries 16 to 18 are the columns doMigration can add to an older table.
     */
    private static final String[] FIELD_NAME = {
            "id","title","orientation","content_body","premium_type","content_type",
            "cover_image_url","total_pages","zip_size","zip_size_human","category_id",
            "artist_id","character_id","genre_id","order_mode","cover_image_url_thumb"
            ,"has_audio","diamonds","created_at"
    };
    public NewestItemController(Context context) {
        super(context);
        setOnSave(new OnSave() {
            @Override
            public void saveRecord(List<Object> list) {
                SQLiteDatabase db = getWritableDatabase();
                // All rows of the list go into this one transaction, so a single failure discards
                // every row written in this call.
                db.beginTransaction();
                try {
                    for (Object object : list) {
                        ContentValues values = new ContentValues();
                        Item Item = (Item) object;
                        // Each put pairs a getter with the FIELD_NAME index that createTables
                        // gives that column; a null value from a getter is stored as SQL NULL.
                        values.put(FIELD_NAME[0], Item.getId());
                        values.put(FIELD_NAME[1], Item.getTitle());
                        values.put(FIELD_NAME[2], Item.getOrientation());
                        values.put(FIELD_NAME[3], Item.getContent_body());
                        values.put(FIELD_NAME[4], Item.getPremium_type());
                        values.put(FIELD_NAME[5], Item.getContent_type());
                        values.put(FIELD_NAME[6], Item.getCover_image_url());
                        values.put(FIELD_NAME[7], Item.getTotal_pages());
                        values.put(FIELD_NAME[8], Item.getZip_size());
                        values.put(FIELD_NAME[9], Item.getZip_size_human());
                        values.put(FIELD_NAME[10], Item.getCategory_id());
                        values.put(FIELD_NAME[11], Item.getArtist_id());
                        values.put(FIELD_NAME[12], Item.getCharacter_id());
                        values.put(FIELD_NAME[13], Item.getGenre_id());
                        values.put(FIELD_NAME[14], Item.getOrder_mode());
                        values.put(FIELD_NAME[15], Item.getCover_image_url_thumb());
                        values.put(FIELD_NAME[16], Item.hasAudio() );
                        values.put(FIELD_NAME[17], Item.getDiamonds() );
                        values.put(FIELD_NAME[18], Item.getCreated_at() );

                        // getId() returns an object, so a null id throws here and rolls back
                        // every row of this call.
                        String[] whereArgs = {Item.getId().toString()};
                        // The table key is id alone, so the row is found by id and an item whose
                        // content_type changed is updated in place.
                        String where = FIELD_NAME[0] + "=? ";
                        // The id is bound as text, for example "42", but the id column has INTEGER
                        // affinity, so SQLite converts the argument to 42 and the stored row
                        // matches.
                        Cursor cursor = db.query(TABLE_NAME, null, where, whereArgs, null, null, null);
                        boolean exists = cursor.getCount() > 0;
                        cursor.close();
                        // The lookup runs inside the open transaction, so it sees rows written
                        // earlier in the same call: a list holding id 7 twice inserts the first
                        // and then updates it with the second.
                        if(exists){
                            db.update(TABLE_NAME, values, where, whereArgs);
                        }else{
                            db.insert(TABLE_NAME, null, values);
                        }
                    }

                    // Skipped if any cast, toString or SQL call throws, and endTransaction then
                    // rolls back; complete still fires once the handle is closed.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    db.endTransaction();
                    db.close();
                    if (complete != null) complete.onComplete();
                }
            }

            @Override
            public void saveRecord(Object object) {

            }});
        // selectRecord is initialised as a field right after super(context) returns, so it is
        // non-null here.
        setOnSelect(selectRecord);
        setOnDelete(new OnDelete() {
            @Override
            public void deleteRecord() {
                SQLiteDatabase db = getWritableDatabase();
                // Removes all rows but keeps the table and its columns.
                db.delete(TABLE_NAME, null, null);
                db.close();
            }

            @Override
            public void deleteRecord(String id) {

            }});

        // Runs on every construction; the separate try blocks inside make repeated runs harmless
        // once the columns exist.
        doMigration();
    }

    @Override
    protected void createTables() {
        try {
            // IF NOT EXISTS leaves an existing table untouched, including one that lacks columns
            // 16 to 18, which is the case doMigration handles.
            String createQuery = "CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME  + " ("
                    + FIELD_NAME[0]  + " INT PRIMARY KEY,"
                    + FIELD_NAME[1]  + " TEXT NOT NULL,"
                    + FIELD_NAME[2]  + " TEXT NULL,"
                    + FIELD_NAME[3]  + " TEXT NULL,"
                    + FIELD_NAME[4]  + " TEXT NULL,"
                    + FIELD_NAME[5]  + " TEXT NULL,"
                    + FIELD_NAME[6]  + " TEXT NULL,"
                    + FIELD_NAME[7]  + " TEXT NULL,"
                    + FIELD_NAME[8]  + " TEXT NULL,"
                    + FIELD_NAME[9]  + " TEXT NULL,"
                    + FIELD_NAME[10] + " INT NULL,"
                    + FIELD_NAME[11] + " INT NULL,"
                    + FIELD_NAME[12] + " INT NULL,"
                    + FIELD_NAME[13] + " INT NULL,"
                    + FIELD_NAME[14] + " TEXT NULL,"
                    + FIELD_NAME[15] + " TEXT NULL,"
                    + FIELD_NAME[16] + " INT NULL,"
                    + FIELD_NAME[17] + " INT NULL,"
                    + FIELD_NAME[18] + " INT NULL"
                    +")";
            connectSQLiteDatabase.execSQL(createQuery);

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public OnSelect selectRecord =  new OnSelect() {
        @Override
        public List<Object> selectRecord() {
            try {
                String[] cols = {FIELD_NAME[0], FIELD_NAME[1], FIELD_NAME[2], FIELD_NAME[3], FIELD_NAME[4]
                        , FIELD_NAME[5], FIELD_NAME[6], FIELD_NAME[7], FIELD_NAME[8]
                        , FIELD_NAME[9], FIELD_NAME[10], FIELD_NAME[11], FIELD_NAME[12]
                        , FIELD_NAME[13], FIELD_NAME[14], FIELD_NAME[15], FIELD_NAME[16],FIELD_NAME[17],FIELD_NAME[18]};
                // Rows come back in ascending id order.
                String orderBy = FIELD_NAME[0] + " ASC";
                ItemList = new ArrayList<Object>();

                SQLiteDatabase db = getReadableDatabase();
                Cursor cursor = db.query(TABLE_NAME, cols, null, null, null, null, orderBy);

                try {
                    // An empty table leaves moveToFirst false, so the method returns an empty list
                    // rather than null.
                    if(cursor.moveToFirst()){
                        do{
                            Item model = new Item();
                            // Index n here is FIELD_NAME[n], because the cols array lists the
                            // names in the same order.
                            model.setId(cursor.getInt(0));
                            model.setTitle(cursor.getString(1));
                            model.setOrientation(cursor.getString(2));
                            model.setContent_body(cursor.getString(3));
                            model.setPremium_type(cursor.getString(4));
                            model.setContent_type(cursor.getString(5));
                            model.setCover_image_url(cursor.getString(6));
                            model.setTotal_pages(cursor.getInt(7));
                            model.setZip_size(cursor.getInt(8));
                            model.setZip_size_human(cursor.getString(9));
                            model.setCategory_id(cursor.getInt(10));
                            model.setArtist_id(cursor.getInt(11));
                            model.setCharacter_id(cursor.getInt(12));
                            model.setGenre_id(cursor.getInt(13));
                            model.setOrder_mode(cursor.getString(14));
                            model.setCover_image_url_thumb(cursor.getString(15));
                            model.setHasAudio(cursor.getInt(16));
                            model.setDiamonds(cursor.getInt(17));
                            model.setCreated_at(cursor.getInt(18));

                            ItemList.add(model);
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

            // If getReadableDatabase or the query throws, the outer catch runs and this returns
            // the empty list created above.
            return ItemList;
        }

        @Override
        public List<Object> selectRecord(String id) {
            try {
                String[] cols = {FIELD_NAME[0], FIELD_NAME[1], FIELD_NAME[2], FIELD_NAME[3]
                        , FIELD_NAME[4], FIELD_NAME[5], FIELD_NAME[6], FIELD_NAME[7]
                        , FIELD_NAME[8], FIELD_NAME[9], FIELD_NAME[10], FIELD_NAME[11]
                        , FIELD_NAME[12], FIELD_NAME[13], FIELD_NAME[14], FIELD_NAME[15]
                        , FIELD_NAME[16], FIELD_NAME[17], FIELD_NAME[18]};

                // A null id cannot be bound as a query argument, so the query throws, the outer
                // catch handles it, and an empty list is returned.
                String[] where = {id};
                String condition = FIELD_NAME[0] + "=? ";
                String orderBy = FIELD_NAME[0] + " ASC";
                ItemList = new ArrayList<Object>();

                SQLiteDatabase db = getReadableDatabase();
                // id is the primary key and NULL never equals the argument, so the list holds at
                // most one item.
                Cursor cursor = db.query(TABLE_NAME, cols, condition, where, null, null, orderBy);

                // Items built before an error in this loop stay in the returned list.
                try {
                    if(cursor.moveToFirst()){
                        do{
                            Item model = new Item();
                            model.setId(cursor.getInt(0));
                            model.setTitle(cursor.getString(1));
                            model.setOrientation(cursor.getString(2));
                            model.setContent_body(cursor.getString(3));
                            model.setPremium_type(cursor.getString(4));
                            model.setContent_type(cursor.getString(5));
                            model.setCover_image_url(cursor.getString(6));
                            model.setTotal_pages(cursor.getInt(7));
                            model.setZip_size(cursor.getInt(8));
                            model.setZip_size_human(cursor.getString(9));
                            model.setCategory_id(cursor.getInt(10));
                            model.setArtist_id(cursor.getInt(11));
                            model.setCharacter_id(cursor.getInt(12));
                            model.setGenre_id(cursor.getInt(13));
                            model.setOrder_mode(cursor.getString(14));
                            model.setCover_image_url_thumb(cursor.getString(15));
                            model.setHasAudio(cursor.getInt(16));
                            model.setDiamonds(cursor.getInt(17));
                            model.setCreated_at(cursor.getInt(18));
                            ItemList.add(model);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e){
                } finally {
                    cursor.close();
                    db.close();
                }
            } catch (Exception e){
                e.printStackTrace();
            } finally {
                if(complete != null) complete.onComplete();
            }

            return ItemList;
        }

        @Override
        public List<Object> selectRecord(Object object, String whereClause, String[] whereArgs) {
            return null;
        }
    };

    /**
     * Returns every item whose content_type equals the argument exactly, with no defined order
     * because no orderBy is passed; no match gives an empty list.
     */
    public List<Object> selectWithContentType(String contentType) {

        try {
            String[] cols = {FIELD_NAME[0], FIELD_NAME[1], FIELD_NAME[2], FIELD_NAME[3]
                    , FIELD_NAME[4], FIELD_NAME[5], FIELD_NAME[6], FIELD_NAME[7]
                    , FIELD_NAME[8], FIELD_NAME[9], FIELD_NAME[10], FIELD_NAME[11]
                    , FIELD_NAME[12], FIELD_NAME[13], FIELD_NAME[14], FIELD_NAME[15]
                    , FIELD_NAME[16], FIELD_NAME[17], FIELD_NAME[18]};

            String[] where = {contentType};
            // Filters on content_type rather than the id key, so several items can match.
            String condition = FIELD_NAME[5] + "=? ";
            ItemList = new ArrayList<Object>();

            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(TABLE_NAME, cols, condition, where, null, null, null);

            try {
                if (cursor.moveToFirst()) {
                    do {
                        Item model = new Item();
                        model.setId(cursor.getInt(0));
                        model.setTitle(cursor.getString(1));
                        model.setOrientation(cursor.getString(2));
                        model.setContent_body(cursor.getString(3));
                        model.setPremium_type(cursor.getString(4));
                        model.setContent_type(cursor.getString(5));
                        model.setCover_image_url(cursor.getString(6));
                        model.setTotal_pages(cursor.getInt(7));
                        model.setZip_size(cursor.getInt(8));
                        model.setZip_size_human(cursor.getString(9));
                        model.setCategory_id(cursor.getInt(10));
                        model.setArtist_id(cursor.getInt(11));
                        model.setCharacter_id(cursor.getInt(12));
                        model.setGenre_id(cursor.getInt(13));
                        model.setOrder_mode(cursor.getString(14));
                        model.setCover_image_url_thumb(cursor.getString(15));
                        model.setHasAudio(cursor.getInt(16));
                        model.setDiamonds(cursor.getInt(17));
                        model.setCreated_at(cursor.getInt(18));
                        ItemList.add(model);
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
                db.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // complete fires here too, although this method is called directly rather than through
            // the OnSelect listener.
            if (complete != null) complete.onComplete();
        }

        return ItemList;
    }

    /**
     * True when the table holds at least one row. Unlike the selects, it does not fire complete.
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

    /**
     * has_audio is added only when existsColumnInTable reports it absent, while diamonds and
     * created_at are attempted each time; on a table that already has them, SQLite rejects the
     * ALTER and the empty catch ignores it.
     */
    private void doMigration() {
        SQLiteDatabase db = getWritableDatabase();
        if (!existsColumnInTable(TABLE_NAME, "has_audio")) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN has_audio TEXT");
            } catch (Exception e) {}
        }
        // Each ALTER has its own try, so a rejected column does not stop the next one from being
        // added.
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN diamonds INTEGER");
        } catch (Exception e) {}
        try {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN created_at INTEGER");
        } catch (Exception e) {}
        // Closes the handle opened at the top before the constructor returns.
        db.close();
    }
}
