package com.google.sample.castcompanionlibrary.cast.exceptions;

/** Stand-in for the cast companion library's exception of this name (the library is not served here). */
public class TransientNetworkDisconnectionException extends Exception {
}
