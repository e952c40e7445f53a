package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;

/**
 * A comic character as mapped by Gson from GET /filters, and a row of tbl_character. Callers
 * import it by name, since it shadows java.lang.Character.
 */
public class Character {

    @Expose
    private Integer id;
    @Expose
    private String name;
    @Expose
    private String mm_name;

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
}
