/*
 * init registers lifecycle callbacks, and each newly created activity (not a recreated one) whose
 * intent data opens it as a deep link is passed to the handler stored by addSimpleLinkHandler.
 */
package io.airbridge;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import io.airbridge.routing.DeepLinkHandler;

/**
 * Stand-in for the AirBridge attribution SDK (an ad-tracking service, not served here). After
 * init it watches the app's activities: one started by a link that its own browsable intent
 * filter takes (a deep link; a document's file is none) is handed to the link handler as the URL
 * without its query and the query parameters as a Bundle. One handler is kept; adding another
 * replaces it.
 */
public class AirBridge {

    private static boolean sDebugMode;
    private static DeepLinkHandler sLinkHandler;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    /**
     * appId and appToken are ignored here, and nothing is reported to any service, unlike the real
     * SDK.
     */
    public static void init(Context context, String appId, String appToken) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Uri link = activity.getIntent().getData();
                if (link != null && sLinkHandler != null && savedInstanceState == null && opensAsDeepLink(activity)) {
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

    /** Whether the activity's intent, as a browser's, resolves by the manifest's filters to this activity. */
    private static boolean opensAsDeepLink(Activity activity) {
        Intent intent = new Intent(activity.getIntent()).setComponent(null).setPackage(activity.getPackageName())
                .addCategory(Intent.CATEGORY_BROWSABLE);
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(intent, 0)) {
            if (info.activityInfo.name.equals(activity.getComponentName().getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void addSimpleLinkHandler(DeepLinkHandler handler) {
        sLinkHandler = handler;
    }
}
