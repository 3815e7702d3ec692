package com.facebook;

/**
 * Stand-in for the Facebook SDK: why a graph request got no answer.
 */
public class FacebookRequestError {
    private final String message;

    public FacebookRequestError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String toString() {
        return message;
    }
}
