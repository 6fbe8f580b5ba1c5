/*
 * Builds the remote control into a panel for the cast document and keeps a consumer on the manager
 * while attached, so a disconnect finishes the attached screen. The panel is built once both a
 * panel and data are present, so attach and setChromeCastData may come in either order; detach
 * must follow to unregister the consumer.
 */
package com.obtavex.e.chromecast.uicontroller;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obtavex.e.chromecast.PoChromeCastData;
import com.obtavex.e.chromecast.PoChromeCastManager;
import com.obtavex.e.chromecast.PoDataCastConsumer;
import com.obtavex.e.chromecast.uicontroller.RemoteControllerFunction.RemoteFunctionObject;

import java.util.Locale;

/**
 * The remote control that both controller fragments show: the document's name and the buttons of
 * its type, two rows of four, each sending its function's byte to the device ("function:<byte>");
 * disabled ones are greyed. Once the cast is disconnected the screen finishes.
 */
class CastController {

	private final PoDataCastConsumer mConsumer;
	private PoChromeCastData mCastData;
	private ViewGroup mPanel;
	private Activity mActivity;

	CastController() {
		// Made once, so attach and detach always add and remove the same consumer.
		mConsumer = new PoDataCastConsumer() {
			@Override
			public void onDisconnected() {
				if (mActivity != null) {
					mActivity.finish();
				}
			}
		};
	}

	/** Builds the control into panel, for the screen activity. */
	void attach(Activity activity, ViewGroup panel) {
		mActivity = activity;
		mPanel = panel;
		PoChromeCastManager.getInstance().getDataCastManager(activity).addDataCastConsumer(mConsumer);
		show();
	}

	void detach() {
		PoChromeCastManager.getInstance().removeDataCastConsumer(mConsumer);
		// With mActivity null a later disconnect no longer finishes the screen.
		mActivity = null;
	}

	private void show() {
		if (mPanel == null || mCastData == null) {
			return;
		}
		// Clears the panel first, so calling show again replaces rather than duplicates the
		// buttons.
		mPanel.removeAllViews();
		TextView title = new TextView(mActivity);
		title.setText(mCastData.fileName);
		mPanel.addView(title);
		RemoteFunctionObject[] functions = RemoteControllerFunction.findRemoteFunctionMap(mCastData.doctype);
		LinearLayout row = null;
		for (int i = 0; functions != null && i < functions.length; i++) {
			// Starts a row at every fourth button: six functions give one row of four and one of
			// two, and row is set before its first use.
			if (i % 4 == 0) {
				row = new LinearLayout(mActivity);
				mPanel.addView(row);
			}
			final RemoteControllerFunction.RemoteFunctionType type = functions[i].functionType;
			Button button = new Button(mActivity);
			// Locale.US keeps the lowercasing the same whatever the device language; for example
			// A_B becomes "a b".
			button.setText(type.name().replace('_', ' ').toLowerCase(Locale.US));
			button.setCompoundDrawablesWithIntrinsicBounds(0, type.getResId(), 0, 0);
			button.setEnabled(functions[i].enable);
			button.setAlpha(functions[i].enable ? 1f : 0.4f);
			button.setOnClickListener(v -> PoChromeCastManager.getInstance().sendMessage("function:" + type.toByte()));
			// Width 0 with weight 1 splits each row equally among its buttons.
			row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	void setChromeCastData(PoChromeCastData castData) {
		mCastData = castData;
		show();
	}

	PoChromeCastData getCurrentCastData() {
		return mCastData;
	}

	boolean isDisConnected() {
		return !PoChromeCastManager.getInstance().isConnected();
	}

	/** Ends the cast; the screen then finishes. */
	void finishChromeCast() {
		// Already disconnected means no onDisconnected will come, so the screen finishes directly;
		// otherwise disconnect notifies the consumer, which finishes it.
		if (isDisConnected()) {
			mActivity.finish();
		} else {
			PoChromeCastManager.getInstance().disconnect();
		}
	}
}
