package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The filter lists of one content type, as mapped by Gson from GET /filters.
 */
public class Filters {

    @Expose
    private List<Category> categories;
    @Expose
    private List<Artist> artists;
    @Expose
    private List<Character> characters;

    public List<Category> getCategories() {
        return categories;
    }

    public List<Artist> getArtists() {
        return artists;
    }

    public List<Character> getCharacters() {
        return characters;
    }
}
