/*
 * Checked exception for web storage failures, offering the four standard constructors of Exception
 * for message and cause.
 */
package com.obtavex.g.webstorage;

/**
 * ClassName  : WebStorageException
 * FileName   : WebStorageException.java
 */
public final class WebStorageException extends Exception {

    private static final long serialVersionUID = 1935450415319167758L;

    public WebStorageException() {
        super();
    }

    public WebStorageException(Throwable throwable) {
        super(throwable);
    }

    public WebStorageException(String detailMessage) {
        super(detailMessage);
    }

    public WebStorageException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
