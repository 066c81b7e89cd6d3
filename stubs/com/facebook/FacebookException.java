// Stand-in for the Facebook login SDK: a failed login (stubs/, see README).
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
