package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;

/**
 * Error body {"error": "..."} of a failed API call.
 */
public class Errors {

    @Expose
    private String error;

    public String getError() {
        return error;
    }
}
