/*
 * Save strategy behind DatabaseManager.save, for one record or a list.
 */
package com.norbebex.comic.app.database.util;

import java.util.List;

public interface OnSave {
	void saveRecord(Object record);
	void saveRecord(List<Object> record);
}
