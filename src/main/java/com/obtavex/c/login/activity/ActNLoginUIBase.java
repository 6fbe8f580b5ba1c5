/*
 * Gives login screens one spinner, created on first use and laid over the current content, that
 * they show and hide around server calls.
 */
package com.obtavex.c.login.activity;

import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/** Base of the login screens: a loading spinner over the content while the server answers. */
public class ActNLoginUIBase extends AppCompatActivity {

    private ProgressBar mLoading;

    public void showLoading() {
        if (mLoading == null) {
            mLoading = new ProgressBar(this);
            // addContentView layers the spinner centred on top of the existing content, so later
            // showLoading calls only make it visible again.
            addContentView(mLoading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        mLoading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        if (mLoading != null) {
            mLoading.setVisibility(View.GONE);
        }
    }
}
