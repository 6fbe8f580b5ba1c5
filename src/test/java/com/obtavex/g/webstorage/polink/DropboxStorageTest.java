package com.obtavex.g.webstorage.polink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.FmWebStorageAccount;
import com.obtavex.g.webstorage.WebStorageException;
import com.obtavex.g.webstorage.objects.WebStorageData;
import com.obtavex.g.webstorage.service.WebStorage;
import com.privenex.office.link.TestHost;
import com.privenex.server.DropboxServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DropboxStorageTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private DropboxServer server;
    private WebStorageData data;
    private int serviceType;

    @Before
    public void startServer() throws Exception {
        server = new DropboxServer(Files.createTempDirectory("dropbox").toFile(), "token-1", "Kim Dropbox");
        System.setProperty("polink.dropbox.server", server.url());
        System.setProperty("polink.dropbox.token", "token-1");
        serviceType = FmWebStorageAccount.getServiceType("Dropbox");
        FmWebStorageAccount.m_nCurrentServiceType = serviceType;
        FmWebStorageAccount.m_strCurrentID = "dropbox-user";
        data = WebStorage.getInstance().getData(serviceType, "dropbox-user");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("polink.dropbox.server");
        System.clearProperty("polink.dropbox.token");
    }

    private void signIn(int button) throws Exception {
        TestHost.call(() -> { data.login(app, "dropbox-user", null, serviceType); return null; },
                (Activity screen) -> ((ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(button).performClick());
    }

    private static void run(Callable<Object> request) throws Exception {
        TestHost.call(request);
    }

    private static void failsWith(String code, Callable<Object> request) throws Exception {
        try {
            run(request);
            fail("expected " + code);
        } catch (WebStorageException e) {
            assertEquals(code, e.getMessage());
        }
    }

    private ArrayList<FmFileItem> list(String path) throws Exception {
        ArrayList<FmFileItem> items = new ArrayList<>();
        run(() -> { data.getFileList(app, null, path, items); return null; });
        return items;
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        signIn(0);
        assertEquals("Kim Dropbox", data.userId);
        assertEquals("token-1", data.authToken1);
        assertTrue(list("/").isEmpty());

        run(() -> { data.createFolder(app, null, "/", "docs"); return null; });
        FmFileItem docs = list("/").get(0);
        assertTrue(docs.m_bIsFolder);
        assertEquals("docs", docs.m_strName);

        byte[] content = new byte[10000];
        new java.util.Random(7).nextBytes(content);
        File local = File.createTempFile("sheet", ".xlsx");
        Files.write(local.toPath(), content);
        run(() -> { data.uploadFile(app, docs, local.getAbsolutePath()); return null; });
        FmFileItem sheet = list("/docs/").get(0);
        assertEquals(local.getName(), sheet.getFullFileName());
        assertEquals(content.length, sheet.m_nSize);

        File back = File.createTempFile("back", ".xlsx");
        long[] progress = {0};
        data.setDownloadProgressListener(size -> progress[0] = size);
        run(() -> { data.downloadFile(app, sheet, back.getAbsolutePath()); return null; });
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        assertEquals(content.length, progress[0]);

        failsWith("4001", () -> { data.isEmpty(app, null, "/docs"); return null; });
        run(() -> { data.delete(app, null, "/docs/" + local.getName(), false); return null; });
        run(() -> { data.isEmpty(app, null, "/docs"); return null; });
        assertFalse(new File(server.root, "docs/" + local.getName()).exists());

        File huge = File.createTempFile("huge", ".pptx");
        try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
            sparse.setLength(150L * 1024 * 1024 + 1);
        }
        failsWith("4006", () -> { data.uploadFile(app, docs, huge.getAbsolutePath()); return null; });
        huge.delete();
    }

    @Test
    public void cancelledSignInAndStaleTokenFail() throws Exception {
        try {
            signIn(1);
            fail("signed in without allowing");
        } catch (WebStorageException e) {
            assertEquals("4001", e.getMessage());
        }
        assertNull(data.authToken1);
        data.setAuthToken("stale", null);
        failsWith("4001", () -> { data.getFileList(app, null, "/", new ArrayList<>()); return null; });
    }
}
