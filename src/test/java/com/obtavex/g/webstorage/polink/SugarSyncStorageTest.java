/*
 * Tests the SugarSync client with a user name and password against a local SugarSyncServer for
 * "kim"/"pw1", reached through "polink.sugarsync.server". The round-trip test lays out two folders
 * and one file, then copies, moves and deletes them. It checks that item ids follow the paths, as
 * "docs/<name>". It checks that the root's totals include files inside folders. The held-server
 * test proves that a request that is still running keeps the session it was started with after
 * logout.
 */
package com.obtavex.g.webstorage.polink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.webstorage.StorageClient;
import com.obtavex.g.webstorage.WebStorageAPI;
import com.obtavex.g.webstorage.objects.WebFileProperty;
import com.obtavex.g.webstorage.polink.sugarsync.WSSugarSyncService;
import com.privenex.office.link.HeldServer;
import com.privenex.office.link.TestHost;
import com.privenex.server.SugarSyncServer;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SugarSyncStorageTest {

    private SugarSyncServer server;
    private StorageClient sugarSync;

    @Before
    public void startServer() throws Exception {
        server = new SugarSyncServer(Files.createTempDirectory("sugarsync").toFile(), "kim", "pw1");
        System.setProperty("polink.sugarsync.server", server.url());
        sugarSync = new StorageClient("SugarSync", "kim");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("polink.sugarsync.server");
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        // The password goes to sign-in; a wrong one is refused in wrongPasswordIsRefused.
        sugarSync.signIn("pw1", null);
        sugarSync.run((c, d) -> d.createFolder(c, null, "/", "docs"));
        sugarSync.run((c, d) -> d.createFolder(c, null, "/", "old"));
        FmFileItem docs = StorageClient.find(sugarSync.list(null, "/"), "docs");
        File local = File.createTempFile("memo", ".txt");
        Files.write(local.toPath(), "sugar memo".getBytes());
        sugarSync.run((c, d) -> d.uploadFile(c, docs, local.getAbsolutePath()));
        // The uploaded item's id is its path below the root.
        assertEquals("docs/" + local.getName(), WebStorageAPI.uploadFileItem.m_strFileId);
        FmFileItem memo = StorageClient.find(sugarSync.list(docs.m_strFileId, "/docs/"), local.getName());
        File back = File.createTempFile("back", ".txt");
        sugarSync.run((c, d) -> d.downloadFile(c, memo, back.getAbsolutePath()));
        assertArrayEquals("sugar memo".getBytes(), Files.readAllBytes(back.toPath()));

        sugarSync.run((c, d) -> d.rename(c, memo.m_strFileId, "/docs/" + local.getName(), "memo.txt", false));
        // 10 is the byte length of "sugar memo"; the copy goes into "old".
        sugarSync.run((c, d) -> d.copy(c, "docs/memo.txt", "/docs/memo.txt", 10, "old", "/old/"));
        // Moving the original to the root leaves docs empty, while old still holds the copy.
        sugarSync.run((c, d) -> d.move(c, "docs/memo.txt", "/docs/memo.txt", null, "/", false));
        sugarSync.run((c, d) -> d.isEmpty(c, "docs", "/docs/"));
        sugarSync.failsWith("4001", (c, d) -> d.isEmpty(c, "old", "/old/"));
        WebFileProperty property = new WebFileProperty();
        sugarSync.run((c, d) -> d.getProperty(c, null, "/", property));
        // Two folders (docs, old) and two files of 10 bytes each, one at the root and one in old,
        // so 20 in all; the file in old counts as well.
        assertEquals(2, property.folderCount);
        assertEquals(2, property.fileCount);
        assertEquals(20, property.size);

        sugarSync.run((c, d) -> d.delete(c, "old", "/old/", true));
        // Deleting with no id or path is expected to fail with "4001".
        sugarSync.failsWith("4001", (c, d) -> d.delete(c, null, null, true));
        // After old is deleted, the root lists docs and memo.txt.
        assertEquals(2, sugarSync.list(null, "/").size());
        assertTrue(new File(server.root, "memo.txt").exists());
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        sugarSync.failsWith("4008", (c, d) -> d.login(c, "kim", "guess", sugarSync.serviceType));
    }

    @Test
    public void requestsKeepTheirOwnSessions() throws Exception {
        try (HeldServer held = new HeldServer()) {
            System.setProperty("polink.sugarsync.server", held.url());
            // A count request (1010) with session "session-a" is held at the server before any
            // answer is sent.
            Socket count = held.hold(TestHost.request(WSSugarSyncService.class, 1010).putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", "session-a"));
            sugarSync.run((c, d) -> d.logout(c, "kim", null, sugarSync.serviceType));
            // The answer names one subfolder, which leads the service to make a further request
            // for it.
            HeldServer.answer(count, "{\"entries\": [{\"ref\": \"sub\", \"displayName\": \"sub\", \"isFolder\": true, \"size\": 0, \"lastModified\": 0}]}");
            try (Socket subfolder = held.take()) {
                // That further request must still carry "session-a" although logout ran in
                // between.
                assertTrue(HeldServer.head(subfolder).contains("Authorization: session-a"));
            }
            held.close();
            TestHost.waitFor(() -> TestHost.stopped(WSSugarSyncService.class));
        }
    }
}
