// Stand-in for the Facebook Account Kit SDK: why a login failed.
package com.facebook.accountkit;

public class AccountKitError {
    public enum Type {
        INVALID_PARAMETER("Please enter a phone number");

        private final String message;

        Type(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    private final Type type;

    public AccountKitError(Type type) {
        this.type = type;
    }

    public Type getErrorType() {
        return type;
    }
}
