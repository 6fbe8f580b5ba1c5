/*
 * Wraps the clipboard and input-method services: it copies plain text to the primary clip and
 * shows or hides the soft keyboard for a view or a window.
 */
package com.privenex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class EditorUtil {

    public static void copyToSystemClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Builds a plain-text clip with a null label, which replaces whatever the primary clip
        // held.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    public static void showIme(Context context, View view) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    public static void hideIme(Context context, IBinder windowToken) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(windowToken, 0);
    }
}
