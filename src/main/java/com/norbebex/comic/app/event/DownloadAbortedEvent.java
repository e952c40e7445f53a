/*
 * Carries a Download together with an error message string, both set at construction and exposed
 * only through getters.
 */
package com.norbebex.comic.app.event;

import com.norbebex.comic.app.model.Download;

public class DownloadAbortedEvent {

	private Download download;
	private String Error;

	public DownloadAbortedEvent(Download download, String error) {
		this.download = download;
		this.Error = error;
	}

	public Download getDownload() {
		return this.download;
	}

	public String getError() {
		return this.Error;
	}
}
