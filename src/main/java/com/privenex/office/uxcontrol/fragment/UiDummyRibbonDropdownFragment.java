/*
 * Gives UiNavigationController a fragment whose view is a bare FrameLayout with the id
 * ribbon_dropdown_holder. The controller's child fragment manager places each drop-down into that
 * container, and closing goes back through the controller.
 */
package com.privenex.office.uxcontrol.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.privenex.office.link.R;

/** The holder of a screen's ribbon drop-downs, one on top of the other. */
public class UiDummyRibbonDropdownFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout holder = new FrameLayout(getActivity());
		// The id has to be set here, because show() and top() in the controller look drop-downs up
		// by this same id in the holder's child manager.
		holder.setId(R.id.ribbon_dropdown_holder);
		return holder;
	}

	/** On a phone, the panel goes away down to the bottom of the screen. */
	public void dismissToBottomForPhoneUI() {
		UiNavigationController.getInstance().dismiss();
	}
}
