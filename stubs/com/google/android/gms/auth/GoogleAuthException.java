package com.google.android.gms.auth;

/** Stand-in for Google's sign-in failure (the sign-in service is not reachable here). */
public class GoogleAuthException extends Exception {

    public GoogleAuthException(String message) {
        super(message);
    }
}
