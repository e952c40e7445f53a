package com.norbebex.comic.app.model;

import com.google.gson.annotations.Expose;

/**
 * Error body {"error": "..."} of a call the server refused for the request it was given.
 */
public class ErrorAuthenticated {

    @Expose
    private String error;

    public String getError() {
        return error;
    }
}
