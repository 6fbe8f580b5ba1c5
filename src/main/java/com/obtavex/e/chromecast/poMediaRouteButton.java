/*
 * A button whose click toggles the shared cast session.
 */
package com.obtavex.e.chromecast;

import android.content.Context;
import android.widget.Button;

import com.google.android.gms.cast.CastDevice;
import com.privenex.office.link.R;

/**
 * The media-route button: it connects to the cast device on the network (the first one found),
 * or disconnects while connected.
 */
public class poMediaRouteButton extends Button {

    public poMediaRouteButton(Context context) {
        super(context);
        setText(R.string.string_chrome_cast);
        // The listener looks up the manager on every click, so it acts on the session state at
        // that moment.
        setOnClickListener(v -> {
            PoChromeCastManager manager = PoChromeCastManager.getInstance().getDataCastManager(context);
            if (manager.isConnected()) {
                manager.disconnect();
            } else if (manager.isCastAvailable()) {
                // isCastAvailable has just confirmed the device list is not empty, so index 0
                // exists; with no device a click does nothing.
                manager.connect(CastDevice.getDevices().get(0));
            }
        });
    }
}
