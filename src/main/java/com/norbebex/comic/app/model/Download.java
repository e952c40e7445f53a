/*
 * Serializable record of one downloadable item and its progress. It holds the item's ID, title,
 * cover, body, content type and order mode, and keeps status, job ID, percent and pause as plain
 * numbers. It is filled either by the long constructor or by the no-argument constructor followed
 * by setters, the way Item.getDownload builds it. Beyond field access, its only logic is a
 * fallback title and an int-to-boolean audio flag.
 */
package com.norbebex.comic.app.model;

import java.io.Serializable;

public class Download implements Serializable {

    /**
     * Fixed stream version; streams written under another value fail to deserialize into this
     * class.
     */
    private static final long serialVersionUID = 1L;

    private int ItemID;

    private String ContentType;

    private String OrderMode;

    private String ItemTitle;
    private String ItemCover;

    private String ItemBody;


    private int ID;

    private int Status;

    private long JobID;

    private int DownloadPercent;

    /**
     * Stored as an int, not a boolean; this class gives its values no meaning.
     */
    private int Pause;

    private boolean isSelected;

    private boolean hasAudio;

    private int diamonds;

    /**
     * Leaves every field at its Java default (0, null or false) until setters run.
     */
    public Download() {
    }

    // the sixth argument is accepted but not stored
    public Download(int iD, int itemID, String itemTitle, String itemCover, String contentType, int ignored, String orderMode, int status, long jobID, int downloadPercent, int pause) {
        // ItemBody, isSelected, hasAudio and diamonds are not set here, so they keep their
        // defaults.
        this.ID = iD;
        this.ItemID = itemID;
        this.ItemTitle = itemTitle;
        this.ItemCover = itemCover;
        this.ContentType = contentType;
        this.OrderMode = orderMode;
        this.JobID = jobID;
        this.DownloadPercent = downloadPercent;
        this.Pause = pause;
        this.Status = status;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public int getItemID() {
        return ItemID;
    }

    public void setItemID(int itemID) {
        this.ItemID = itemID;
    }

    public String getContentType() {
        return ContentType;
    }

    public void setContentType(String ContentType) {
        this.ContentType = ContentType;
    }

    public String getOrderMode() {
        return OrderMode;
    }

    public void setOrderMode(String OrderMode) {
        this.OrderMode = OrderMode;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        this.Status = status;
    }

    public long getJobID() {
        return JobID;
    }

    public void setJobID(long jobID) {
        this.JobID = jobID;
    }

    public int getDownloadPercent() {
        return DownloadPercent;
    }

    public void setDownloadPercent(int downloadPercent) {
        this.DownloadPercent = downloadPercent;
    }

    public int getPause() {
        return Pause;
    }

    public void setPause(int pause) {
        this.Pause = pause;
    }

    public String getItemTitle() {
        // Falls back to the numeric ID as text, e.g. ItemID 42 with a null title gives "42"; an
        // empty title is returned unchanged.
        if (ItemTitle == null)
            return Integer.toString(ItemID);
        return ItemTitle;
    }

    public void setItemTitle(String itemTitle) {
        ItemTitle = itemTitle;
    }

    public String getItemCover() {
        return ItemCover;
    }

    public void setItemCover(String itemCover) {
        ItemCover = itemCover;
    }

    public String getItemBody() {
        return ItemBody;
    }

    public void setItemBody(String itemBody) {
        ItemBody = itemBody;
    }

    public boolean isSelected() {
        return isSelected;
    }


    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean hasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean h) {
        this.hasAudio = h;
    }

    public void setHasAudio(int hasAudioInt) {
        // Any positive value gives true, while 0 and negatives give false, e.g. 1 gives true and
        // -1 gives false.
        this.hasAudio = hasAudioInt > 0;
    }

    public int getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }

    @Override
    public String toString() {
        // Prints the raw ItemTitle, so a missing title shows as null here rather than the ID
        // fallback.
        return "Download{" +
                "ItemID=" + ItemID +
                ", ContentType='" + ContentType + '\'' +
                ", OrderMode='" + OrderMode + '\'' +
                ", ItemTitle='" + ItemTitle + '\'' +
                ", ItemCover='" + ItemCover + '\'' +
                ", ItemBody='" + ItemBody + '\'' +
                ", ID=" + ID +
                ", Status=" + Status +
                ", JobID=" + JobID +
                ", DownloadPercent=" + DownloadPercent +
                ", Pause=" + Pause +
                ", isSelected=" + isSelected +
                ", hasAudio=" + hasAudio +
                ", diamonds=" + diamonds +
                '}';
    }
}
