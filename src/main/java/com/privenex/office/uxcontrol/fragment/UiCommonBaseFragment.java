/*
 * Sets the default answers to the layout, title and right-button questions a ribbon panel is
 * asked. A subclass overrides only the ones it changes, as UiFindMenuFragment does for its title,
 * its close button and its always-shown title.
 */
package com.privenex.office.uxcontrol.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

/** A ribbon panel, shown by UiNavigationController in a drop-down; each answer below is its default. */
public class UiCommonBaseFragment extends Fragment {

	public boolean doNotAddScrollView() {
		return false;
	}

	public boolean needRemoveTopBottomPadding() {
		return false;
	}

	public boolean needRemoveBottomPadding() {
		return false;
	}

	public boolean isInnerViewMeasureFinished() {
		return true;
	}

	/**
	 * Null means the panel offers no title of its own.
	 */
	public String getTitleString(Activity activity) {
		return null;
	}

	public NavigationRightButtonStyle getNavigationRightButtonStyle() {
		return NavigationRightButtonStyle.NavigationRightButtonStyle_None;
	}

	public void onNavigationRightButtonClick() {
	}

	public boolean needShowTitleAlways() {
		return false;
	}

	/** The panel is going away through its drop-down's back. */
	public void onDismiss() {
	}
}
