package com.privenex.common.kinesis;

/** Whether the app's usage logs are being sent (on while a user is signed in). */
public class PoKinesisManager {

    private static PoKinesisManager sInstance;

    private boolean mIsSending = true;

    public static synchronized PoKinesisManager getInstance() {
        if (sInstance == null) {
            sInstance = new PoKinesisManager();
        }
        return sInstance;
    }

    public void changeMode(boolean isSending) {
        mIsSending = isSending;
    }
}
