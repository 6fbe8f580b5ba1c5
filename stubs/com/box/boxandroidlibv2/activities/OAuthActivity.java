package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.privenex.server.SignInScreen;

/**
 * Stand-in for Box's OAuth sign-in screen (a sign-in service, not rebuilt): allowing ends it with
 * RESULT_OK and fresh tokens under "boxAndroidClient_oauth"; cancelling with RESULT_CANCELED and
 * the reason under "exception".
 */
public class OAuthActivity extends Activity {

    /**
     * The client id and secret are ignored here, whereas the SDK passes them to its sign-in
     * screen.
     */
    public static Intent createOAuthActivityIntent(Context context, String clientId, String clientSecret) {
        return new Intent(context, OAuthActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SignInScreen.show(this, v -> {
            setResult(RESULT_OK, new Intent().putExtra("boxAndroidClient_oauth", BoxAndroidClient.issueTokens()));
            finish();
        }, v -> {
            setResult(RESULT_CANCELED, new Intent().putExtra("exception", "the user cancelled"));
            finish();
        });
    }
}
