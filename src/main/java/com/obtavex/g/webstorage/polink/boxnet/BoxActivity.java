/*
 * Signs a user in to Box through the library's OAuth activity and stores the account login,
 * refresh token and access token in static fields of BoxNetServiceOperation. onCreate starts the
 * OAuth activity, and onActivityResult reads its result and closes the activity. finish or
 * onDestroy then resumes the waiting listener once.
 */
package com.obtavex.g.webstorage.polink.boxnet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.widget.Toast;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;

public class BoxActivity extends Activity {
	private static final int AUTH_REQUEST = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Permitting everything on the thread policy lets the user lookup in onActivityResult make
		// its network call on the main thread.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		Intent authIntent = OAuthActivity.createOAuthActivityIntent(this, 
				"YOUR_BOX_CLIENT_ID",
				"YOUR_BOX_CLIENT_SECRET");
		this.startActivityForResult(authIntent, AUTH_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Without result data both stored tokens are cleared before closing.
		if (data == null) {
			BoxNetServiceOperation.authToken = null;
			BoxNetServiceOperation.accessToken = null;
			this.finish();
			return;
		}
		if (requestCode == AUTH_REQUEST) {
			if (resultCode == Activity.RESULT_CANCELED) {
				// On cancel the library's exception extra is shown, and the stored tokens are left
				// as they were.
				Toast.makeText(this, "Auth fail:" + data.getStringExtra("exception"), Toast.LENGTH_LONG).show();
				this.finish();
			} else {
				BoxAndroidOAuthData oauthData = data.getParcelableExtra("boxAndroidClient_oauth");
				BoxAndroidClient client = new BoxAndroidClient("YOUR_BOX_CLIENT_ID", "YOUR_BOX_CLIENT_SECRET", null, null, null); 
				// The returned OAuth data authenticates a new client, and that client's current
				// user login becomes accountId before any token is read.
				client.authenticate(oauthData);
				try {
					try {
						BoxNetServiceOperation.accountId = client.getUsersManager().getCurrentUser(null).getLogin();
					} catch (BoxRestException e) {
						this.finish();
						return;
					} catch (BoxServerException e) {
						this.finish();
						return;
					}
					String refreshToken = client.getAuthData().getRefreshToken();
					String accessToken = client.getAuthData().getAccessToken();
					// Tokens are stored only after the login lookup succeeds; a lookup failure
					// closes the activity and keeps the earlier tokens.
					BoxNetServiceOperation.authToken = refreshToken;
					BoxNetServiceOperation.accessToken = accessToken;
				} catch (AuthFatalFailureException e) {
					this.finish();
				}
				// finish can run more than once on one path, but the listener is resumed only on
				// the first call.
				this.finish();
			}
			this.finish();
		}
	}

	@Override
	public void finish() {
		if( BoxNetServiceOperation.wsListener!=null ){
			BoxNetServiceOperation.wsListener.resumeWebStorageData();
			// one resume for one login: a later finish or onDestroy finds none
			BoxNetServiceOperation.wsListener = null;
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();	
		// Handles a destroy that did not pass through finish, so the listener is still resumed.
		if( BoxNetServiceOperation.wsListener!=null ){
			BoxNetServiceOperation.wsListener.resumeWebStorageData();
			BoxNetServiceOperation.wsListener = null;
		}
	}
}
