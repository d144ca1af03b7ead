// Stand-in for Facebook login's failure, so the app runs without that sign-in service.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
