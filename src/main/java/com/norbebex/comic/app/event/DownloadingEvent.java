/*
 * Reports progress for one item as an item id plus a downloaded percentage, both set once and
 * exposed read-only.
 */
package com.norbebex.comic.app.event;

public class DownloadingEvent {
	private int ItemId;
	private int DownloadedPercent;

	public DownloadingEvent(int ItemId, int DownloadedPercent) {
		this.ItemId = ItemId;
		this.DownloadedPercent = DownloadedPercent;
	}

	public int getItemID() {
		return this.ItemId;
	}

	public int getDownloadedPercent() {
		return this.DownloadedPercent;
	}
}
