/*
 * Holds one advertisement's fields, each marked @Expose for Gson, with a getter and setter per
 * field; the field names match the JSON keys and the table columns, hence the snake_case.
 */
package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;

/**
 * An advertisement as mapped by Gson from GET /advertisements, and a row of tbl_advertisement.
 */
public class Advertisement {

    /**
     * Integer rather than int, so a record without an id stays null instead of reading 0.
     */
    @Expose
    private Integer id;
    @Expose
    private String name;
    @Expose
    private String link;
    @Expose
    private String orientation;
    // unix timestamps in seconds
    @Expose
    private Integer start_at;
    /**
     * Integer like start_at, so a missing key leaves it null; unboxing it into an int would throw
     * NullPointerException.
     */
    @Expose
    private Integer expires_at;
    @Expose
    private String image_url;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public Integer getStart_at() {
        return start_at;
    }

    public void setStart_at(Integer start_at) {
        this.start_at = start_at;
    }

    public Integer getExpires_at() {
        return expires_at;
    }

    public void setExpires_at(Integer expires_at) {
        this.expires_at = expires_at;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }
}
