/*
 * Mutable pair of a code string and a name string, set by the constructor and changed only through
 * the setters.
 */
package com.norbebex.comic.app.model;

public class Countries {
    private String Code;
    private String Name;

    public Countries(String code, String name) {
        this.Code = code;
        this.Name = name;
    }

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        this.Code = code;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }
}
