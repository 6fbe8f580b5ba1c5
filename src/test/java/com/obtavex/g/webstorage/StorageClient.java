/*
 * Wraps one storage account so a test can drive its WebStorageData requests. The constructor makes
 * the account current through FmWebStorageAccount's static fields and fetches the data object for
 * it. After that, signIn, run, list and failsWith all pass through TestHost.call with the
 * application context. Those current-account fields are shared, so constructing another client
 * switches the current account for every client. failsWith turns a WebStorageException into a
 * check on its result code.
 */
package com.obtavex.g.webstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.FmWebStorageAccount;
import com.obtavex.g.webstorage.objects.WebStorageData;
import com.obtavex.g.webstorage.service.WebStorage;
import com.privenex.office.link.TestHost;

import java.util.ArrayList;
import java.util.function.Consumer;

import org.robolectric.RuntimeEnvironment;

/** A storage account as the file manager uses it, each request run through TestHost. */
public class StorageClient {

    /** A request of WebStorageData. */
    public interface Request {
        void run(Context context, WebStorageData data) throws Exception;
    }

    public final Context app = RuntimeEnvironment.getApplication();
    public final WebStorageData data;
    public final int serviceType;
    private final String loginId;

    /** The current account of the file manager: storage wsName, user loginId. */
    public StorageClient(String wsName, String loginId) {
        this.loginId = loginId;
        // The service type is looked up from the storage's display name; the receiver test shows
        // "Dropbox" giving 3.
        serviceType = FmWebStorageAccount.getServiceType(wsName);
        FmWebStorageAccount.m_nCurrentServiceType = serviceType;
        FmWebStorageAccount.m_strCurrentID = loginId;
        // The data object is keyed by service type and login id, so two clients with the same pair
        // share one WebStorageData.
        data = WebStorage.getInstance().getData(serviceType, loginId);
    }

    /** Clicks button index of a sign-in stand-in's row of buttons. */
    public static Consumer<Activity> press(int index) {
        // Expects the content view's first child to be a ViewGroup of buttons; it clicks the child
        // at index, so a different layout throws ClassCastException or a null dereference.
        return screen -> ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(index).performClick();
    }

    public void signIn(String password, Consumer<Activity> onActivity) throws Exception {
        // The login result is dropped and the lambda returns null only to fit TestHost.call;
        // onActivity gets the screen the sign-in opens and may be null.
        TestHost.call(() -> { data.login(app, loginId, password, serviceType); return null; }, onActivity);
    }

    public void run(Request request) throws Exception {
        TestHost.call(() -> { request.run(app, data); return null; });
    }

    public void failsWith(String code, Request request) throws Exception {
        try {
            run(request);
            // fail throws AssertionError, which the catch below does not take, so a request that
            // succeeds still fails the test.
            fail("expected " + code);
        } catch (WebStorageException e) {
            // The exception message is the result code as text, for example "4008".
            assertEquals(code, e.getMessage());
        }
    }

    public ArrayList<FmFileItem> list(String fileId, String path) throws Exception {
        ArrayList<FmFileItem> items = new ArrayList<>();
        // getFileList appends into the list it is given, which is read only after the request has
        // ended.
        run((c, d) -> d.getFileList(c, fileId, path, items));
        return items;
    }

    public static FmFileItem find(ArrayList<FmFileItem> items, String fullName) {
        for (FmFileItem item : items) {
            if (item.getFullFileName().equals(fullName)) {
                return item;
            }
        }
        // Matches the full name including its extension and returns the first hit; no hit fails
        // the test rather than returning null.
        throw new AssertionError(fullName + " is not listed");
    }
}
