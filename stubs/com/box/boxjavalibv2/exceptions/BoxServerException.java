package com.box.boxjavalibv2.exceptions;

/** Stand-in for the Box SDK's exception of this name (the SDK is not served here). */
public class BoxServerException extends Exception {

    public BoxServerException(String message) {
        super(message);
    }
}
