/*
 * Keeps a local SQLite table of popular comic items, mapping each Item's nineteen properties to
 * the columns listed in FIELD_NAME. The constructor registers save, select and delete handlers
 * with the DatabaseManager base and then runs the column migration. Callers reach the table
 * through those handlers or through selectWithContentType and hasData. Each operation opens a
 * database handle, does its work and closes the handle before returning. The readers rebuild the
 * shared ItemList field and return it, and the save and read paths call complete.onComplete() in a
 * finally block whenever complete is set, so the listener fires whether or not the work succeeded.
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

public class PopularItemController extends DatabaseManager{
    private static final String TABLE_NAME = "tbl_item_popular";
    /**
     * Position matters: index i is the column name written by save, declared by createTables, and
     * read back as cursor column i by every reader. This works because each reader's columns array
     * lists the names in this same order, so inserting a name in the middle would shift every
     * cursor index after it.
     */
    private static final String[] FIELD_NAME = {"id","title","orientation","content_body","premium_type", "content_type","cover_image_url",
            "total_pages","zip_size","zip_size_human","category_id","artist_id","character_id","genre_id","order_mode","cover_image_url_thumb", "has_audio", "diamonds", "created_at"};
    /**
     * Each read replaces this field with a fresh list before querying and returns it. A caller
     * keeps the list it received, while the field is pointed at a new one on the next read.
     */
    private List<Object> ItemList;
    /**
     * super(context) runs first, then the three handlers are registered, and the migration runs
     * last.
     */
    public PopularItemController(Context context) {
        super(context);

        // The whole batch runs inside one transaction. An element that is not an Item, or an Item
        // whose getId() is null, throws before setTransactionSuccessful is reached. endTransaction
        // then rolls back every row of the batch, including the rows written before the failing
        // element.
        setOnSave(new OnSave() {
            @Override
            public void saveRecord(List<Object> item) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try{
                    for (Object obj: item) {
                        ContentValues values = new ContentValues();
                        Item entryModel = (Item) obj;

                        values.put( FIELD_NAME[0], entryModel.getId() );
                        values.put( FIELD_NAME[1], entryModel.getTitle() );
                        values.put( FIELD_NAME[2], entryModel.getOrientation() );
                        values.put( FIELD_NAME[3], entryModel.getContent_body() );
                        values.put( FIELD_NAME[4], entryModel.getPremium_type() );
                        values.put( FIELD_NAME[5], entryModel.getContent_type() );
                        values.put( FIELD_NAME[6], entryModel.getCover_image_url() );
                        values.put( FIELD_NAME[7], entryModel.getTotal_pages() );
                        values.put( FIELD_NAME[8], entryModel.getZip_size() );
                        values.put( FIELD_NAME[9], entryModel.getZip_size_human());
                        values.put( FIELD_NAME[10], entryModel.getCategory_id() );
                        values.put( FIELD_NAME[11], entryModel.getArtist_id() );
                        values.put( FIELD_NAME[12], entryModel.getCharacter_id() );
                        values.put( FIELD_NAME[13], entryModel.getGenre_id() );
                        values.put( FIELD_NAME[14], entryModel.getOrder_mode() );
                        values.put( FIELD_NAME[15], entryModel.getCover_image_url_thumb() );
                        values.put( FIELD_NAME[16], entryModel.hasAudio() );
                        values.put( FIELD_NAME[17], entryModel.getDiamonds() );
                        values.put( FIELD_NAME[18], entryModel.getCreated_at() );

                        // Update the row if it already exists for this id, the table key, otherwise insert it
                        String[] where = new String[]{
                                entryModel.getId().toString()
                        };
                        String WHERE =  FIELD_NAME[0]+"=? ";
                        // Each item costs one lookup plus one write. Saving ids 3, 5 and 7 when
                        // only 5 is stored updates 5 and inserts 3 and 7.
                        Cursor cursor =db.query( TABLE_NAME, null, WHERE, where, null, null, null );
                        int count = cursor.getCount();
                        cursor.close();
                        if(count > 0){
                            db.update(TABLE_NAME, values, WHERE, where);
                        }else{
                            // title is declared NOT NULL. For an item with a null title, insert
                            // returns -1 instead of throwing, so the loop goes on and the other
                            // items are still saved.
                            db.insert( TABLE_NAME, null, values );
                        }
                    }
                    // This is reached only after every item has been written, which is what lets
                    // endTransaction commit rather than roll back.
                    db.setTransactionSuccessful();
                }catch ( Exception exception ) {
                    exception.printStackTrace();
                } finally {
                    // The transaction is ended before the handle is closed, and complete fires
                    // afterwards on both success and failure, so the listener receives no result.
                    db.endTransaction();
                    db.close();
                    if(complete!=null)
                        complete.onComplete();
                }
            }
            @Override
            public void saveRecord(Object item) {

            }
        } );

        // Instance field initializers run before the constructor body, so selectRecord already
        // holds its OnSelect object when this line passes it on.
        setOnSelect( selectRecord );

        setOnDelete( new OnDelete( ) {
            @Override
            public void deleteRecord() {
                SQLiteDatabase db = getWritableDatabase();
                // A null where clause removes every row, but the table and its columns stay in
                // place.
                db.delete( TABLE_NAME, null, null);
                db.close();
            }

            @Override
            public void deleteRecord(String id) {

            }
        } );

        doMigration();
    }

    @Override
    protected void createTables() {
        try {
            connectSQLiteDatabase.execSQL(
                    "CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME + " (" +
                            ""+FIELD_NAME[0]+" INT PRIMARY KEY," +
                            ""+FIELD_NAME[1]+" TEXT NOT NULL," +
                            ""+FIELD_NAME[2]+" TEXT NULL," +
                            ""+FIELD_NAME[3]+" TEXT NULL," +
                            ""+FIELD_NAME[4]+" TEXT NULL," +
                            ""+FIELD_NAME[5]+" TEXT NULL," +
                            ""+FIELD_NAME[6]+" TEXT NULL," +
                            ""+FIELD_NAME[7]+" TEXT NULL," +
                            ""+FIELD_NAME[8]+" TEXT NULL," +
                            ""+FIELD_NAME[9]+" TEXT NULL," +
                            ""+FIELD_NAME[10]+" INT NULL," +
                            ""+FIELD_NAME[11]+" INT NULL," +
                            ""+FIELD_NAME[12]+" INT NULL," +
                            ""+FIELD_NAME[13]+" INT NULL," +
                            ""+FIELD_NAME[14]+" TEXT NULL," +
                            ""+FIELD_NAME[15]+" TEXT NULL," +
                            ""+FIELD_NAME[16]+" INT NULL," +
                            ""+FIELD_NAME[17]+" INT NULL," +
                            ""+FIELD_NAME[18]+" INT NULL" +
                            ")"
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public OnSelect selectRecord = new OnSelect() {
        @Override
        public List<Object> selectRecord() {
            try {
                String[] columns = {
                        FIELD_NAME[0],FIELD_NAME[1],FIELD_NAME[2],FIELD_NAME[3],
                        FIELD_NAME[4],
                        FIELD_NAME[5],
                        FIELD_NAME[6],FIELD_NAME[7],FIELD_NAME[8],FIELD_NAME[9],
                        FIELD_NAME[10],
                        FIELD_NAME[11],FIELD_NAME[12],FIELD_NAME[13],FIELD_NAME[14],
                        FIELD_NAME[15],FIELD_NAME[16],FIELD_NAME[17],FIELD_NAME[18],

                };
                String ORDER =  FIELD_NAME[0]+" ASC";
                ItemList=new ArrayList<Object>();

                SQLiteDatabase db = getReadableDatabase();

                Cursor cursor = db.query( TABLE_NAME, columns, null, null, null, null, ORDER );
                try {
                    // moveToFirst is false on an empty result, which skips the loop and leaves the
                    // list empty.
                    if ( cursor.moveToFirst( ) ) {
                        do {
                            Item entryModel = new Item();
                            // Cursor indexes 0 to 18 follow the columns array above, so each
                            // getter reads the column named by the FIELD_NAME entry with the same
                            // index.
                            entryModel.setId(cursor.getInt(0));
                            entryModel.setTitle(cursor.getString(1));
                            entryModel.setOrientation(cursor.getString(2));
                            entryModel.setContent_body(cursor.getString(3));

                            entryModel.setPremium_type(cursor.getString(4));
                            entryModel.setContent_type(cursor.getString(5));
                            entryModel.setCover_image_url(cursor.getString(6));
                            entryModel.setTotal_pages(cursor.getInt(7));

                            entryModel.setZip_size(cursor.getInt(8));
                            entryModel.setZip_size_human(cursor.getString(9));
                            entryModel.setCategory_id(cursor.getInt(10));
                            entryModel.setArtist_id(cursor.getInt(11));

                            entryModel.setCharacter_id(cursor.getInt(12));
                            entryModel.setGenre_id(cursor.getInt(13));
                            entryModel.setOrder_mode(cursor.getString(14));
                            entryModel.setCover_image_url_thumb(cursor.getString(15));

                            entryModel.setHasAudio(cursor.getInt(16));
                            entryModel.setDiamonds(cursor.getInt(17));
                            entryModel.setCreated_at(cursor.getInt(18));
                            ItemList.add(entryModel);

                        } while (cursor.moveToNext());
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    cursor.close();
                    db.close();

                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(complete!=null)
                    complete.onComplete();
            }
            return ItemList;
        }

        @Override
        public List<Object> selectRecord(String id) {
            try {
                String[] columns = {
                        FIELD_NAME[0],FIELD_NAME[1],FIELD_NAME[2],FIELD_NAME[3],
                        FIELD_NAME[4],
                        FIELD_NAME[5],
                        FIELD_NAME[6],FIELD_NAME[7],FIELD_NAME[8],FIELD_NAME[9],
                        FIELD_NAME[10],
                        FIELD_NAME[11],FIELD_NAME[12],FIELD_NAME[13],FIELD_NAME[14],
                        FIELD_NAME[15],FIELD_NAME[16],FIELD_NAME[17],FIELD_NAME[18],

                };
                String[] where = new String[]{id};
                String WHERE =  FIELD_NAME[0]+"=? ";
                String ORDER =  FIELD_NAME[0]+" ASC";
                ItemList=new ArrayList<Object>();

                SQLiteDatabase db = getReadableDatabase( );

                // The ORDER clause has no effect on a single-row result but matches the all-rows
                // reader.
                Cursor cursor = db.query( TABLE_NAME, columns, WHERE, where, null, null, ORDER );
                try {
                    if ( cursor.moveToFirst( ) ) {
                        do {
                            Item entryModel = new Item();
                            entryModel.setId(cursor.getInt(0));
                            entryModel.setTitle(cursor.getString(1));
                            entryModel.setOrientation(cursor.getString(2));
                            entryModel.setContent_body(cursor.getString(3));

                            entryModel.setPremium_type(cursor.getString(4));
                            entryModel.setContent_type(cursor.getString(5));
                            entryModel.setCover_image_url(cursor.getString(6));
                            entryModel.setTotal_pages(cursor.getInt(7));

                            entryModel.setZip_size(cursor.getInt(8));
                            entryModel.setZip_size_human(cursor.getString(9));
                            entryModel.setCategory_id(cursor.getInt(10));
                            entryModel.setArtist_id(cursor.getInt(11));

                            entryModel.setCharacter_id(cursor.getInt(12));
                            entryModel.setGenre_id(cursor.getInt(13));
                            entryModel.setOrder_mode(cursor.getString(14));
                            entryModel.setCover_image_url_thumb(cursor.getString(15));

                            entryModel.setHasAudio(cursor.getInt(16));
                            entryModel.setDiamonds(cursor.getInt(17));
                            entryModel.setCreated_at(cursor.getInt(18));
                            ItemList.add(entryModel);
                        } while (cursor.moveToNext());
                    }
                } catch (Exception ex) {
                } finally {
                    cursor.close();
                    db.close();

                }
            }catch (Exception e){
                e.printStackTrace();
            }finally {
                if(complete!=null)
                    complete.onComplete();
            }
            return ItemList;
        }

        @Override
        public List<Object> selectRecord(Object obj ,String WHERE, String[] where) {
            return null;
        }
    };

    /**
     * Returns all rows whose content_type equals the argument, built exactly as the select
     * handlers build theirs. With no ORDER clause, row order is whatever SQLite returns. When
     * nothing matches, the result is an empty list.
     */
    public List<Object> selectWithContentType (String contentType) {
        try {
            String[] columns = {
                    FIELD_NAME[0],FIELD_NAME[1],FIELD_NAME[2],FIELD_NAME[3],
                    FIELD_NAME[4],
                    FIELD_NAME[5],
                    FIELD_NAME[6],FIELD_NAME[7],FIELD_NAME[8],FIELD_NAME[9],
                    FIELD_NAME[10],
                    FIELD_NAME[11],FIELD_NAME[12],FIELD_NAME[13],FIELD_NAME[14],
                    FIELD_NAME[15],FIELD_NAME[16],FIELD_NAME[17],FIELD_NAME[18],

            };
            String[] where = new String[]{contentType};
            // The filter uses FIELD_NAME[5], the content_type column, and the cursor reads below
            // rely on the same index order as the select handlers.
            String WHERE =  FIELD_NAME[5]+"=? ";
            ItemList=new ArrayList<Object>();

            SQLiteDatabase db = getReadableDatabase( );

            Cursor cursor = db.query( TABLE_NAME, columns, WHERE, where, null, null, null );
            try {
                if ( cursor.moveToFirst( ) ) {
                    do {
                        Item entryModel = new Item();
                        entryModel.setId(cursor.getInt(0));
                        entryModel.setTitle(cursor.getString(1));
                        entryModel.setOrientation(cursor.getString(2));
                        entryModel.setContent_body(cursor.getString(3));

                        entryModel.setPremium_type(cursor.getString(4));
                        entryModel.setContent_type(cursor.getString(5));
                        entryModel.setCover_image_url(cursor.getString(6));
                        entryModel.setTotal_pages(cursor.getInt(7));

                        entryModel.setZip_size(cursor.getInt(8));
                        entryModel.setZip_size_human(cursor.getString(9));
                        entryModel.setCategory_id(cursor.getInt(10));
                        entryModel.setArtist_id(cursor.getInt(11));

                        entryModel.setCharacter_id(cursor.getInt(12));
                        entryModel.setGenre_id(cursor.getInt(13));
                        entryModel.setOrder_mode(cursor.getString(14));
                        entryModel.setCover_image_url_thumb(cursor.getString(15));

                        entryModel.setHasAudio(cursor.getInt(16));
                        entryModel.setDiamonds(cursor.getInt(17));
                        entryModel.setCreated_at(cursor.getInt(18));
                        ItemList.add(entryModel);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
                db.close();

            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Unlike hasData, this read notifies complete when it finishes.
            if(complete!=null)
                complete.onComplete();
        }
        return ItemList;
    }

    /**
     * Returns true when at least one row exists and false on an empty table. It does not call
     * complete.
     */
    public boolean hasData(){
        boolean res = false;
        SQLiteDatabase db = getReadableDatabase( );

        // Fetches all rows only to count them. The cursor is closed in finally, so the count is
        // read before the handle is released.
        Cursor cursor = db.query( TABLE_NAME, null, null, null, null, null, null );
        try {
            if(cursor.getCount()>0){
                res = true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            cursor.close();
            db.close();
        }
        return res;
    }



    // Tables created before the audio column existed also lack the diamonds and created_at columns
    private void doMigration(){
        SQLiteDatabase db = getWritableDatabase();
        // Only has_audio is checked, and its absence is taken to mean diamonds and created_at are
        // missing too. A table that already has has_audio is left unchanged.
        if(!existsColumnInTable( TABLE_NAME, FIELD_NAME[16])) {
            try {
                // Each ALTER sits in its own try, so one failure does not stop the next. If
                // has_audio is missing but diamonds exists, the first and third statements
                // succeed, and the duplicate-column error from the second is ignored.
                db.execSQL("ALTER TABLE "+ TABLE_NAME +" ADD COLUMN has_audio TEXT");
            } catch (Exception e){

            }
            try {
                db.execSQL("ALTER TABLE "+ TABLE_NAME +" ADD COLUMN diamonds INTEGER");
            } catch (Exception e){

            }
            try {
                db.execSQL("ALTER TABLE "+ TABLE_NAME +" ADD COLUMN created_at INTEGER");
            } catch (Exception e){

            }

        }
        // The migration handle is closed before the constructor returns, so later operations open
        // their own.
        db.close();
    }
}
