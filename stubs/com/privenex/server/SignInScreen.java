/*
 * Fills an activity with an allow and a cancel button in a horizontal row, each firing its given
 * listener.
 */
package com.privenex.server;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/** The stand-in sign-in screens' content: an allow button, then a cancel button. */
public class SignInScreen {

    public static void show(Activity activity, View.OnClickListener allow, View.OnClickListener cancel) {
        LinearLayout buttons = new LinearLayout(activity);
        Button allowButton = new Button(activity);
        allowButton.setText(android.R.string.ok);
        allowButton.setOnClickListener(allow);
        Button cancelButton = new Button(activity);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(cancel);
        buttons.addView(allowButton);
        buttons.addView(cancelButton);
        activity.setContentView(buttons);
    }
}
