/*
 * Opens or creates one private SQLite database file in the app's database directory, lets a
 * subclass build its tables during construction, then closes that connection. Save, update, select
 * and delete are forwarded to strategy objects that a subclass registers through the setOn
 * methods, so each strategy must be set before its public call. Both get methods open a fresh
 * handle on the same file, store it in the shared field and leave closing it to the caller.
 */
package com.norbebex.comic.app.database.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.List;

public abstract class DatabaseManager {
	protected SQLiteDatabase connectSQLiteDatabase = null;
	private OnSelect select;
	protected OnDelete delete;
	protected OnUpdate update;
	protected OnSave save;
	protected OnComplete complete;
	private Context mContext;
	private final String DATABASE_NAME = "putet_db";
	/**
	 * Replaced in the constructor by the context's database directory, so this only holds the
	 * full directory after construction.
	 */
	private String DATABASE_FILE_PATH = "/data/data/";

	public DatabaseManager(Context context) {
		mContext = context;

		try {
			// The directory is the parent of the path the context reports for this name, so every
			// later open rebuilds the same full file path.
			this.DATABASE_FILE_PATH = this.mContext.getDatabasePath(DATABASE_NAME).getParent();
			connectSQLiteDatabase = this.mContext.openOrCreateDatabase(DATABASE_FILE_PATH + File.separator + DATABASE_NAME,
							Context.MODE_PRIVATE, null);
		} catch (Exception e) {
		} finally {
			// createTables runs while the handle opened above sits in connectSQLiteDatabase, and
			// that handle is closed as soon as it returns.
			createTables();
			connectSQLiteDatabase.close();
		}
	}

	protected SQLiteDatabase getReadableDatabase() {
		connectSQLiteDatabase = mContext.openOrCreateDatabase(DATABASE_FILE_PATH + File.separator
						+ DATABASE_NAME, Context.MODE_PRIVATE,
				null);
		return connectSQLiteDatabase;
	}

	protected SQLiteDatabase getWritableDatabase() {
		connectSQLiteDatabase = mContext.openOrCreateDatabase(DATABASE_FILE_PATH + File.separator
						+ DATABASE_NAME, Context.MODE_PRIVATE,
				null);
		return connectSQLiteDatabase;
	}

	protected abstract void createTables();

	public void save(Object record) {
		this.save.saveRecord(record);
	}

	public void save(List<Object> records) {
		this.save.saveRecord(records);
	}

	protected void setOnSave(OnSave save) {
		this.save = save;
	}

	public void update(Object record) {
		this.update.updateRecord(record);
	}

	public void setOnUpdate(OnUpdate update) {
		this.update = update;
	}

	public List<Object> select() {
		return this.select.selectRecord();
	}

	public List<Object> select(String whereClause) {
		return this.select.selectRecord(whereClause);
	}

	public List<Object> select(Object record, String whereClause,
			String[] whereArgs) {
		return this.select.selectRecord(record, whereClause, whereArgs);
	}

	protected void setOnSelect(OnSelect select) {
		this.select = select;
	}

	public void delete() {
		this.delete.deleteRecord();
	}

	public void delete(String whereClause) {
		this.delete.deleteRecord(whereClause);
	}

	protected void setOnDelete(OnDelete delete) {
		this.delete = delete;
	}

	protected boolean existsColumnInTable(String tableName, String column) {
		boolean result = false;
		SQLiteDatabase db = null;
		db = getReadableDatabase();
		Cursor cursor = null;
		try {
			// LIMIT 0 fetches no rows, but the cursor still lists the table's columns. For a table
			// with columns id and name, "name" gives index 1 and true, while "age" gives -1 and
			// false; a failing query leaves false.
			cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0",
					null);
			result = cursor.getColumnIndex(column) != -1;
		} catch (Exception e) {
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return result;
	}
}
