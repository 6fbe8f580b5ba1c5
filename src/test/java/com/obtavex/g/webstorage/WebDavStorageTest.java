package com.obtavex.g.webstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;


import com.obtavex.g.FmFileItem;
import com.obtavex.g.webstorage.objects.WebFileProperty;
import com.obtavex.g.webstorage.objects.WebStorageData;
import com.privenex.office.link.WebDavTestServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebDavStorageTest {

    private WebDavTestServer server;
    private StorageClient webDav;

    @Before
    public void startServer() throws Exception {
        server = new WebDavTestServer("alice", "secret");
        webDav = new StorageClient("WebDAV", server.url() + "<>alice");
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        webDav.signIn("secret", null);
        WebStorageData data = webDav.data;
        assertEquals("secret", data.authToken1);
        assertTrue(webDav.list(null, "/").isEmpty());

        webDav.run((c, d) -> d.createFolder(c, null, "/", "docs"));
        FmFileItem docs = StorageClient.find(webDav.list(null, "/"), "docs");
        assertTrue(docs.m_bIsFolder);

        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i * 31);
        }
        File local = File.createTempFile("report", ".docx");
        Files.write(local.toPath(), content);
        webDav.run((c, d) -> d.uploadFile(c, docs, local.getAbsolutePath()));
        assertEquals(local.getName(), WebStorageAPI.uploadFileItem.getFullFileName());
        FmFileItem report = StorageClient.find(webDav.list(null, "/docs/"), local.getName());
        assertEquals(content.length, report.m_nSize);
        assertEquals("docx", report.m_strExt);

        File back = File.createTempFile("back", ".docx");
        long[] progress = {0};
        data.setDownloadProgressListener(size -> progress[0] = size);
        webDav.run((c, d) -> d.downloadFile(c, report, back.getAbsolutePath()));
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        assertEquals(content.length, progress[0]);

        webDav.run((c, d) -> d.rename(c, report.m_strFileId, "/docs/" + local.getName(), "plan.docx", false));
        webDav.run((c, d) -> d.copy(c, null, "/docs/plan.docx", content.length, null, "/plan-copy.docx"));
        assertEquals("plan-copy", WebStorageAPI.copyFileItem.m_strName);
        webDav.run((c, d) -> d.move(c, null, "/docs/plan.docx", null, "/moved.docx", false));
        assertEquals(3, webDav.list(null, "/").size());
        webDav.run((c, d) -> d.isEmpty(c, null, "/docs/"));

        WebFileProperty property = new WebFileProperty();
        webDav.run((c, d) -> d.getProperty(c, null, "/", property));
        assertEquals(1, property.folderCount);
        assertEquals(2, property.fileCount);
        assertEquals(2L * content.length, property.size);

        webDav.run((c, d) -> d.delete(c, null, "/moved.docx", false));
        webDav.run((c, d) -> d.delete(c, null, "/docs/", true));
        assertEquals(1, webDav.list(null, "/").size());
        assertFalse(new File(server.root, "docs").exists());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        try {
            webDav.signIn("guess", null);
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
        webDav.signIn("secret", null);
        assertEquals(301, webDav.list(null, "/big/").size());
        webDav.failsWith("4001", (c, d) -> d.isEmpty(c, null, "/big/"));
    }
}
