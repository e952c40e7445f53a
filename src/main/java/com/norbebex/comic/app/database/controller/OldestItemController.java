/*
 * Stores lists of Item records in a local SQLite table and reads them back as Item objects. The
 * constructor registers save, select and delete callbacks with the DatabaseManager base, then
 * calls doMigration to add columns that an existing table may lack. A save writes a whole list in
 * one transaction, matching rows by id. Reads return every row, the row for one id, or the rows of
 * one content_type. Each operation opens a database handle and closes it when finished, and saves
 * and selects call the inherited complete listener once they end.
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

public class OldestItemController extends DatabaseManager {

 	private static final String TABLE_NAME = "tbl_item_oldest";

     /**
      * Column names, used by position. The CREATE statement, the ContentValues keys, the selects'
      * column arrays and the cursor indexes all depend on this order, so adding or moving a name
      * means changing every one of them. For example, created_at sits at index 18 and is read back
      * with cursor.getInt(18).
      */
     private static final String[] FIELD_NAME = new String[] {
      "id",
      "title",
      "orientation",
      "content_body",
      "premium_type",
      "content_type",
      "cover_image_url",
      "total_pages",
      "zip_size",
      "zip_size_human",
      "category_id",
		"artist_id",
		"character_id",
		"genre_id",
      "order_mode",
      "cover_image_url_thumb",
      "has_audio",
      "diamonds",
      "created_at",      
     };
 	
 	/**
 	 * Holds the latest select result. Every select assigns a new list here, so a list returned by
 	 * an earlier call is not changed by a later one.
 	 */
 	private List<Object> ItemList;

 	public OldestItemController(Context context) {
 		super(context);

 		setOnSave(new OnSave() {
 			
 			// Only the list overload writes anything; saving a single object does nothing.
 			@Override
 			public void saveRecord(Object object) {
 				
 			}

 			@Override
 			public void saveRecord(List<Object> objectList) {
 				SQLiteDatabase db = getWritableDatabase();
 				// One transaction covers the whole list, so the rows are committed together. If
 				// any element throws, the commit flag at the end of the loop is never set. That
 				// happens if an element is not an Item (ClassCastException) or if getId() returns
 				// null (NullPointerException on toString). endTransaction then rolls back every
 				// row written so far.
 				db.beginTransaction();
 				try {
 				
 					for (Object obj : objectList) {
 						ContentValues values = new ContentValues();
 						Item record = (Item) obj;
 						values.put(FIELD_NAME[0], record.getId());
 						values.put(FIELD_NAME[1], record.getTitle());
 						values.put(FIELD_NAME[2], record.getOrientation());
 						values.put(FIELD_NAME[3], record.getContent_body());
 						values.put(FIELD_NAME[4], record.getPremium_type());
 						values.put(FIELD_NAME[5], record.getContent_type());
 						values.put(FIELD_NAME[6], record.getCover_image_url());
 						values.put(FIELD_NAME[7], record.getTotal_pages());
 						values.put(FIELD_NAME[8], record.getZip_size());
 						values.put(FIELD_NAME[9], record.getZip_size_human());
						values.put(FIELD_NAME[10], record.getCategory_id());
 							values.put(FIELD_NAME[11], record.getArtist_id());
 							values.put(FIELD_NAME[12], record.getCharacter_id());
 							values.put(FIELD_NAME[13], record.getGenre_id());
 						values.put(FIELD_NAME[14], record.getOrder_mode());
 						values.put(FIELD_NAME[15], record.getCover_image_url_thumb());						
 						values.put(FIELD_NAME[16], record.hasAudio());
 						values.put(FIELD_NAME[17], record.getDiamonds());
 						values.put(FIELD_NAME[18], record.getCreated_at());
 						
 							// A row is updated when one with the same id exists, and inserted
 							// otherwise. The primary key is id alone, so each id can hold only one
 							// row whatever its content_type.
 							Cursor cursor = db.query(TABLE_NAME, null, 
 								FIELD_NAME[0] + "=? ", new String[] {record.getId().toString()}, null, null, null);
 							boolean exists = cursor.getCount() > 0;
 							cursor.close();
 							if(exists) {
 								db.update(TABLE_NAME, values,
 									FIELD_NAME[0] + "=? ", new String[] {record.getId().toString()});	
 							} else {
 								db.insert(TABLE_NAME, null, values);
 							}
   			}
 					db.setTransactionSuccessful();
 				} catch (Exception ex) {
 					// The exception is only printed; the caller still gets the complete callback
 					// and cannot tell success from rollback.
 					ex.printStackTrace();
 				} finally {
 					// endTransaction commits only if setTransactionSuccessful ran, and it must be
 					// called before close on the same handle.
 					db.endTransaction();
 					db.close();

 					if (complete != null) {
 						complete.onComplete();
 					}
 				}
 			}

 		});

 		// Java runs field initializers before the constructor body, so the selectRecord field
 		// below is already set when it is registered here.
 		setOnSelect(selectRecord);

 		setOnDelete(new OnDelete() {


 			@Override
 			public void deleteRecord() {

 				SQLiteDatabase db = getWritableDatabase();
 				// A null where clause removes every row in the table.
 				db.delete(TABLE_NAME, null, null);
 				db.close();

 			}

			// Deleting by id is accepted but has no effect.
			@Override
			public void deleteRecord(String id) {
			}

 		});
 		
 		// Runs on every construction, after the callbacks are registered.
 		doMigration();
 	}

 	@Override
 	protected void createTables() {

 		try {
 			 
 			// IF NOT EXISTS makes repeated calls harmless on an existing table. id is the primary
 			// key, so a second row with the same id cannot be stored. title is NOT NULL, so a
 			// record with a null title cannot be inserted.
 			final String CREATE_TABLE = "CREATE TABLE  IF NOT EXISTS  " + TABLE_NAME +" ("+
 			 FIELD_NAME[0] + " INT PRIMARY KEY," + 			 FIELD_NAME[1] + " TEXT NOT NULL," + 			 FIELD_NAME[2] + " TEXT NULL," + 			 FIELD_NAME[3] + " TEXT NULL," + 			 FIELD_NAME[4] + " TEXT NULL," + 			 FIELD_NAME[5] + " TEXT NULL," + 			 FIELD_NAME[6] + " TEXT NULL," + 			 FIELD_NAME[7] + " TEXT NULL," +
 			 FIELD_NAME[8] + " TEXT NULL," + 			 FIELD_NAME[9] + " TEXT NULL," + 			 FIELD_NAME[10] + " INT NULL," +
					FIELD_NAME[11] + " INT NULL," +
					FIELD_NAME[12] + " INT NULL," +
					FIELD_NAME[13] + " INT NULL," +
					FIELD_NAME[14] + " TEXT NULL," +
					FIELD_NAME[15] + " TEXT NULL," +
					FIELD_NAME[16] + " INT NULL," +
					FIELD_NAME[17] + " INT NULL," +
					FIELD_NAME[18] + " INT NULL)";
 			
 			
 			// Uses the handle inherited from the base class; any SQL error is printed and the
 			// table may be left uncreated.
 			connectSQLiteDatabase.execSQL(CREATE_TABLE);
 		} catch (Exception ex) {
 			ex.printStackTrace();
 		}

 	}

 	
 	/**
 	 * Returns the rows whose content_type equals the argument, oldest created_at first. For
 	 * example, created_at values 100 and 50 come back as 50 then 100. A null argument cannot be
 	 * bound, so the query throws; that is caught and an empty list is returned.
 	 */
 	public List<Object> selectWithContentType(String content_type) {
 		
 		try {			 		
 			 		
 				String[] columns = new String[] {		 		
 				FIELD_NAME[0],		 		
 				FIELD_NAME[1],		 		
 				FIELD_NAME[2],		 		
 				FIELD_NAME[3],		 		
 				FIELD_NAME[4],		 		
 				FIELD_NAME[5],		 		
 				FIELD_NAME[6],		 		
 				FIELD_NAME[7],		 		
 				FIELD_NAME[8],		 		
 				FIELD_NAME[9],		 		
 				FIELD_NAME[10],		 		
					FIELD_NAME[11],		 		
					FIELD_NAME[12],		 		
					FIELD_NAME[13],		 		
					FIELD_NAME[14],		 		
					FIELD_NAME[15],
					FIELD_NAME[16],
					FIELD_NAME[17],
					FIELD_NAME[18]};
				
				String whereClause = FIELD_NAME[5] + "=? ";
				String groupBy = null;	
				String having = null;			
				String orderBy = FIELD_NAME[18] + " ASC";
				String[] whereArgs = new String[] {content_type};
			 		
 			// The list is replaced before the query runs, so a failed query returns an empty list
 			// instead of the previous result.
 			ItemList = new ArrayList<Object>();

 			SQLiteDatabase connectSQLiteDatabase = this.getReadableDatabase();
 			try {

 				Cursor cursor = connectSQLiteDatabase.query(TABLE_NAME, columns, whereClause, whereArgs, groupBy,
 					 having, orderBy );
 				try {
 					// moveToFirst is false on an empty result, so the loop is skipped and an empty
 					// list is returned.
 					if (cursor.moveToFirst()) {
 						do {
 							Item record = new Item();
 		 		
 							// Cursor indexes follow the order of the columns array above, not the
 							// table's column order.
 							record.setId(cursor.getInt(0));		 		
							record.setTitle(cursor.getString(1));		 		
							record.setOrientation(cursor.getString(2));		 		
							record.setContent_body(cursor.getString(3));		 		
							record.setPremium_type(cursor.getString(4));		 		
							record.setContent_type(cursor.getString(5));		 		
							record.setCover_image_url(cursor.getString(6));		 		
							record.setTotal_pages(cursor.getInt(7));		 		
							record.setZip_size(cursor.getInt(8));		 		
							record.setZip_size_human(cursor.getString(9));		 		
							record.setCategory_id(cursor.getInt(10));		 		
								record.setArtist_id(cursor.getInt(11));		 		
								record.setCharacter_id(cursor.getInt(12));		 		
								record.setGenre_id(cursor.getInt(13));		 		
							record.setOrder_mode(cursor.getString(14));		 		
							record.setCover_image_url_thumb(cursor.getString(15));
 							record.setHasAudio(cursor.getInt(16));		 		
 							record.setDiamonds(cursor.getInt(17));		 		
 							record.setCreated_at(cursor.getInt(18));
		 		
 							ItemList.add(record);

 						} while (cursor.moveToNext());

 					}

 				} catch (Exception ex) {
 					ex.printStackTrace();
 				} finally {
 					cursor.close();

 					// The handle is closed after every read, and the next call opens a new one.
 					connectSQLiteDatabase.close();
 				}

 			} catch (Exception ex) {
 				ex.printStackTrace();
 			}

 		} catch (Exception ex) {
 			ex.printStackTrace();
 		} finally {
 			
 			// Called even when the query failed, and always before the list is returned to the
 			// caller.
 			if (complete != null) {
 				complete.onComplete();
 			}
 			
 		}
 		return ItemList;
 	}


 	/**
 	 * Select callbacks registered with the base class in the constructor; the public field also
 	 * lets callers use them directly.
 	 */
 	public OnSelect selectRecord = new OnSelect() {


 		// The filtered variant does not query and returns null, not an empty list.
 		@Override
 		public List<Object> selectRecord(Object object, String whereClause,
 				String[] whereArgs) {
 		return null;
 		}

		// Returns every row, in ascending id order.
		@Override
		public List<Object> selectRecord() {

			try {			 		
		 		
 				String[] columns = new String[] {		 		
 				FIELD_NAME[0],		 		
 				FIELD_NAME[1],		 		
 				FIELD_NAME[2],		 		
 				FIELD_NAME[3],		 		
 				FIELD_NAME[4],		 		
 				FIELD_NAME[5],		 		
 				FIELD_NAME[6],		 		
 				FIELD_NAME[7],		 		
 				FIELD_NAME[8],		 		
 				FIELD_NAME[9],		 		
 				FIELD_NAME[10],
					FIELD_NAME[11],
					FIELD_NAME[12],
					FIELD_NAME[13],
					FIELD_NAME[14],
					FIELD_NAME[15],
					FIELD_NAME[16],
					FIELD_NAME[17],
					FIELD_NAME[18]};

				String whereClause = null;
				String groupBy = null;	
				String having = null;			
				String orderBy = FIELD_NAME[0] + " ASC";
				String[] whereArgs = null;
		 		
 			ItemList = new ArrayList<Object>();

 			SQLiteDatabase connectSQLiteDatabase = getReadableDatabase();
 			try {

 				Cursor cursor = connectSQLiteDatabase.query(TABLE_NAME, columns, whereClause, whereArgs, groupBy,
 					 having, orderBy );
 				try {
 					if (cursor.moveToFirst()) {
 						do {
 							Item record = new Item();
 		 		
 							record.setId(cursor.getInt(0));		 		
							record.setTitle(cursor.getString(1));		 		
							record.setOrientation(cursor.getString(2));		 		
							record.setContent_body(cursor.getString(3));		 		
							record.setPremium_type(cursor.getString(4));		 		
							record.setContent_type(cursor.getString(5));		 		
							record.setCover_image_url(cursor.getString(6));		 		
							record.setTotal_pages(cursor.getInt(7));		 		
							record.setZip_size(cursor.getInt(8));		 		
							record.setZip_size_human(cursor.getString(9));		 		
							record.setCategory_id(cursor.getInt(10));		 		
								record.setArtist_id(cursor.getInt(11));		 		
								record.setCharacter_id(cursor.getInt(12));		 		
								record.setGenre_id(cursor.getInt(13));		 		
							record.setOrder_mode(cursor.getString(14));		 		
							record.setCover_image_url_thumb(cursor.getString(15));
 							
 							record.setHasAudio(cursor.getInt(16));		 		
 							record.setDiamonds(cursor.getInt(17));		 		
 							record.setCreated_at(cursor.getInt(18));		 		

 							ItemList.add(record);

 						} while (cursor.moveToNext());

 					}

 				} catch (Exception ex) {
 					ex.printStackTrace();
 				} finally {
 					cursor.close();

 					connectSQLiteDatabase.close();
 				}

 			} catch (Exception ex) {
 				ex.printStackTrace();
 			}

 		} catch (Exception ex) {
 			ex.printStackTrace();
 		} finally {
 			
 			if (complete != null) {
 				complete.onComplete();
 			}
 			
 		}
 		return ItemList;
		}

		@Override
		public List<Object> selectRecord(String id) {

			try {			 		
		 		
 				String[] columns = new String[] {		 		
 				FIELD_NAME[0],		 		
 				FIELD_NAME[1],		 		
 				FIELD_NAME[2],		 		
 				FIELD_NAME[3],		 		
 				FIELD_NAME[4],		 		
 				FIELD_NAME[5],		 		
 				FIELD_NAME[6],		 		
 				FIELD_NAME[7],		 		
 				FIELD_NAME[8],		 		
 				FIELD_NAME[9],		 		
 				FIELD_NAME[10],
					FIELD_NAME[11],
					FIELD_NAME[12],
					FIELD_NAME[13],
					FIELD_NAME[14],
					FIELD_NAME[15],
 				FIELD_NAME[16],	 		
 				FIELD_NAME[17],	 		
 				FIELD_NAME[18]};
		 		
				String whereClause = FIELD_NAME[0] + "=? ";
				String groupBy = null;	
				String having = null;			
				String orderBy = FIELD_NAME[0] + " ASC";
				String[] whereArgs = new String[] {id};

			 		
 			ItemList = new ArrayList<Object>();

 			SQLiteDatabase connectSQLiteDatabase = getReadableDatabase();
 			try {

 				Cursor cursor = connectSQLiteDatabase.query(TABLE_NAME, columns, whereClause, whereArgs, groupBy,
 					 having, orderBy );
 				try {
 					if (cursor.moveToFirst()) {
 						do {
 							Item record = new Item();
 		 		
 							record.setId(cursor.getInt(0));		 		
							record.setTitle(cursor.getString(1));		 		
							record.setOrientation(cursor.getString(2));		 		
							record.setContent_body(cursor.getString(3));		 		
							record.setPremium_type(cursor.getString(4));		 		
							record.setContent_type(cursor.getString(5));		 		
							record.setCover_image_url(cursor.getString(6));		 		
							record.setTotal_pages(cursor.getInt(7));		 		
							record.setZip_size(cursor.getInt(8));		 		
							record.setZip_size_human(cursor.getString(9));		 		
							record.setCategory_id(cursor.getInt(10));		 		
								record.setArtist_id(cursor.getInt(11));		 		
								record.setCharacter_id(cursor.getInt(12));		 		
								record.setGenre_id(cursor.getInt(13));		 		
							record.setOrder_mode(cursor.getString(14));		 		
							record.setCover_image_url_thumb(cursor.getString(15));
 							
 							record.setHasAudio(cursor.getInt(16));		 		
 							record.setDiamonds(cursor.getInt(17));		 		
 							record.setCreated_at(cursor.getInt(18));		 		

 							ItemList.add(record);

 						} while (cursor.moveToNext());

 					}

 				} catch (Exception ex) {
 					ex.printStackTrace();
 				} finally {
 					cursor.close();

 					connectSQLiteDatabase.close();
 				}

 			} catch (Exception ex) {
 				ex.printStackTrace();
 			}

 		} catch (Exception ex) {
 			ex.printStackTrace();
 		} finally {
 			
 			if (complete != null) {
 				complete.onComplete();
 			}
 			
 		}
 		return ItemList;
		}
 	};


 	/**
 	 * Reports whether the table holds at least one row, by checking the cursor count of an
 	 * unfiltered query.
 	 */
 	public boolean hasData() {

 		SQLiteDatabase db = this.getReadableDatabase();
 		boolean hasData = false;
 		Cursor c = db.query(TABLE_NAME, null, null, null, null,
 				null, null);
 		try {
 			if (c.getCount() > 0) {
 				hasData = true;
 			}
 		} catch (Exception ex) {
 			ex.printStackTrace();
 		} finally {
 			c.close();
 			db.close();
 		}

 		return hasData;
 	}

 	private void doMigration() {

 		SQLiteDatabase db = getWritableDatabase();

 		// has_audio is added only when existsColumnInTable reports it missing.
 		if (!super.existsColumnInTable(TABLE_NAME, "has_audio")) {
 			try {
 				db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN has_audio TEXT");
 			} catch (Exception ex) {

 			}
 		}

 		// Not guarded by a check. SQLite refuses to add a column that already exists, and that
 		// error is ignored here, so the step is a no-op on tables that already have diamonds.
 		try {
 			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN diamonds INTEGER");
 		} catch (Exception ex) {

 		}

 		try {
 			// Same pattern as diamonds: on tables that already have created_at, the error is
 			// ignored.
 			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN created_at INTEGER");
 		} catch (Exception ex) {

 		}

 		// Closes the handle opened for the migration, so later calls open their own.
 		db.close();
 	}

 	
 }
