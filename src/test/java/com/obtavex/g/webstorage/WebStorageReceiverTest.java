/*
 * Feeds hand-built reply intents straight into WebStorageDataReceiver.onReceive and checks what
 * each one changes in the current account's WebStorageData. Setup makes service type 6 with id
 * "receiver-test" the current account, so onReceive updates that account's data. Every reply
 * carries a request code and a response code as extras and is sent under an action string. Which
 * action and codes arrive decides whether the reply ends the request by setting wsListener.result,
 * or only updates tokens, lists, progress or properties.
 */
package com.obtavex.g.webstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obtavex.g.FmWebStorageAccount;
import com.obtavex.g.operator.FmFileOperatorStatus;
import com.obtavex.g.webstorage.objects.WebStorageData;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.service.WebStorage;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebStorageReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final WebStorageDataReceiver receiver = new WebStorageDataReceiver();
    private WebStorageData data;

    @Before
    public void currentAccount() {
        FmWebStorageAccount.m_nCurrentServiceType = 6;
        FmWebStorageAccount.m_strCurrentID = "receiver-test";
        data = WebStorage.getInstance().getData(6, "receiver-test");
        // -1 stands for no finished request; the tests check it to see whether a reply ended the
        // request.
        data.wsListener.result = -1;
    }

    private static Intent reply(String action, int request, int response) {
        return new Intent(action).putExtra("com.obtavex.g.webstorage.REQUEST", request)
                .putExtra("com.obtavex.g.webstorage.RESPONSE", response);
    }

    private static Intent file(int request, int response) {
        return reply("com.obtavex.g.webstorage.FM_FILE_ACTION", request, response);
    }

    @Test
    public void appRegistersEachStorageOnceAndReleases() {
        // The app already registered seven storages at startup, and constructing a second
        // WebStorageRegister does not add to the action list.
        assertEquals(7, WebStorageAPI.getInstance().WSNameList.size());
        WebStorageRegister second = new WebStorageRegister(app);
        assertEquals(7, WebStorageAPI.getInstance().WSActionList.size());
        assertEquals(3, FmWebStorageAccount.getServiceType("Dropbox"));
        // WSUseOauth is indexed by service type; WebDAV's entry is false.
        assertEquals(Boolean.FALSE, WebStorageAPI.getInstance().WSUseOauth.get(FmWebStorageAccount.getServiceType("WebDAV")));
        int registered = shadowOf(app).getRegisteredReceivers().size();
        second.release();
        // release unregisters exactly one receiver.
        assertEquals(registered - 1, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void loginReplyUnderTheAccountActionKeepsTheTokens() {
        // A 4008 response records the result but leaves the tokens null.
        receiver.onReceive(app, reply("com.obtavex.g.webstorage.FM_ACCOUNT_ACTION", 1000, 4008));
        assertEquals(4008, data.wsListener.result);
        assertNull(data.authToken1);
        receiver.onReceive(app, reply("com.obtavex.g.webstorage.FM_ACCOUNT_ACTION", 1000, 4000)
                .putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", "t1").putExtra("com.obtavex.g.webstorage.AUTHTOKEN2", "t2"));
        assertEquals(4000, data.wsListener.result);
        assertEquals("t1", data.authToken1);
        assertEquals("t2", data.authToken2);
        data.wsListener.result = -1;
        // The same request code under the sync action is ignored, so result stays -1.
        receiver.onReceive(app, reply("com.obtavex.g.webstorage.FM_SYNC_ACTION", 1000, 4000));
        assertEquals(-1, data.wsListener.result);
    }

    @Test
    public void listPagesWaitForTheLast() {
        ArrayList<FileInfoParcel> page = new ArrayList<>();
        FileInfoParcel entry = new FileInfoParcel();
        entry.setFileInfo(new FileInfo());
        page.add(entry);
        // Starting from null shows the receiver builds the list itself from the first page.
        data.fileInfoList = null;
        receiver.onReceive(app, file(1002, 4000).putExtra("com.obtavex.g.webstorage.HASMORE", true)
                .putParcelableArrayListExtra("com.obtavex.g.webstorage.FILE_LIST", page));
        // A page with HASMORE true is collected but does not end the request.
        assertEquals(-1, data.wsListener.result);
        receiver.onReceive(app, file(1002, 4000).putParcelableArrayListExtra("com.obtavex.g.webstorage.FILE_LIST", page));
        assertEquals(4000, data.wsListener.result);
        // The last page, without HASMORE, ends the request, and the list holds both one-entry
        // pages, 1 + 1 = 2.
        assertEquals(2, data.fileInfoList.size());
    }

    @Test
    public void progressRepliesDoNotEndTheRequest() {
        long[] downloaded = {0};
        data.setDownloadProgressListener(size -> downloaded[0] = size);
        // Response 4010 passes SIZE to the download listener; 4020 does not end the request
        // either.
        receiver.onReceive(app, file(1005, 4010).putExtra("com.obtavex.g.webstorage.SIZE", 512));
        assertEquals(512, downloaded[0]);
        receiver.onReceive(app, file(1005, 4020));
        assertEquals(-1, data.wsListener.result);

        Message[] status = {null};
        FmFileOperatorStatus.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message.obtain copies the message, because the original is recycled once
                // handleMessage returns.
                status[0] = Message.obtain(msg);
            }
        });
        receiver.onReceive(app, file(1006, 4010).putExtra("com.obtavex.g.webstorage.SIZE", 2048));
        // The status message is posted to the main looper, so it is delivered only when the looper
        // is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(18, status[0].what);
        assertEquals(2048, status[0].arg1);
        assertEquals(-1, data.wsListener.result);
        // The handler is static, so it is cleared to keep it out of other tests.
        FmFileOperatorStatus.setHandler(null);
    }

    @Test
    public void propertyAndCancelReplies() {
        receiver.onReceive(app, file(1010, 4000).putExtra("com.obtavex.g.webstorage.FOLDER_COUNT", 2)
                .putExtra("com.obtavex.g.webstorage.FILE_COUNT", 5).putExtra("com.obtavex.g.webstorage.SIZE", 900L));
        assertEquals(2, data.property.folderCount);
        assertEquals(5, data.property.fileCount);
        assertEquals(900L, data.property.size);

        data.wsListener.result = -1;
        WebStorageData.m_bCancel = false;
        receiver.onReceive(app, file(1012, 4000));
        assertEquals(-1, data.wsListener.result);
        WebStorageData.m_bCancel = true;
        receiver.onReceive(app, file(1012, 4000));
        // Request 1012 ends the request only while m_bCancel is set, and then the result is 4001
        // rather than the reply's 4000.
        assertEquals(4001, data.wsListener.result);
        // m_bCancel is static and is reset for later tests.
        WebStorageData.m_bCancel = false;
    }
}
