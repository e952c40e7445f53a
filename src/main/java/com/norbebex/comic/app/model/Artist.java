/*
 * Holds one artist's fields as named in the JSON, each marked @Expose for Gson, with a getter and
 * setter for each.
 */
package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;

/**
 * An artist as mapped by Gson from GET /filters, and a row of tbl_artist.
 */
public class Artist {

    @Expose
    private Integer id;
    @Expose
    private String name;
    @Expose
    private String mm_name;
    /**
     * The counts are Integer, so an absent count stays null; unboxing it into an int would throw
     * NullPointerException.
     */
    @Expose
    private Integer items_count;
    @Expose
    private Integer characters_count;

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

    public String getMm_name() {
        return mm_name;
    }

    public void setMm_name(String mm_name) {
        this.mm_name = mm_name;
    }

    public Integer getItems_count() {
        return items_count;
    }

    public void setItems_count(Integer items_count) {
        this.items_count = items_count;
    }

    public Integer getCharacters_count() {
        return characters_count;
    }

    public void setCharacters_count(Integer characters_count) {
        this.characters_count = characters_count;
    }
}
