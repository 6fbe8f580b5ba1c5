package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google's sign-in and account authorisation (a sign-in service, not rebuilt): an
 * access token for a Google account of the device, asked of the token endpoint of the Drive
 * replacement that the setting "polink.google.server" names. A refusal (the user withdrew the
 * app's access) is a GoogleAuthException.
 */
public class GoogleAuthUtil {

    /**
     * The context is ignored: the token comes by HTTP from the server "polink.google.server"
     * names, not from Google Play services on the device.
     */
    public static String getToken(Context context, String accountName, String scope) throws IOException, GoogleAuthException {
        URL url = new URL(System.getProperty("polink.google.server") + "token?account=" + URLEncoder.encode(accountName, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("scope=" + URLEncoder.encode(scope, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        if (connection.getResponseCode() != 200) {
            throw new GoogleAuthException("access refused for " + accountName);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
    }
}
