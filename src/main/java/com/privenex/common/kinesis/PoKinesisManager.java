/*
 * Lazily created process-wide instance whose changeMode does nothing, so callers may switch it
 * freely.
 */
package com.privenex.common.kinesis;

/** The switch of the app's usage logs (on while a user is signed in); no usage log is sent here, so it keeps no mode. */
public class PoKinesisManager {

    private static PoKinesisManager sInstance;

    public static synchronized PoKinesisManager getInstance() {
        if (sInstance == null) {
            sInstance = new PoKinesisManager();
        }
        return sInstance;
    }

    public void changeMode(boolean isSending) {
    }
}
