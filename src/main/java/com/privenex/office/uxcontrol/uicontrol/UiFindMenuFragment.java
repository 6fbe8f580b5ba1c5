/*
 * Builds two check boxes for the find options, seeds them from the find callback's current flags
 * and reports each toggle back through OnConfigurationChangeListener. UiFindCallback is that
 * listener, since newInstance stores it as one. UiNavigationController shows and drops the panel.
 * When the panel's view is destroyed, it asks the listener to raise the keypad again. The box
 * texts come from onLocale(), which needs the boxes that onCreateView() builds.
 */
package com.privenex.office.uxcontrol.uicontrol;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.privenex.office.link.R;
import com.privenex.office.uxcontrol.fragment.NavigationRightButtonStyle;
import com.privenex.office.uxcontrol.fragment.UiCommonBaseFragment;
import com.privenex.office.uxcontrol.fragment.UiNavigationController;

/** The find options, a ribbon panel: match case and whole word. */
public class UiFindMenuFragment extends UiCommonBaseFragment {

	public static final String TAG = "UiFindMenuFragment";

	/**
	 * The listener receives each option's new state, and a request to bring the keypad back when
	 * the panel goes.
	 */
	public interface OnConfigurationChangeListener {
		void onMatchCaseConfigChanged(boolean bCurrent);
		void onWholeWordConfigChanged(boolean bCurrent);
		void onRaiseKeypad();
	}

	private OnConfigurationChangeListener mListener;
	private CheckBox mMatchCase;
	private CheckBox mWholeWord;

	/**
	 * This is the only place the listener is set, so the fragment must be built through here.
	 */
	public static UiFindMenuFragment newInstance(UiFindCallback callback) {
		UiFindMenuFragment fragment = new UiFindMenuFragment();
		fragment.mListener = callback;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout options = new LinearLayout(getActivity());
		options.setOrientation(LinearLayout.VERTICAL);
		// The cast holds because newInstance stored a UiFindCallback.
		UiFindCallback callback = (UiFindCallback) mListener;
		mMatchCase = new CheckBox(getActivity());
		// The checked state is set before the listener is attached, so seeding the box does not
		// report a change.
		mMatchCase.setChecked(callback.shouldMatchCase());
		mMatchCase.setOnCheckedChangeListener((button, checked) -> mListener.onMatchCaseConfigChanged(checked));
		mWholeWord = new CheckBox(getActivity());
		mWholeWord.setChecked(callback.shouldMatchWholeWord());
		mWholeWord.setOnCheckedChangeListener((button, checked) -> mListener.onWholeWordConfigChanged(checked));
		options.addView(mMatchCase);
		options.addView(mWholeWord);
		// Texts are set once both boxes exist; calling onLocale() before onCreateView() would fail
		// on the null boxes.
		onLocale();
		return options;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Runs whether the panel left by back or by dismiss, so the find field's keypad returns
		// either way.
		mListener.onRaiseKeypad();
	}

	@Override
	public String getTitleString(Activity activity) {
		return activity.getString(R.string.string_find_option);
	}

	@Override
	public NavigationRightButtonStyle getNavigationRightButtonStyle() {
		return NavigationRightButtonStyle.NavigationRightButtonStyle_Close;
	}

	@Override
	public boolean needShowTitleAlways() {
		return true;
	}

	public boolean isPopupShowing() {
		// Returns false once a removal has started, even while the fragment is still attached.
		return isAdded() && !isRemoving();
	}

	public void onOrientationChanged() {
		// Needs the view: before onCreateView() or after onDestroyView(), getView() is null.
		getView().requestLayout();
	}

	public void onLocale() {
		mMatchCase.setText(R.string.string_find_option_match_case);
		mWholeWord.setText(R.string.string_find_option_whole_word);
	}

	/** A key typed while the options show returns to the find field. */
	public void dispatchKeyEvent() {
		// When the options panel is the first drop-down there is no back-stack entry, so this
		// closes every drop-down.
		UiNavigationController.getInstance().popBackStack();
	}
}
