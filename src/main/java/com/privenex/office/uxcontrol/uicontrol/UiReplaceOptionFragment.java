/*
 * Lays out a row of three buttons that each call the find callback: replace the current match,
 * replace all, or open the options panel. The fragment registers itself as the callback's
 * UiReplaceStatusListener when its view is built, and setEnabled() then turns the two replace
 * buttons on or off as it is told.
 */
package com.privenex.office.uxcontrol.uicontrol;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.privenex.common.UserClasses;
import com.privenex.office.link.R;

/**
 * On a portrait handset, the replace buttons that the action bar has no room for: replace,
 * replace all and the options, enabled as the find fields allow.
 */
public class UiReplaceOptionFragment extends Fragment implements UiReplaceStatusListener {

	public static final String TAG = "UiReplaceOptionFragment";

	private UiFindCallback mCallback;
	private Button mReplace;
	private Button mReplaceAll;

	public static UiReplaceOptionFragment newInstance(UiFindCallback callback) {
		UiReplaceOptionFragment fragment = new UiReplaceOptionFragment();
		fragment.mCallback = callback;
		return fragment;
	}

	/**
	 * Adds each button to the row as it is built, so the buttons appear in call order.
	 */
	private Button button(LinearLayout row, int text, View.OnClickListener onClick) {
		Button button = new Button(getActivity());
		button.setText(text);
		button.setOnClickListener(onClick);
		row.addView(button);
		return button;
	}

	private void replace(UserClasses.REPLACE_MODE mode) {
		// Reads both fields at click time, so the replace uses whatever text they hold at that
		// moment.
		mCallback.replace(mCallback.getFindEditText().getText().toString(), mCallback.getReplaceEditText().getText().toString(), mode);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout row = new LinearLayout(getActivity());
		mReplace = button(row, R.string.string_replace, v -> replace(UserClasses.REPLACE_MODE.REPLACE_CURRENT_ONLY));
		mReplaceAll = button(row, R.string.string_replace_all, v -> replace(UserClasses.REPLACE_MODE.REPLACE_ALL));
		button(row, R.string.string_find_option, v -> mCallback.showOptionMenu());
		// Registers before notifyTextChange() so that the report which follows can reach this
		// fragment.
		mCallback.setReplaceStatusListener(this);
		mCallback.notifyTextChange();
		return row;
	}

	@Override
	public void setEnabled(boolean bFind, boolean bReplace) {
		// Before onCreateView() both buttons are null and the call is ignored; they are assigned
		// together, so checking one is enough.
		if (mReplace != null) {
			mReplace.setEnabled(bReplace);
			mReplaceAll.setEnabled(bReplace);
		}
	}
}
