/*
 * Single no-argument callback type that DatabaseManager keeps in a field.
 */
package com.norbebex.comic.app.database.util;

public interface OnComplete {
	void onComplete();
}
