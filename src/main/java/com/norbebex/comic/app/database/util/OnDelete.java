/*
 * Delete strategy behind DatabaseManager.delete, with or without a where clause.
 */
package com.norbebex.comic.app.database.util;

public interface OnDelete {
	void deleteRecord();
	void deleteRecord(String whereClause);
}
