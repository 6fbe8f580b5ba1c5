/*
 * Sends account requests to the server and routes their replies to a listener. Each IHttpAccount
 * method builds a JSON body, captures the current listener and calls request, which starts a
 * thread that runs post. post joins the server base with the category and sub-category, writes the
 * body and parses the reply. The parsed reply or the transport error is posted to the main-looper
 * handler, where a ReplyHandler turns the reply into a result object and calls the listener. The
 * singleton and its one listener slot are the state that every caller shares.
 */
package com.privenex.httpmodule.httpapi;

import android.os.Handler;
import android.os.Looper;

import com.privenex.CommonContext;
import com.privenex.common.polink.PoLinkUserInfo;
import com.privenex.httpmodule.http.requestdata.PoHttpRequestData;
import com.privenex.httpmodule.resultdata.IPoResultData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultCurrentDeviceData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultDeviceEmailList;
import com.privenex.httpmodule.resultdata.account.PoAccountResultDeviceExist;
import com.privenex.httpmodule.resultdata.account.PoAccountResultDeviceListData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultEmailLoginInfoData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultLandingType;
import com.privenex.httpmodule.resultdata.account.PoAccountResultPremiumExpiryData;
import com.privenex.httpmodule.resultdata.account.PoAccountResultUserInfoData;
import com.privenex.util.PoInappMediaReqDataUtil;
import com.privenex.util.PoLinkServiceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The app's client of its account server: each request is a JSON POST to
 * {account server}/{category}/{sub-category} sent on a thread of its own, naming this device in the
 * "X-Device-Id" header. Replies reach the listener on the main thread; a transport error reaches
 * its OnHttpFail.
 */
public class PoLinkHttpInterface {

    /**
     * One callback per kind of account result, each called on the main thread through the handler
     * that request posts to; OnHttpFail gets the failed request, HTTP_ERROR_TRANSPORT and the
     * exception's text.
     */
    public interface OnHttpAccountResultListener {
        void OnAccountResultCurrentDeviceInfo(PoAccountResultCurrentDeviceData result);
        void OnAccountResult(PoAccountResultData result);
        void OnAccountResultPasswordCheck(boolean bChecked);
        void OnAccountResultDeviceExist(PoAccountResultDeviceExist result);
        void OnAccountResultDeviceList(PoAccountResultDeviceListData result);
        void OnAccountResultSecurityKeyGenerate(PoAccountResultData result);
        void OnAccountResultEmailLoginInfo(PoAccountResultEmailLoginInfoData result);
        void OnAccountResultDeviceEmailList(PoAccountResultDeviceEmailList result);
        void OnAccountResultLandingType(PoAccountResultLandingType result);
        void OnAccountResultUserInfo(PoAccountResultUserInfoData result);
        void OnAccountResultDownLoadComplete();
        void OnAccountResultDisconnectDeviceInfo(IPoResultData result);
        void OnAccountResultRecentPremiumExpiryInfo(PoAccountResultPremiumExpiryData result);
        void OnAccountCreateOneTimeLogin(String strLoginCode);
        void OnHttpFail(PoHttpRequestData requestData, int nErrorCode, String strErrorMessage);
    }

    /** A listener that ignores every result; subclasses take the ones they wait for. */
    public static class OnHttpAccountResultAdapter implements OnHttpAccountResultListener {
        public void OnAccountResultCurrentDeviceInfo(PoAccountResultCurrentDeviceData result) {}
        public void OnAccountResult(PoAccountResultData result) {}
        public void OnAccountResultPasswordCheck(boolean bChecked) {}
        public void OnAccountResultDeviceExist(PoAccountResultDeviceExist result) {}
        public void OnAccountResultDeviceList(PoAccountResultDeviceListData result) {}
        public void OnAccountResultSecurityKeyGenerate(PoAccountResultData result) {}
        public void OnAccountResultEmailLoginInfo(PoAccountResultEmailLoginInfoData result) {}
        public void OnAccountResultDeviceEmailList(PoAccountResultDeviceEmailList result) {}
        public void OnAccountResultLandingType(PoAccountResultLandingType result) {}
        public void OnAccountResultUserInfo(PoAccountResultUserInfoData result) {}
        public void OnAccountResultDownLoadComplete() {}
        public void OnAccountResultDisconnectDeviceInfo(IPoResultData result) {}
        public void OnAccountResultRecentPremiumExpiryInfo(PoAccountResultPremiumExpiryData result) {}
        public void OnAccountCreateOneTimeLogin(String strLoginCode) {}
        public void OnHttpFail(PoHttpRequestData requestData, int nErrorCode, String strErrorMessage) {}
    }

    /** What is done with a reply, on the main thread. */
    public interface ReplyHandler {
        void onReply(String requestSubCategory, JSONObject reply);
    }

    /** The error code OnHttpFail gets when the server can't be reached or its reply can't be read. */
    public static final int HTTP_ERROR_TRANSPORT = -1;

    /**
     * Created on the first getInstance and kept for the life of the process, so every caller
     * shares one listener slot.
     */
    private static PoLinkHttpInterface sInstance;

    /**
     * Bound to the main looper, so reply handlers and OnHttpFail run on the UI thread whatever
     * thread made the request.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Each IHttpAccount call reads this once when it is made, so a listener set later does not
     * receive replies to requests already sent.
     */
    private OnHttpAccountResultListener mAccountListener;

    /**
     * Synchronized so that two threads calling it first at the same time can't build two
     * instances.
     */
    public static synchronized PoLinkHttpInterface getInstance() {
        if (sInstance == null) {
            sInstance = new PoLinkHttpInterface();
        }
        return sInstance;
    }

    /**
     * Replaces the previous listener; requests already in flight keep reporting to the listener
     * captured when they were made.
     */
    public void setOnAccountResultListener(OnHttpAccountResultListener listener) {
        mAccountListener = listener;
    }

    public void IHttpAccountLogout() {
        // Captured now so the reply reaches the listener that was set at call time, even if
        // another is set while the request is in flight.
        final OnHttpAccountResultListener listener = mAccountListener;
        // Empty body; the reply becomes a plain PoAccountResultData holding only the sub-category
        // and the result code.
        request("account", "logout", new JSONObject(), listener,
                (sub, reply) -> listener.OnAccountResult(new PoAccountResultData(sub, reply)));
    }

    public void IHttpAccountUserInfo(int deviceType, String serverLanguageType, String appVersion) {
        final OnHttpAccountResultListener listener = mAccountListener;
        request("account", "userinfo", userInfoBody(deviceType, serverLanguageType, appVersion), listener, (sub, reply) -> {
            PoAccountResultUserInfoData result = new PoAccountResultUserInfoData(sub, reply);
            // Stored before the listener is told, so code that the listener runs already reads the
            // new values from PoLinkUserInfo.
            PoLinkUserInfo.getInstance().setUserData(result);
            listener.OnAccountResultUserInfo(result);
        });
    }

    public void IHttpAccountDisconnectExpirePay(ArrayList<String> deviceIdList) {
        final OnHttpAccountResultListener listener = mAccountListener;
        JSONObject body = new JSONObject();
        try {
            // Each id becomes one string element, e.g. a two-id list gives ["a","b"]; the checked
            // JSONException is rethrown unchecked so callers need no try.
            body.put("deviceIdList", new JSONArray(deviceIdList));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        request("account", "disconnectbyexpiredpay", body, listener,
                (sub, reply) -> listener.OnAccountResultDisconnectDeviceInfo(new IPoResultData(sub, reply)));
    }

    /** The e-mails of the accounts that were used on this device. */
    public void IHttpAccountDeviceEmailList() {
        final OnHttpAccountResultListener listener = mAccountListener;
        request("account", "deviceemaillist", new JSONObject(), listener,
                (sub, reply) -> listener.OnAccountResultDeviceEmailList(new PoAccountResultDeviceEmailList(sub, reply)));
    }

    /** How the account of this e-mail signs in. */
    public void IHttpAccountEmailLoginInfo(String email) {
        final OnHttpAccountResultListener listener = mAccountListener;
        JSONObject body = new JSONObject();
        try {
            // A null email leaves the key out of the body, because JSONObject.put removes the key
            // when the value is null.
            body.put("email", email);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        request("account", "emaillogininfo", body, listener,
                (sub, reply) -> listener.OnAccountResultEmailLoginInfo(new PoAccountResultEmailLoginInfoData(sub, reply)));
    }

    /**
     * Static, so the user-info body can be built without the singleton; each put returns the same
     * object, so the chain yields one body with three keys.
     */
    public static JSONObject userInfoBody(int deviceType, String serverLanguageType, String appVersion) {
        try {
            return new JSONObject().put("deviceType", deviceType).put("language", serverLanguageType).put("appVersion", appVersion);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Sends one request; the reply goes to the handler, a transport error to failListener's
     * OnHttpFail (nothing when it is null).
     */
    public void request(String category, String subCategory, JSONObject body, OnHttpAccountResultListener failListener, ReplyHandler handler) {
        // Wraps the three parts so that OnHttpFail can tell the caller which request failed.
        final PoHttpRequestData requestData = new PoHttpRequestData(category, subCategory, body);
        // One new thread per request: requests run in parallel and their replies can come back in
        // any order. The thread's name carries the sub-category, e.g. PoLinkHttp-logout.
        new Thread(() -> {
            try {
                final JSONObject reply = post(requestData);
                // Posted to the main looper, so the handler may touch views; the sub-category is
                // passed so the result object records which request it answers.
                mMainHandler.post(() -> handler.onReply(subCategory, reply));
            } catch (IOException | JSONException e) {
                // With no fail listener the error is dropped, and the handler is never called.
                if (failListener != null) {
                    mMainHandler.post(() -> failListener.OnHttpFail(requestData, HTTP_ERROR_TRANSPORT, e.toString()));
                }
            }
        }, "PoLinkHttp-" + subCategory).start();
    }

    private JSONObject post(PoHttpRequestData requestData) throws IOException, JSONException {
        // Read on every request, so a change of server takes effect from the next call.
        String base = PoLinkServiceUtil.getAccountServerUrl();
        if (base == null) {
            throw new IOException("no account server is set");
        }
        // Plain concatenation, so the base must end with a slash: a base ending in "api/" with
        // category account and sub-category logout gives "api/account/logout".
        HttpURLConnection connection = (HttpURLConnection) new URL(base + requestData.requestCategory + "/" + requestData.requestSubCategory).openConnection();
        try {
            connection.setRequestMethod("POST");
            // Has to be set before getOutputStream for the connection to send a body.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Names the calling device in every request; it needs the application context that
            // LinkApplication sets at start.
            connection.setRequestProperty("X-Device-Id", PoInappMediaReqDataUtil.getDeviceId(CommonContext.getApplicationContext()));
            // Closing the stream ends the body before getResponseCode waits for the status.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(requestData.body.toString().getBytes(StandardCharsets.UTF_8));
            }
            // Any status other than 200, including other 2xx codes, is treated as a failure and
            // reaches OnHttpFail as HTTP_ERROR_TRANSPORT.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                // Copies until read returns -1 at the end of the stream; the 8192-byte buffer
                // limits each step, not the size of the reply.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // The reply must be one JSON object; an array or any other text throws
                // JSONException, which request reports as a failure.
                return new JSONObject(bytes.toString("UTF-8"));
            }
        } finally {
            // Runs on success and on failure, so the connection is always released.
            connection.disconnect();
        }
    }
}
