/*
 * Shows the message passed under "showpopupid" in a dialog, if there is one, then calls
 * Tools.startGuide.
 */
package com.obtavex.c.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;

import com.obtavex.base.Tools;

/**
 * The launcher. Also the fresh root after a logout, which hands it the message to show ("showpopupid").
 */
public class ProOfficeLoginMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String popupMessage = getIntent().getStringExtra("showpopupid");
        // isEmpty covers both a missing extra (null) and an empty string; the null button listener
        // leaves OK only dismissing the dialog.
        if (!TextUtils.isEmpty(popupMessage)) {
            new AlertDialog.Builder(this).setMessage(popupMessage).setPositiveButton(android.R.string.ok, null).show();
        }
        Tools.startGuide(this);
    }
}
