package com.privenex.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class EditorUtil {

    public static void copyToSystemClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
