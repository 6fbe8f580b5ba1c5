/*
 * Keeps one app-wide cast session: connect and disconnect change the current device and tell the
 * screens' channels, while the device's callbacks are moved to the main thread before reaching the
 * consumers. Channels registered later are told the current state at once. The last device's name
 * is stored in the "chromecast" preferences so reconnectSessionIfPossible can find it again.
 */
package com.obtavex.e.chromecast;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.obtavex.d.chromecast.PoChromeCastChannel;
import com.obtavex.e.chromecast.notification.DocCastNotificationService;
import com.privenex.CommonContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The cast session: the connected device, the messages to it on the app's namespace, and what its
 * receiver answers, handed to the consumers and the screens' channels on the main thread. The last
 * connected device is remembered so that the session can be reconnected.
 */
public class PoChromeCastManager implements CastDevice.Listener {

    /**
     * Created lazily by the synchronized getInstance, so every caller shares the same session
     * state.
     */
    private static PoChromeCastManager sInstance;

    /**
     * Device callbacks are posted here so consumers run, and mDocCastStatus changes, on the main
     * thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lists let a listener add or remove itself during a notification without
     * ConcurrentModificationException; each loop sees the list as it was when the loop began.
     */
    private final List<PoDataCastConsumer> mConsumers = new CopyOnWriteArrayList<>();
    private final List<PoChromeCastChannel> mChannels = new CopyOnWriteArrayList<>();
    private CastDevice mDevice;
    private int mDocCastStatus;

    public static synchronized PoChromeCastManager getInstance() {
        if (sInstance == null) {
            sInstance = new PoChromeCastManager();
        }
        return sInstance;
    }

    /**
     * The context is not read; this always returns the same singleton.
     */
    public PoChromeCastManager getDataCastManager(Context context) {
        return this;
    }

    private static SharedPreferences preferences() {
        return CommonContext.getApplicationContext().getSharedPreferences("chromecast", Context.MODE_PRIVATE);
    }

    /** Whether a cast device is on the network. */
    public boolean isCastAvailable() {
        return !CastDevice.getDevices().isEmpty();
    }

    public void addChannel(PoChromeCastChannel channel) {
        mChannels.add(channel);
        // A channel added late is brought up to date immediately: availability first, then
        // connection if a device is already connected.
        channel.onCastAvailabilityChanged(isCastAvailable());
        if (isConnected()) {
            channel.onCastDeviceConnected();
        }
    }

    public void removeChannel(PoChromeCastChannel channel) {
        mChannels.remove(channel);
    }

    public void connect(CastDevice device) {
        // mDevice is set before the channels are told, so isConnected is already true inside their
        // callbacks.
        mDevice = device;
        device.connect(this);
        // Only the friendly name is stored; reconnectSessionIfPossible looks the device up again
        // by that name.
        preferences().edit().putString("last_device", device.getFriendlyName()).apply();
        for (PoChromeCastChannel channel : mChannels) {
            channel.onCastDeviceConnected();
        }
    }

    /** Connects again to the last device when it is on the network. */
    public void reconnectSessionIfPossible(Context context, boolean showDialog, int timeoutSeconds) {
        String last = preferences().getString("last_device", null);
        CastDevice device = last == null ? null : CastDevice.find(last);
        // Does nothing while connected, when no name was stored, or when no device with that name
        // is found.
        if (!isConnected() && device != null) {
            connect(device);
        }
    }

    public boolean isConnected() {
        return mDevice != null;
    }

    public String getDeviceName() {
        return mDevice == null ? null : mDevice.getFriendlyName();
    }

    public int getDocCastStatus() {
        return mDocCastStatus;
    }

    public void addDataCastConsumer(PoDataCastConsumer consumer) {
        mConsumers.add(consumer);
    }

    public void removeDataCastConsumer(PoDataCastConsumer consumer) {
        mConsumers.remove(consumer);
    }

    public void disconnect() {
        CastDevice device = mDevice;
        // Cleared before notifying, so consumers and channels see isConnected false; a second call
        // finds null and returns without notifying anyone.
        mDevice = null;
        if (device == null) {
            return;
        }
        for (PoDataCastConsumer consumer : mConsumers) {
            consumer.onDisconnected();
        }
        for (PoChromeCastChannel channel : mChannels) {
            channel.onCastDeviceDisConnected("local", device.getDeviceId());
        }
    }

    /** Sends a message to the connected device on the app's namespace. */
    public void sendMessage(String message) {
        if (mDevice != null) {
            mDevice.sendMessage(DocCastNotificationService.CAST_NAMESPACE, message, this);
        }
    }

    public void requestDynamicScroll(int x, int y) {
        // Example: x 10, y 20 sends "scroll:10,20"; when no device is connected sendMessage drops
        // it.
        sendMessage("scroll:" + x + "," + y);
    }

    @Override
    public void onMessage(CastDevice device, String namespace, String message) {
        mHandler.post(() -> {
            for (PoDataCastConsumer consumer : mConsumers) {
                consumer.onMessageReceived(device, namespace, message);
            }
        });
    }

    @Override
    public void onStatus(CastDevice device, int status) {
        mHandler.post(() -> {
            // Stays 0 until the first status arrives.
            mDocCastStatus = status;
            for (PoDataCastConsumer consumer : mConsumers) {
                consumer.onApplicationStatusChanged(String.valueOf(status));
            }
        });
    }

    @Override
    public void onApplicationEnded(CastDevice device) {
        mHandler.post(() -> {
            // Ignores the end of a session other than the current one, such as a device already
            // replaced by connect.
            if (device != mDevice) {
                return;
            }
            for (PoDataCastConsumer consumer : mConsumers) {
                consumer.onApplicationDisconnected(0);
            }
            // Consumers get onApplicationDisconnected(0) first, then onDisconnected from
            // disconnect.
            disconnect();
        });
    }
}
