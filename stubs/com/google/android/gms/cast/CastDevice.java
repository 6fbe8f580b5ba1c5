package com.google.android.gms.cast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a cast device on the network and its receiver (a device, not rebuilt). A device is
 * found and connected to by name. It takes the app's messages: "load:<file name>" shows that
 * document, and the receiver answers "iframesetting_newlyloaded_<file name>" on the same namespace,
 * then reports status 1000 (showing a document); "close" reports status 100 (idle). Every message
 * it takes is kept in received. Its receiver application can end, which its sender hears.
 */
public class CastDevice {

    /** What a connected sender hears from the receiver. */
    public interface Listener {
        void onMessage(CastDevice device, String namespace, String message);
        void onStatus(CastDevice device, int status);
        void onApplicationEnded(CastDevice device);
    }

    private static final List<CastDevice> sDevices = Collections.synchronizedList(new ArrayList<>());

    private final String mName;
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    public volatile String shownDocument;
    private volatile Listener mSender;

    private CastDevice(String name) {
        mName = name;
    }

    /** A device of this name comes on the network. */
    public static CastDevice publish(String name) {
        CastDevice device = new CastDevice(name);
        sDevices.add(device);
        return device;
    }

    /** The device leaves the network. */
    public static void unpublish(CastDevice device) {
        sDevices.remove(device);
    }

    public static List<CastDevice> getDevices() {
        return new ArrayList<>(sDevices);
    }

    public static CastDevice find(String name) {
        for (CastDevice device : getDevices()) {
            if (device.mName.equals(name)) {
                return device;
            }
        }
        return null;
    }

    /** The receiver application on the device ends (another sender took the device, say). */
    public void endApplication() {
        shownDocument = null;
        if (mSender != null) {
            mSender.onApplicationEnded(this);
        }
    }

    public String getFriendlyName() {
        return mName;
    }

    /**
     * Made from the name's hash code, so devices sharing a name share an id; a real CastDevice
     * reports the id its device announces.
     */
    public String getDeviceId() {
        return "cast-" + Integer.toHexString(mName.hashCode());
    }

    /** A sender connects; it hears the end of the receiver application. */
    public void connect(Listener sender) {
        mSender = sender;
    }

    /** Sends a message on namespace; the receiver's answers go to listener. */
    public void sendMessage(String namespace, String message, Listener listener) {
        received.add(message);
        if (message.startsWith("load:")) {
            shownDocument = message.substring(5);
            listener.onMessage(this, namespace, "iframesetting_newlyloaded_" + shownDocument);
            listener.onStatus(this, 1000);
        } else if (message.equals("close")) {
            shownDocument = null;
            listener.onStatus(this, 100);
        }
    }
}
