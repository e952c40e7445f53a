package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;

/**
 * A category as mapped by Gson from GET /filters, and a row of tbl_category.
 */
public class Category {

    @Expose
    private Integer id;
    @Expose
    private String name;
    @Expose
    private Integer position;
    @Expose
    private String icon_url;
    // set by the app, not sent by the server
    @Expose
    private String content_type;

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

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getContent_type() {
        return content_type;
    }

    public void setContent_type(String content_type) {
        this.content_type = content_type;
    }
}
