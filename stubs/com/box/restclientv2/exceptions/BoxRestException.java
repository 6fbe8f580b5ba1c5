package com.box.restclientv2.exceptions;

/** Stand-in for the Box SDK's exception of this name (the SDK is not served here). */
public class BoxRestException extends Exception {

    public BoxRestException(String message) {
        super(message);
    }
}
