package com.box.boxjavalibv2.exceptions;

/** Stand-in for the Box SDK's exception of this name (the SDK is not served here). */
public class AuthFatalFailureException extends Exception {

    public AuthFatalFailureException(String message) {
        super(message);
    }
}
