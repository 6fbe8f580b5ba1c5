/*
 * Keeps a list of size listeners and calls each one with the new width and height whenever the
 * view's size changes.
 */
package com.privenex.office.common;

import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The document's surface, which the engine draws on; it tells its listeners when its size changes. */
public class UxSurfaceView extends View {

    public interface OnSurfaceChangedListener {
        void onSurfaceChanged(boolean isKeyboardShown, int width, int height);
    }

    /**
     * Copy-on-write, so a listener may add or remove listeners while it is being called without
     * breaking the loop.
     */
    private final List<OnSurfaceChangedListener> mListeners = new CopyOnWriteArrayList<>();

    public UxSurfaceView(Context context) {
        super(context);
    }

    /**
     * Adds rather than replaces; a listener already present (by equals) is not added twice.
     */
    public void setOnSurfaceChangedListener(OnSurfaceChangedListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnSurfaceChangedListener(OnSurfaceChangedListener listener) {
        mListeners.remove(listener);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        for (OnSurfaceChangedListener listener : mListeners) {
            // isKeyboardShown is always false when this view sends the event.
            listener.onSurfaceChanged(false, width, height);
        }
    }
}
