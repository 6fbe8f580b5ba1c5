/*
 * Shows the cast remote control in a dialog. The dialog's content is a vertical panel attached to
 * this fragment's CastController when the dialog is built, and the controller is detached again on
 * dismissal. The public methods pass straight through to that controller.
 */
package com.obtavex.e.chromecast.uicontroller;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.LinearLayout;

import com.obtavex.e.chromecast.PoChromeCastData;

/** The tablet controller's remote control, shown as a dialog; back in it ends the cast. */
public class UiChromeCastDialogFragment extends DialogFragment {

	private final CastController mController = new CastController();
	private DialogInterface.OnDismissListener mOnDismissListener;

	public static UiChromeCastDialogFragment newInstance() {
		return new UiChromeCastDialogFragment();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LinearLayout panel = new LinearLayout(getActivity());
		panel.setOrientation(LinearLayout.VERTICAL);
		mController.attach(getActivity(), panel);
		Dialog dialog = new Dialog(getActivity());
		dialog.setContentView(panel);
		// The listener sees both the press and the release of back but consumes only the release.
		// The dialog's own back handling, which would close it, therefore never runs, and back
		// ends the cast instead.
		dialog.setOnKeyListener((d, keyCode, event) -> {
			if (keyCode == android.view.KeyEvent.KEYCODE_BACK && event.getAction() == android.view.KeyEvent.ACTION_UP) {
				finishChromeCast();
				return true;
			}
			return false;
		});
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		mController.detach();
		if (mOnDismissListener != null) {
			mOnDismissListener.onDismiss(dialog);
		}
	}

	public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
		mOnDismissListener = listener;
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
