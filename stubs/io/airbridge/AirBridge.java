package io.airbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import io.airbridge.routing.DeepLinkHandler;

/**
 * Stand-in for the AirBridge attribution SDK (an ad-tracking service, not served here). After
 * init it watches the app's activities: one started with a data URI is a link that opened the
 * app, handed to the link handler as the URL without its query and the query parameters as a
 * Bundle. One handler is kept; adding another replaces it.
 */
public class AirBridge {

    private static boolean sDebugMode;
    private static DeepLinkHandler sLinkHandler;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void init(Context context, String appId, String appToken) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Uri link = activity.getIntent().getData();
                if (link != null && sLinkHandler != null && savedInstanceState == null) {
                    Bundle params = new Bundle();
                    for (String name : link.getQueryParameterNames()) {
                        params.putString(name, link.getQueryParameter(name));
                    }
                    sLinkHandler.onLink(link.buildUpon().clearQuery().fragment(null).build().toString(), params, activity);
                }
            }

            @Override public void onActivityStarted(Activity activity) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivityStopped(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    public static void addSimpleLinkHandler(DeepLinkHandler handler) {
        sLinkHandler = handler;
    }
}
