/*
 * Update strategy to which DatabaseManager.update hands a single record.
 */
package com.norbebex.comic.app.database.util;

public interface OnUpdate {
	void updateRecord(Object record);
}
