/*
 * Runs Dropbox storage against a local DropboxServer named by the polink.dropbox.server property,
 * with the sign-in token taken from polink.dropbox.token. Sign-in presses a button on a screen,
 * where 0 completes it and 1 ends it with "4001". The round trip also covers updating a file,
 * isEmpty, an oversized upload, a 501-entry listing, cancelling with nothing running, and logging
 * out. Other tests check a cancelled sign-in and a stale token. A further test checks that a paged
 * listing keeps the token it started with after the account's token changes.
 */
package com.obtavex.g.webstorage.polink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.webstorage.StorageClient;
import com.obtavex.g.webstorage.WebStorageException;
import com.obtavex.g.webstorage.polink.dropbox.WSDropboxService;
import com.privenex.office.link.HeldServer;
import com.privenex.office.link.TestHost;
import com.privenex.server.DropboxServer;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DropboxStorageTest {

    private DropboxServer server;
    private StorageClient dropbox;

    @Before
    public void startServer() throws Exception {
        // The server stores files in a temporary folder, accepts one token and reports a display
        // name as the user id.
        server = new DropboxServer(Files.createTempDirectory("dropbox").toFile(), "token-1", "Kim Dropbox");
        System.setProperty("polink.dropbox.server", server.url());
        System.setProperty("polink.dropbox.token", "token-1");
        dropbox = new StorageClient("Dropbox", "dropbox-user");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("polink.dropbox.server");
        System.clearProperty("polink.dropbox.token");
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        dropbox.signIn(null, StorageClient.press(0));
        assertEquals("Kim Dropbox", dropbox.data.userId);
        assertEquals("token-1", dropbox.data.authToken1);
        assertTrue(dropbox.list(null, "/").isEmpty());

        dropbox.run((c, d) -> d.createFolder(c, null, "/", "docs"));
        // The root was empty, so the new folder is the only entry.
        FmFileItem docs = dropbox.list(null, "/").get(0);
        assertTrue(docs.m_bIsFolder);
        assertEquals("docs", docs.m_strName);

        byte[] content = new byte[10000];
        // A fixed seed gives the same 10000 bytes on every run.
        new java.util.Random(7).nextBytes(content);
        File local = File.createTempFile("sheet", ".xlsx");
        Files.write(local.toPath(), content);
        dropbox.run((c, d) -> d.uploadFile(c, docs, local.getAbsolutePath()));
        // Dropbox paths here carry no trailing slash, unlike WebDAV's "/docs/".
        FmFileItem sheet = dropbox.list(null, "/docs").get(0);
        assertEquals(local.getName(), sheet.getFullFileName());
        assertEquals(content.length, sheet.m_nSize);

        File back = File.createTempFile("back", ".xlsx");
        long[] progress = {0};
        dropbox.data.setDownloadProgressListener(size -> progress[0] = size);
        dropbox.run((c, d) -> d.downloadFile(c, sheet, back.getAbsolutePath()));
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        assertEquals(content.length, progress[0]);

        File edited = File.createTempFile("edited", ".xlsx");
        Files.write(edited.toPath(), "second".getBytes());
        FmFileItem source = new FmFileItem();
        source.m_strPath = edited.getParent() + "/";
        source.setName(edited.getName(), "xlsx");
        // updateFile uploads the source's content in place of sheet, which the check reads
        // straight from the server's disk.
        dropbox.run((c, d) -> d.updateFile(c, sheet, source));
        assertArrayEquals("second".getBytes(), Files.readAllBytes(new File(server.root, "docs/" + local.getName()).toPath()));

        dropbox.failsWith("4001", (c, d) -> d.isEmpty(c, null, "/docs"));
        // Both a folder with a file and a missing folder fail isEmpty with "4001".
        dropbox.failsWith("4001", (c, d) -> d.isEmpty(c, null, "/missing"));
        dropbox.run((c, d) -> d.delete(c, null, "/docs/" + local.getName(), false));
        dropbox.run((c, d) -> d.isEmpty(c, null, "/docs"));
        // Once the file is deleted, isEmpty succeeds and the file is gone from disk.
        assertFalse(new File(server.root, "docs/" + local.getName()).exists());

        File huge = File.createTempFile("huge", ".pptx");
        try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
            // 150 MiB plus one byte, made sparse so no data is written.
            sparse.setLength(150L * 1024 * 1024 + 1);
        }
        dropbox.failsWith("4006", (c, d) -> d.uploadFile(c, docs, huge.getAbsolutePath()));
        huge.delete();

        File many = new File(server.root, "many");
        many.mkdir();
        for (int i = 0; i < 501; i++) {
            Files.write(new File(many, i + ".txt").toPath(), new byte[0]);
        }
        // 501 empty files written to the server's disk must all come back from one list call.
        assertEquals(501, dropbox.list(null, "/many").size());

        dropbox.data.wsListener.result = -1;
        dropbox.data.cancelAction(dropbox.app);
        TestHost.runStartedServices();
        // A cancel with no request running still gets a reply; the started service is run and the
        // test waits for result 4001.
        TestHost.waitFor(() -> dropbox.data.wsListener.result == 4001);
        // After the cancel, listing still works; the root holds docs and many.
        assertEquals(2, dropbox.list(null, "/").size());
        dropbox.run((c, d) -> d.logout(c, d.userId, null, dropbox.serviceType));
    }

    @Test
    public void cancelledSignInAndStaleTokenFail() throws Exception {
        try {
            dropbox.signIn(null, StorageClient.press(1));
            fail("signed in without allowing");
        } catch (WebStorageException e) {
            assertEquals("4001", e.getMessage());
        }
        // A refused sign-in stores no token.
        assertNull(dropbox.data.authToken1);
        dropbox.data.setAuthToken("stale", null);
        // A token the server does not accept makes the list fail with "4001" here, not "4008".
        dropbox.failsWith("4001", (c, d) -> d.getFileList(c, null, "/", new ArrayList<>()));
    }

    @Test
    public void requestsKeepTheirOwnTokens() throws Exception {
        File huge = File.createTempFile("huge", ".pptx");
        try (HeldServer held = new HeldServer(); RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
            sparse.setLength(150L * 1024 * 1024 + 1);
            System.setProperty("polink.dropbox.server", held.url());
            // A list request started with token-a is held open, unanswered, at the held server.
            Socket list = held.hold(TestHost.request(WSDropboxService.class, 1002).putExtra("com.obtavex.g.webstorage.PATH", "/docs")
                    .putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", "token-a"));
            dropbox.data.setAuthToken("token-b", null);
            // The account's token changes to token-b, and a later upload of 150 MiB plus one byte
            // fails with "4006".
            dropbox.failsWith("4006", (c, d) -> d.uploadFile(c, new FmFileItem(), huge.getAbsolutePath()));
            HeldServer.answer(list, "{\"entries\": [], \"cursor\": \"c\", \"has_more\": true}");
            try (Socket nextPage = held.take()) {
                // Answering the held page with has_more true makes the service fetch the next
                // page, which must still send token-a.
                assertTrue(HeldServer.head(nextPage).contains("Bearer token-a"));
            }
            held.close();
            // With the held server closed, the running list ends and the service stops.
            TestHost.waitFor(() -> TestHost.stopped(WSDropboxService.class));
        } finally {
            huge.delete();
        }
    }
}
