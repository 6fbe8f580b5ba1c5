/*
 * Callback that takes a deep link's URL, its query parameters and a context.
 */
package io.airbridge.routing;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the AirBridge SDK's deep-link callback (an ad-tracking service, not served here).
 */
public interface DeepLinkHandler {
    void onLink(String url, Bundle params, Context context);
}
