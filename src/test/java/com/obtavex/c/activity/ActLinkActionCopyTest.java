/*
 * Launches the copy activity with an ACTION_SEND intent and checks the clipboard, the latest toast
 * and that the activity finishes.
 */
package com.obtavex.c.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import com.privenex.office.link.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActLinkActionCopyTest {

    private ClipboardManager clipboard() {
        // The clipboard is read through the application context after the activity has run, so it
        // shows what the activity left there.
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Test
    public void sharedTextIsCopiedWithToast() {
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "https://link.example/doc/42");
        ActLinkActionCopy activity = Robolectric.buildActivity(ActLinkActionCopy.class, intent).setup().get();
        assertEquals("https://link.example/doc/42", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.paste_has_done), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void emptyTextCopiesNothing() {
        // An empty EXTRA_TEXT must leave the clipboard without a primary clip and show no toast,
        // yet the activity still finishes.
        Intent intent = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "");
        ActLinkActionCopy activity = Robolectric.buildActivity(ActLinkActionCopy.class, intent).setup().get();
        assertFalse(clipboard().hasPrimaryClip());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.isFinishing());
    }
}
