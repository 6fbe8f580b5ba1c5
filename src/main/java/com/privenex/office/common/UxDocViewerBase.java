/*
 * Builds the viewer screen and runs its find and read-aloud tools. onCreate lays out a vertical
 * container that holds the surface and asks the engine to open the intent's file. startFind and
 * startReadAloud create the callback and the panel; the key, configuration and pause/resume
 * overrides forward events to them while they are shown or in TTS mode. Subclasses add their views
 * to mContent.
 */
package com.privenex.office.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.privenex.akaribbon.RibbonProvider;
import com.privenex.office.evengine.CoCoreFunctionInterface;
import com.privenex.office.uxcontrol.uicontrol.UiDocFindCallback;
import com.privenex.office.uxcontrol.uicontrol.UiFindCallback;
import com.privenex.office.uxcontrol.uicontrol.UiReplaceOptionFragment;
import com.privenex.office.uxcontrol.uicontrol.word.UiTextToSpeechPanel;
import com.privenex.util.DeviceUtil;

/**
 * The document viewer: opened with the document's file as its data, which the engine loads and
 * draws on the surface.
 */
public class UxDocViewerBase extends UxOfficeBaseActivity {

    private final RibbonProvider mRibbonProvider = new RibbonProvider();
    private UxSurfaceView mSurfaceView;
    private UiTextToSpeechPanel mTextToSpeechPanel;
    private UiFindCallback mFindCallback;
    /**
     * Vertical container set as the content view; subclasses such as UxDocEditorBase add views to
     * it after super.onCreate.
     */
    protected LinearLayout mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContent = new LinearLayout(this);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mSurfaceView = new UxSurfaceView(this);
        // Height 0 with weight 1: the surface takes whatever height the other children of mContent
        // leave.
        mContent.addView(mSurfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(mContent);
        // Only the path of the intent's data URI is passed, so it must name a file; with no data
        // the viewer opens nothing.
        if (getIntent().getData() != null) {
            CoCoreFunctionInterface.getInstance().openDocument(getIntent().getData().getPath());
        }
    }

    /** Opens find (or find and replace) over the document. */
    public ActionMode startFind(boolean replace) {
        // Stored before the action mode starts, so key and configuration events reach the new
        // callback at once; each call replaces the previous callback.
        UiFindCallback find = mFindCallback = new UiDocFindCallback(this);
        ActionMode mode = startActionMode(find);
        // In replace, the callback leaves find mode, and its layout is updated only after the
        // options fragment has been placed or removed.
        if (replace) {
            find.setFindMode(false);
            placeReplaceOptions();
            find.updateLayout();
        }
        return mode;
    }

    /** Replace's buttons, which a portrait handset's bar has no room for: on screen in portrait only. */
    private void placeReplaceOptions() {
        // Example: a handset in portrait adds the fragment; rotating it to landscape while replace
        // is open pops it; on a tablet it is never added.
        boolean portraitHandSet = DeviceUtil.isHandSet(this) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean shown = getFragmentManager().findFragmentByTag(UiReplaceOptionFragment.TAG) != null;
        if (portraitHandSet && !shown) {
            getFragmentManager().beginTransaction().add(android.R.id.content, UiReplaceOptionFragment.newInstance(mFindCallback), UiReplaceOptionFragment.TAG).addToBackStack(null).commit();
            // Commits the add at once, so the next call finds the fragment by its tag and does not
            // add it twice.
            getFragmentManager().executePendingTransactions();
        } else if (!portraitHandSet && shown) {
            // Pops the latest back-stack entry, which is the one the add above pushed.
            getFragmentManager().popBackStackImmediate();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The find callback sees every key event while it is shown, but the event still goes on to
        // the activity's normal handling.
        if (mFindCallback != null && mFindCallback.isShow()) {
            mFindCallback.dispatchKeyEvent();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mFindCallback != null && mFindCallback.isShow()) {
            // The replace options are placed again for the new orientation; then the callback is
            // told the new orientation and locale.
            if (mFindCallback.getCurrentFindMode() == UiFindCallback.MODE_REPLACE) {
                placeReplaceOptions();
            }
            mFindCallback.onOrientationChanged(newConfig.orientation);
            mFindCallback.onLocale();
        }
        // The read-aloud panel is refreshed for the locale only while it is in TTS mode.
        if (mTextToSpeechPanel != null && mTextToSpeechPanel.isTTSMode()) {
            mTextToSpeechPanel.onLocale();
        }
    }

    /** Reads the document aloud, from its start or from the cursor. */
    public UiTextToSpeechPanel startReadAloud(boolean fromCursor) {
        // Each call makes a new panel, which replaces the one that the pause, resume and locale
        // checks use.
        mTextToSpeechPanel = new UiTextToSpeechPanel(this, fromCursor);
        mTextToSpeechPanel.show(true);
        mTextToSpeechPanel.initialize();
        return mTextToSpeechPanel;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded only in TTS mode, so an idle panel is left alone.
        if (mTextToSpeechPanel != null && mTextToSpeechPanel.isTTSMode()) {
            mTextToSpeechPanel.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mTextToSpeechPanel != null && mTextToSpeechPanel.isTTSMode()) {
            mTextToSpeechPanel.onResume();
        }
    }

    public RibbonProvider getRibbonProvider() {
        return mRibbonProvider;
    }

    public UxSurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    /** Clears the text marked in the document. */
    public void cancelTextMark() {
        CoCoreFunctionInterface.getInstance().cancelTextMark();
    }
}
