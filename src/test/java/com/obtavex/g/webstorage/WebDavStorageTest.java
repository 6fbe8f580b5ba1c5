/*
 * Exercises WebDAV storage against a local WebDavTestServer that knows one user and password, with
 * a fresh server and client for each test. The client's login id joins the server URL and user
 * name with "<>". Two tests check sign-in: a round trip through folder and file operations, and a
 * wrong password being refused. The others cover a 301-entry listing, a login reply broadcast when
 * no caller waits for it, a reply that arrives before its caller starts waiting, and the service
 * stopping only after the last running request ends.
 */
package com.obtavex.g.webstorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.webstorage.objects.WebFileProperty;
import com.obtavex.g.webstorage.objects.WebStorageData;
import com.obtavex.g.webstorage.polink.webdav.WSWebDAVService;
import com.privenex.office.link.HeldServer;
import com.privenex.office.link.TestHost;
import com.privenex.office.link.WebDavTestServer;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebDavStorageTest {

    private WebDavTestServer server;
    private StorageClient webDav;

    @Before
    public void startServer() throws Exception {
        server = new WebDavTestServer("alice", "secret");
        // This is the login id for every request; the same string appears as the LOGINID extra
        // when the service is started directly below.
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
        // For WebDAV the password itself is stored as authToken1.
        assertEquals("secret", data.authToken1);
        assertTrue(webDav.list(null, "/").isEmpty());

        webDav.run((c, d) -> d.createFolder(c, null, "/", "docs"));
        FmFileItem docs = StorageClient.find(webDav.list(null, "/"), "docs");
        assertTrue(docs.m_bIsFolder);

        byte[] content = new byte[20000];
        for (int i = 0; i < content.length; i++) {
            // Each byte is i*31 truncated to 8 bits, for example i=9 gives 279 stored as 23, so
            // misordered or shifted bytes change the array compared later.
            content[i] = (byte) (i * 31);
        }
        File local = File.createTempFile("report", ".docx");
        Files.write(local.toPath(), content);
        webDav.run((c, d) -> d.uploadFile(c, docs, local.getAbsolutePath()));
        // WebStorageAPI.uploadFileItem is static and holds the item from the most recent upload.
        assertEquals(local.getName(), WebStorageAPI.uploadFileItem.getFullFileName());
        FmFileItem report = StorageClient.find(webDav.list(null, "/docs/"), local.getName());
        assertEquals(content.length, report.m_nSize);
        assertEquals("docx", report.m_strExt);

        File back = File.createTempFile("back", ".docx");
        long[] progress = {0};
        // The listener receives the running size, so after the download its last value must equal
        // the whole length, 20000.
        data.setDownloadProgressListener(size -> progress[0] = size);
        webDav.run((c, d) -> d.downloadFile(c, report, back.getAbsolutePath()));
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        assertEquals(content.length, progress[0]);

        // Rename takes the full old path but only the new name, so the file becomes
        // /docs/plan.docx in the same folder.
        webDav.run((c, d) -> d.rename(c, report.m_strFileId, "/docs/" + local.getName(), "plan.docx", false));
        webDav.run((c, d) -> d.copy(c, null, "/docs/plan.docx", content.length, null, "/plan-copy.docx"));
        // copyFileItem keeps the name without its extension, so "plan-copy.docx" reads as
        // "plan-copy".
        assertEquals("plan-copy", WebStorageAPI.copyFileItem.m_strName);
        webDav.run((c, d) -> d.move(c, null, "/docs/plan.docx", null, "/moved.docx", false));
        // The root now holds docs, plan-copy.docx and moved.docx.
        assertEquals(3, webDav.list(null, "/").size());
        // After the move /docs/ is empty, so isEmpty returns; a non-empty folder makes it throw
        // "4001", as the next test shows.
        webDav.run((c, d) -> d.isEmpty(c, null, "/docs/"));

        WebFileProperty property = new WebFileProperty();
        webDav.run((c, d) -> d.getProperty(c, null, "/", property));
        assertEquals(1, property.folderCount);
        assertEquals(2, property.fileCount);
        // Counts are recursive from the root: one folder and two files of 20000 bytes each, 40000
        // in all.
        assertEquals(2L * content.length, property.size);

        webDav.run((c, d) -> d.delete(c, null, "/moved.docx", false));
        webDav.run((c, d) -> d.delete(c, null, "/docs/", true));
        // Only plan-copy.docx is left, and the deleted folder is also gone from the server's disk.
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
        // 301 one-byte files, f0.txt to f300.txt, written straight into the server's folder before
        // signing in.
        for (int i = 0; i < 301; i++) {
            Files.write(new File(big, "f" + i + ".txt").toPath(), new byte[]{(byte) i});
        }
        webDav.signIn("secret", null);
        // A single list call must return all 301 entries.
        assertEquals(301, webDav.list(null, "/big/").size());
        webDav.failsWith("4001", (c, d) -> d.isEmpty(c, null, "/big/"));
    }

    @Test
    public void loginReplyWithoutARequesterStaysInTheApp() throws Exception {
        // Starts the service directly with request 1000 and the credentials as extras, bypassing
        // WebStorageData, so no caller waits for the reply.
        webDav.app.startService(TestHost.request(WSWebDAVService.class, 1000).putExtra("com.obtavex.g.webstorage.LOGINID", server.url() + "<>alice")
                .putExtra("com.obtavex.g.webstorage.PASSWORD", "secret"));
        TestHost.runStartedServices();
        // The reply is a broadcast, so the test runs the started service and polls until one has
        // been sent.
        TestHost.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent reply = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("secret", reply.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
        // The reply is addressed to the app's own package.
        assertEquals(webDav.app.getPackageName(), reply.getPackage());
    }

    @Test
    public void replyBeforeTheCallerWaitsIsKept() throws Exception {
        webDav.signIn("secret", null);
        Context quickReply = new ContextWrapper(webDav.app) {
            @Override
            public ComponentName startService(Intent service) {
                // Setting result to -1 before starting lets the loop see when the reply lands;
                // startService returns only after that, so isEmpty begins waiting for a reply that
                // has already arrived and must still finish.
                webDav.data.wsListener.result = -1;
                ComponentName started = super.startService(service);
                while (webDav.data.wsListener.result == -1) { // the host delivers the reply meanwhile
                    try {
                        Thread.sleep(2);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
                return started;
            }
        };
        // The root is empty after sign-in, so isEmpty succeeds once the kept reply is used.
        TestHost.call(() -> { webDav.data.isEmpty(quickReply, null, "/"); return null; });
    }

    @Test
    public void requestThatEndsLeavesTheServiceToOneStillRunning() throws Exception {
        try (HeldServer held = new HeldServer()) {
            // The held server accepts the connection but does not answer, so this request for
            // another account stays running.
            Socket slow = held.hold(TestHost.request(WSWebDAVService.class, 1009).putExtra("com.obtavex.g.webstorage.LOGINID", held.url() + "<>bob"));
            webDav.signIn("secret", null);
            // The sign-in's request has ended, yet the service must keep running for the held one.
            assertFalse(TestHost.stopped(WSWebDAVService.class));
            slow.close();
            held.close();
            // Closing the held socket and server ends that request, and only then does the service
            // stop.
            TestHost.waitFor(() -> TestHost.stopped(WSWebDAVService.class));
        }
    }
}
