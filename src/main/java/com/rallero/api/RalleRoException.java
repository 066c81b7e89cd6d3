/*
 * Unchecked exception for the SDK API, with or without a message.
 */
package com.rallero.api;

public class RalleRoException extends RuntimeException {
    public RalleRoException() {
    }

    public RalleRoException(String msg) {
        super(msg);
    }
}
