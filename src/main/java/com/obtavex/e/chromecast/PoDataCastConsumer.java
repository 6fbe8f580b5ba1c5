/*
 * Empty-bodied callbacks a cast listener overrides selectively.
 */
package com.obtavex.e.chromecast;

import com.google.android.gms.cast.CastDevice;

/** What the cast manager tells its consumers, on the main thread; each does nothing unless overridden. */
public class PoDataCastConsumer {

    /**
     * The manager always passes 0 here, after the device's session ends.
     */
    public void onApplicationDisconnected(int errorCode) {
    }

    public void onDisconnected() {
    }

    public void onApplicationStatusChanged(String applicationStatus) {
    }

    public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
    }
}
