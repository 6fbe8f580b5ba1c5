package com.obtavex.g.webstorage.polink.dropbox;

import android.app.Activity;
import android.os.Bundle;

import com.privenex.server.SignInScreen;

/**
 * Stand-in for Dropbox's sign-in (a sign-in service, not rebuilt): a screen that allows or
 * cancels. Allowing hands back the access token that the setting "polink.dropbox.token" holds (the
 * signed-in user's); cancelling or going back hands back none. Either way the waiting login goes on.
 */
public class DropboxActivity extends Activity {

	private boolean mDone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SignInScreen.show(this, v -> finishSignIn(System.getProperty("polink.dropbox.token")), v -> finishSignIn(null));
	}

	@Override
	public void onBackPressed() {
		finishSignIn(null);
	}

	private void finishSignIn(String token) {
		if (!mDone) {
			mDone = true;
			DropboxServiceOperation.AUTH_TOKEN = token;
			DropboxServiceOperation.wsListener.resumeWebStorageData();
		}
		finish();
	}
}
