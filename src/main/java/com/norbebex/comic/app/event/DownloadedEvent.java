/*
 * Wraps one Download set at construction and read back through getDownload.
 */
package com.norbebex.comic.app.event;

import com.norbebex.comic.app.model.Download;

public class DownloadedEvent {
	private Download theDownload;

	public DownloadedEvent(Download theDownload) {
		this.theDownload = theDownload;
	}

	public Download getDownload() {
		return this.theDownload;
	}
}
