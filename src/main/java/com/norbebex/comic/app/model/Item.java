/*
 * Gson model for one content item, mapped from JSON keys that match its field names. The only
 * exception is has_audio, which is read from "does_audio_exist". Every mapped field carries
 * @Expose. theDownload does not, so a Gson instance built to honour only exposed fields skips it.
 * Apart from getters and setters, the class formats the creation time as a date string, checks the
 * free tier, and builds a Download from its own fields. getDownload builds that Download once, on
 * its first call, and then keeps it.
 */
package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.Date;

public class Item {

    /**
     * Cache filled on the first getDownload call; later setter calls on this Item are not copied
     * into it.
     */
    private Download theDownload;

    @Expose
    private Integer id;


    @Expose
    private String title;
    @Expose
    private String orientation;
    @Expose
    private String content_body;
    @Expose
    private String premium_type;
    @Expose
    private String content_type;
    @Expose
    private String cover_image_url;
    @Expose
    private String cover_image_url_thumb;
    @Expose
    private Integer total_pages;
    @Expose
    private Integer zip_size;
    @Expose
    private String zip_size_human;
    // unix timestamp in seconds
    @Expose
    private Integer created_at;
    /**
     * Same Integer shape as created_at; nothing here reads it apart from the getter and toString.
     */
    @Expose
    private Integer updated_at;
    @Expose
    private Integer category_id;
    @Expose
    private Integer artist_id;
    @Expose
    private Integer character_id;
    @Expose
    private Integer genre_id;

    @Expose
    private String order_mode;

    /**
     * Primitive boolean, so a JSON object without the key leaves it false.
     */
    @SerializedName("does_audio_exist")
    @Expose
    private boolean has_audio;

    /**
     * The initializer runs through the implicit no-argument constructor, so a JSON object without
     * "diamonds" keeps 0.
     */
    @Expose
    private Integer diamonds = 0;

    /**
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * @param id The id
     */
    public void setId(Integer id) {
        this.id = id;
    }


    /**
     * @return The title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title The title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return The orientation
     */
    public String getOrientation() {
        return orientation;
    }

    /**
     * @param orientation The orientation
     */
    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }


    /**
     * @return The content body
     */
    public String getContent_body() {
        return content_body;
    }

    /**
     * @param s The content body
     */
    public void setContent_body(String s) {
        this.content_body = s;
    }

    /**
     * @return The premium_type
     */
    public String getPremium_type() {
        return premium_type;
    }

    /**
     * @param premium_type The premium_type
     */
    public void setPremium_type(String premium_type) {
        this.premium_type = premium_type;
    }

    /**
     * Exact, case-sensitive match, so "Free" gives false; premium_type must be non-null, since
     * equals is called on it.
     */
    public boolean isFree() {
        return premium_type.equals("free");
    }

    /**
     * @return The content type
     */
    public String getContent_type() {
        return content_type;
    }

    /**
     * @param s The content type
     */
    public void setContent_type(String s) {
        this.content_type = s;
    }

    /**
     * @return The cover_image_url
     */
    public String getCover_image_url() {
        return cover_image_url;
    }

    /**
     * @param cover_image_url The cover_image_url
     */
    public void setCover_image_url(String cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    /**
     * @return The cover_image_url_thumb
     */
    public String getCover_image_url_thumb() {
        return cover_image_url_thumb;
    }

    /**
     * @param cover_image_url_thumb The cover_image_url_thumb
     */
    public void setCover_image_url_thumb(String cover_image_url_thumb) {
        this.cover_image_url_thumb = cover_image_url_thumb;
    }

    /**
     * @return The total_pages
     */
    public Integer getTotal_pages() {
        return total_pages;
    }

    /**
     * @param total_pages The total_pages
     */
    public void setTotal_pages(Integer total_pages) {
        this.total_pages = total_pages;
    }

    /**
     * @return The zip_size
     */
    public Integer getZip_size() {
        return zip_size;
    }

    /**
     * @param zip_size The zip_size
     */
    public void setZip_size(Integer zip_size) {
        this.zip_size = zip_size;
    }

    /**
     * @return The zip_size_human
     */
    public String getZip_size_human() {
        return zip_size_human;
    }

    /**
     * @param zip_size_human The zip_size_human
     */
    public void setZip_size_human(String zip_size_human) {
        this.zip_size_human = zip_size_human;
    }

    public Integer getCreated_at() {
        return created_at;
    }

    public void setCreated_at(Integer created_at) {
        this.created_at = created_at;
    }

    public String getDisplayDate() {
        // A null timestamp gives an empty string rather than a date.
        if (created_at != null) {
            // Uses the default locale and default date style, so the output differs between
            // devices.
            java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance();
            // The cast applies to created_at before the multiply, so the product is computed in
            // long. For example, 3,000,000 s becomes 3,000,000,000 ms, which would overflow an
            // int.
            return dateFormat.format(new Date((long) created_at * 1000));
        }
        return "";
    }

    public Integer getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(Integer updated_at) {
        this.updated_at = updated_at;
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public void setCategory_id(Integer category_id) {
        this.category_id = category_id;
    }

    public Integer getArtist_id() {
        return artist_id;
    }

    public void setArtist_id(Integer artist_id) {
        this.artist_id = artist_id;
    }

    public Integer getCharacter_id() {
        return character_id;
    }

    public void setCharacter_id(Integer character_id) {
        this.character_id = character_id;
    }

    public Integer getGenre_id() {
        return genre_id;
    }

    public void setGenre_id(Integer genre_id) {
        this.genre_id = genre_id;
    }

    public String getOrder_mode() {
        return order_mode;
    }

    public void setOrder_mode(String order_mode) {
        this.order_mode = order_mode;
    }

    public boolean hasAudio() {
        return has_audio;
    }

    public void setHasAudio(boolean h) {
        has_audio = h;
    }

    public void setHasAudio(int hasAudioInt) {
        // Any positive value gives true, while 0 and negatives give false.
        has_audio = hasAudioInt > 0;
    }

    public Integer getDiamonds() {
        return diamonds;
    }

    public void setDiamonds(Integer diamonds) {
        this.diamonds = diamonds;
    }

    public Download getDownload() {
        // Builds the Download only on the first call and returns the same instance afterwards, so
        // callers share its progress fields.
        if (theDownload == null) {
            theDownload = new Download();
            // id is unboxed into Download's int field, so it must be set before the first call.
            theDownload.setItemID(id);

            theDownload.setItemTitle(title);
            // The thumbnail URL, not cover_image_url, becomes the Download's cover.
            theDownload.setItemCover(cover_image_url_thumb);
            theDownload.setItemBody(content_body);

            theDownload.setContentType(content_type);
            theDownload.setOrderMode(order_mode);
            // ID, Status, JobID, DownloadPercent and Pause are not copied and stay at 0 until set
            // on the returned object.
            theDownload.setHasAudio(has_audio);
            // Unboxed into Download's int field; data without diamonds leaves the field at 0.
            theDownload.setDiamonds(diamonds);
        }

        return theDownload;
    }

    @Override
    public String toString() {
        // Includes theDownload, which prints as null until getDownload has been called.
        return "Item{" +
                "theDownload=" + theDownload +
                ", id=" + id +
                ", title='" + title + '\'' +
                ", orientation='" + orientation + '\'' +
                ", content_body='" + content_body + '\'' +
                ", premium_type='" + premium_type + '\'' +
                ", content_type='" + content_type + '\'' +
                ", cover_image_url='" + cover_image_url + '\'' +
                ", cover_image_url_thumb='" + cover_image_url_thumb + '\'' +
                ", total_pages=" + total_pages +
                ", zip_size=" + zip_size +
                ", zip_size_human='" + zip_size_human + '\'' +
                ", created_at=" + created_at +
                ", updated_at=" + updated_at +
                ", category_id=" + category_id +
                ", artist_id=" + artist_id +
                ", character_id=" + character_id +
                ", genre_id=" + genre_id +
                ", order_mode='" + order_mode +
                ", has_audio='" + has_audio + '\'' +
                ", diamonds=" + diamonds +
                '}';
    }
}
