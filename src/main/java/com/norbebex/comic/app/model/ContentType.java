/*
 * Mutable holder for a numeric ID, a Name, an MMName and an int Icon value, all set by the
 * constructor and reached through plain getters and setters.
 */
package com.norbebex.comic.app.model;

public class ContentType {
    private int ID;
    private String Name;
    private String MMName;
    private int Icon;

    /**
     * Stores the arguments as given, with no null or range checks.
     */
    public ContentType(int ID, String name, String mmName, int icon) {

        this.ID = ID;
        this.Name = name;
        this.MMName = mmName;
        this.Icon = icon;
    }

    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getMMName() {
        return MMName;
    }

    public void setMMName(String mmName) {
        this.MMName = mmName;
    }

    public int getIcon() {
        return Icon;
    }

    public void setIcon(int icon) {
        this.Icon = icon;
    }


}
