/*
 * Select strategy behind the three DatabaseManager.select overloads, each returning records as a
 * list of Objects.
 */
package com.norbebex.comic.app.database.util;

import java.util.List;

public interface OnSelect {
	List<Object> selectRecord();
	List<Object> selectRecord(Object record,String whereClause,String[] whereArgs);
	List<Object> selectRecord(String whereClause);
}
