/*
 * Builds ribbon icons from a bitmap resource. The bitmap is rotated, then wrapped in two
 * drawables: an opaque one for enabled and a faded one for disabled. A StateListDrawable picks
 * between them by the enabled state.
 */
package com.privenex.akaribbon.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** Ribbon icons: one drawable, shown faded when its control is disabled. */
public class RibbonUtils {

    public static Drawable getDrawableStateList(Context context, int resId) {
        // Zero degrees leaves the bitmap unrotated.
        return getDrawableStateList(context, resId, 0F);
    }

    /** The icon turned by degrees, for the normal and the disabled state. */
    public static Drawable getDrawableStateList(Context context, int resId, float degrees) {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), resId);
        Matrix turn = new Matrix();
        turn.postRotate(degrees);
        // Filtering smooths edges at angles other than right angles; at, say, 45 degrees the
        // result is larger than the source, to hold the turned corners.
        Bitmap turned = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), turn, true);
        Drawable enabled = new BitmapDrawable(context.getResources(), turned);
        // A separate drawable over the same bitmap, so the alpha set below fades only the disabled
        // one.
        Drawable disabled = new BitmapDrawable(context.getResources(), turned);
        // 80 of 255 is roughly 31% opacity.
        disabled.setAlpha(80);
        StateListDrawable states = new StateListDrawable();
        // A negative attribute matches "not enabled". The list takes the first matching state, so
        // the empty catch-all must come after it.
        states.addState(new int[]{-android.R.attr.state_enabled}, disabled);
        states.addState(new int[]{}, enabled);
        return states;
    }
}
