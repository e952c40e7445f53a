package com.norbebex.comic.app.model;

import java.util.List;

/**
 * A Myanmar state or region with its cities, as loaded by PreloadUtil.
 */
public class State {

    private String state;
    private List<String> cities;

    public String getState() {
        return state;
    }

    public List<String> getCities() {
        return cities;
    }

    /**
     * The state name, which the profile screens read from the selected spinner item.
     */
    @Override
    public String toString() {
        return state;
    }
}
