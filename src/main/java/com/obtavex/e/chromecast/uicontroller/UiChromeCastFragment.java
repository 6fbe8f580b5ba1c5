/*
 * Shows the cast remote control inside a screen: each created view is a fresh vertical panel
 * attached to the fragment's one CastController, and the getters and commands pass through to it.
 */
package com.obtavex.e.chromecast.uicontroller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obtavex.e.chromecast.PoChromeCastData;

/** The phone controller's remote control, declared in its screen's layout. */
public class UiChromeCastFragment extends Fragment {

	private final CastController mController = new CastController();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		mController.attach(getActivity(), panel);
		return panel;
	}

	@Override
	public void onDestroyView() {
		// Detaching before the base class tears the view down leaves the controller without a
		// panel that is gone. A later onCreateView attaches the same controller to a new panel.
		mController.detach();
		super.onDestroyView();
	}

	public void setChromeCastData(PoChromeCastData castData) {
		mController.setChromeCastData(castData);
	}

	public PoChromeCastData getCurrentCastData() {
		return mController.getCurrentCastData();
	}

	public boolean isDisConnected() {
		return mController.isDisConnected();
	}

	public void finishChromeCast() {
		mController.finishChromeCast();
	}
}
