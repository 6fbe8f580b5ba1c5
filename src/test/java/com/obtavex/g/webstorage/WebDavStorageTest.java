package com.obtavex.g.webstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.FmWebStorageAccount;
import com.obtavex.g.webstorage.objects.WebFileProperty;
import com.obtavex.g.webstorage.objects.WebStorageData;
import com.obtavex.g.webstorage.service.WebStorage;
import com.privenex.office.link.TestHost;
import com.privenex.office.link.WebDavTestServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebDavStorageTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private WebDavTestServer server;
    private String loginId;
    private int serviceType;

    @Before
    public void startServer() throws Exception {
        server = new WebDavTestServer("alice", "secret");
        loginId = server.url() + "<>alice";
        serviceType = FmWebStorageAccount.getServiceType("WebDAV");
        FmWebStorageAccount.m_nCurrentServiceType = serviceType;
        FmWebStorageAccount.m_strCurrentID = loginId;
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private WebStorageData signIn(String password) throws Exception {
        WebStorageData data = WebStorage.getInstance().getData(serviceType, loginId);
        TestHost.call(() -> { data.login(app, loginId, password, serviceType); return null; });
        return data;
    }

    private ArrayList<FmFileItem> list(WebStorageData data, String path) throws Exception {
        ArrayList<FmFileItem> items = new ArrayList<>();
        TestHost.call(() -> { data.getFileList(app, null, path, items); return null; });
        return items;
    }

    private static FmFileItem find(ArrayList<FmFileItem> items, String fullName) {
        for (FmFileItem item : items) {
            if (item.getFullFileName().equals(fullName)) {
                return item;
            }
        }
        throw new AssertionError(fullName + " is not listed");
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        WebStorageData data = signIn("secret");
        assertEquals("secret", data.authToken1);
        assertTrue(list(data, "/").isEmpty());

        TestHost.call(() -> { data.createFolder(app, null, "/", "docs"); return null; });
        FmFileItem docs = find(list(data, "/"), "docs");
        assertTrue(docs.m_bIsFolder);

        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        File local = File.createTempFile("report", ".docx");
        Files.write(local.toPath(), content);
        TestHost.call(() -> { data.uploadFile(app, docs, local.getAbsolutePath()); return null; });
        assertEquals(local.getName(), WebStorageAPI.uploadFileItem.getFullFileName());
        FmFileItem report = find(list(data, "/docs/"), local.getName());
        assertEquals(content.length, report.m_nSize);
        assertEquals("docx", report.m_strExt);

        File back = File.createTempFile("back", ".docx");
        long[] progress = {0};
        data.setDownloadProgressListener(size -> progress[0] = size);
        TestHost.call(() -> { data.downloadFile(app, report, back.getAbsolutePath()); return null; });
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        assertEquals(content.length, progress[0]);

        TestHost.call(() -> { data.rename(app, report.m_strFileId, "/docs/" + local.getName(), "plan.docx", false); return null; });
        TestHost.call(() -> { data.copy(app, null, "/docs/plan.docx", content.length, null, "/plan-copy.docx"); return null; });
        assertEquals("plan-copy", WebStorageAPI.copyFileItem.m_strName);
        TestHost.call(() -> { data.move(app, null, "/docs/plan.docx", null, "/moved.docx", false); return null; });
        assertEquals(3, list(data, "/").size());
        TestHost.call(() -> { data.isEmpty(app, null, "/docs/"); return null; });

        WebFileProperty property = new WebFileProperty();
        TestHost.call(() -> { data.getProperty(app, null, "/", property); return null; });
        assertEquals(1, property.folderCount);
        assertEquals(2, property.fileCount);
        assertEquals(2L * content.length, property.size);

        TestHost.call(() -> { data.delete(app, null, "/moved.docx", false); return null; });
        TestHost.call(() -> { data.delete(app, null, "/docs/", true); return null; });
        assertEquals(1, list(data, "/").size());
        assertFalse(new File(server.root, "docs").exists());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            signIn("guess");
            fail("signed in with a wrong password");
        } catch (WebStorageException e) {
            assertEquals("4008", e.getMessage());
        }
    }

    @Test
    public void fullFolderIsNotEmptyAndLongListsArriveWhole() throws Exception {
        File big = new File(server.root, "big");
        big.mkdir();
        for (int i = 0; i < 301; i++) {
            Files.write(new File(big, "f" + i + ".txt").toPath(), new byte[]{(byte) i});
        }
        WebStorageData data = signIn("secret");
        assertEquals(301, list(data, "/big/").size());
        try {
            TestHost.call(() -> { data.isEmpty(app, null, "/big/"); return null; });
            fail("a full folder counted as empty");
        } catch (WebStorageException e) {
            assertEquals("4001", e.getMessage());
        }
    }
}
