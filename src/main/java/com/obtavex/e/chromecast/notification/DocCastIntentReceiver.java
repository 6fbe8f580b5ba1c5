/*
 * Handles the broadcasts fired by the cast notification's buttons. The stop action disconnects the
 * shared PoChromeCastManager; if there is no manager, or if disconnecting throws, it instead
 * starts this package's service with the same stop action. Each of the four move actions asks the
 * manager to scroll the cast document by 40 along one axis. Intents with no action, or with any
 * other action, are ignored.
 */
package com.obtavex.e.chromecast.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.obtavex.e.chromecast.PoChromeCastManager;

public class DocCastIntentReceiver extends BroadcastReceiver {
    
    private static final String TAG = LogUtils.makeLogTag(DocCastIntentReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        PoChromeCastManager chromecastManager = PoChromeCastManager.getInstance();
        final String action = intent.getAction();
        if (action == null) { return; }
        
        if ( action.equals("com.obtavex.e.chromecast.action.ACTION_STOP") ) {
            // A failed disconnect is not dropped: it is routed to the stop action that
            // DocCastNotificationService handles, which tries to disconnect again and then stops
            // itself.
            try {
                if(chromecastManager != null) {
                    chromecastManager.disconnect();
                }
                else {
                    startService(context, "com.obtavex.e.chromecast.action.ACTION_STOP");
                }
            }
            catch (Exception e) {
                startService(context, "com.obtavex.e.chromecast.action.ACTION_STOP");
            }
        }
        else if ( action.equals("com.obtavex.e.chromecast.action.ACTION_MOVE_UP") ) {
            // Offsets are (dx, dy) with negative dy meaning up and negative dx meaning left, so up
            // sends (0, -40) and right sends (40, 0).
            chromecastManager.requestDynamicScroll(0, -40 );
        }
        else if ( action.equals("com.obtavex.e.chromecast.action.ACTION_MOVE_LEFT") ) {
            chromecastManager.requestDynamicScroll(-40, 0 );
        }
        else if ( action.equals("com.obtavex.e.chromecast.action.ACTION_MOVE_RIGHT") ) {
            chromecastManager.requestDynamicScroll(40, 0 );
        }
        else if ( action.equals("com.obtavex.e.chromecast.action.ACTION_MOVE_DOWN") ) {
            chromecastManager.requestDynamicScroll(0, 40 );
        }
    }
    
    /**
     * The action alone names no component, so setPackage limits resolution to services inside this
     * app.
     */
    private void startService(Context context, String action) {
        Intent intent = new Intent( action );
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }
}
