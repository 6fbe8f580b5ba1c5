/*
 * Base activity whose helpers send screen, click and payment events to AnalyticsService.
 */
package com.privenex.common.base;

import android.support.v7.app.AppCompatActivity;

import com.privenex.analytics.AnalyticsService;

/** Base of the app's AppCompat screens: sends their analytics events. */
public class ActPoAppCompatBase extends AppCompatActivity {

    protected void updateActCreateLog(String screen, String entry) {
        AnalyticsService.logEvent("Screen", screen, entry);
    }

    protected void recordClickEvent(String action) {
        // The screen is named by the concrete subclass's simple name, so each screen reports under
        // its own name.
        AnalyticsService.logEvent("Click", getClass().getSimpleName(), action);
    }

    protected void recordPaymentEvent(String action) {
        AnalyticsService.logEvent("Payment", getClass().getSimpleName(), action);
    }
}
