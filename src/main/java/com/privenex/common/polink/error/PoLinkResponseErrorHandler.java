/*
 * Lazily created process-wide handler that shows a short toast with the failing request's error
 * code.
 */
package com.privenex.common.polink.error;

import android.app.Activity;
import android.widget.Toast;

import com.privenex.office.link.R;

/** Tells the user that a request to the server failed. */
public class PoLinkResponseErrorHandler {

    private static PoLinkResponseErrorHandler sInstance;

    public static synchronized PoLinkResponseErrorHandler getInstance() {
        if (sInstance == null) {
            sInstance = new PoLinkResponseErrorHandler();
        }
        return sInstance;
    }

    public void handleHttpError(Activity activity, int errorCode) {
        // The code is formatted into the error string resource.
        Toast.makeText(activity, activity.getString(R.string.string_error_http, errorCode), Toast.LENGTH_SHORT).show();
    }
}
