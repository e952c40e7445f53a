// Stand-in for the Facebook Account Kit SDK: the access token of a phone login.
package com.facebook.accountkit;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
