/*
 * An AlertDialog subclass that only passes its context on to the parent constructor.
 */
package com.privenex.office.uxcontrol.customwidget;

import android.app.AlertDialog;
import android.content.Context;

/** The app's dialog: a title over the view that it is given. */
public class StyleableDialog extends AlertDialog {

    public StyleableDialog(Context context) {
        super(context);
    }
}
