/*
 * Runs the OneDrive client against a local OneDriveServer that accepts the token "ms-token" and
 * reports the user "Kim OneDrive". The server's address goes through "polink.onedrive.server". A
 * test supplies its token through "polink.onedrive.token" before sign-in. stopServer clears both
 * properties so neither leaks into the next test. The round-trip test builds a folder and a file,
 * then checks copy, move, rename, delete and the root's totals in that order, each step relying on
 * the state the earlier ones left.
 */
package com.obtavex.g.webstorage.polink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.webstorage.StorageClient;
import com.obtavex.g.webstorage.WebStorageAPI;
import com.obtavex.g.webstorage.objects.WebFileProperty;
import com.privenex.server.OneDriveServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OneDriveStorageTest {

    private OneDriveServer server;
    private StorageClient oneDrive;

    @Before
    public void startServer() throws Exception {
        // The token and display name given here are what sign-in must present and report back.
        server = new OneDriveServer(Files.createTempDirectory("onedrive").toFile(), "ms-token", "Kim OneDrive");
        System.setProperty("polink.onedrive.server", server.url());
        oneDrive = new StorageClient("OneDrive", "onedrive-user");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("polink.onedrive.server");
        System.clearProperty("polink.onedrive.token");
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        // Without this property, login fails with "4001" (see signInNeedsAMicrosoftUser).
        System.setProperty("polink.onedrive.token", "ms-token");
        oneDrive.signIn(null, null);
        // The user id taken on sign-in is the server's display name, not the user name the client
        // was built with.
        assertEquals("Kim OneDrive", oneDrive.data.userId);
        oneDrive.run((c, d) -> d.createFolder(c, null, "/", "docs"));
        FmFileItem docs = StorageClient.find(oneDrive.list(null, "/"), "docs");
        File local = File.createTempFile("minutes", ".docx");
        Files.write(local.toPath(), "one drive".getBytes());
        oneDrive.run((c, d) -> d.uploadFile(c, docs, local.getAbsolutePath()));
        FmFileItem minutes = StorageClient.find(oneDrive.list(docs.m_strFileId, "/docs/"), local.getName());
        File back = File.createTempFile("back", ".docx");
        oneDrive.run((c, d) -> d.downloadFile(c, minutes, back.getAbsolutePath()));
        assertArrayEquals("one drive".getBytes(), Files.readAllBytes(back.toPath()));

        oneDrive.run((c, d) -> d.rename(c, minutes.m_strFileId, null, "minutes.docx", false));
        // 9 is the byte length of "one drive"; the copy lands in the root, and its result is read
        // from the static copyFileItem.
        oneDrive.run((c, d) -> d.copy(c, "docs/minutes.docx", null, 9, null, "/"));
        assertEquals("minutes", WebStorageAPI.copyFileItem.m_strName);
        oneDrive.failsWith("4001", (c, d) -> d.isEmpty(c, "docs", "/docs/"));
        // The move is expected to fail while the root already holds the copy; once that copy is
        // deleted, the same move succeeds.
        oneDrive.failsWith(null, (c, d) -> d.move(c, "docs/minutes.docx", null, "root", "/", false));
        oneDrive.run((c, d) -> d.delete(c, "minutes.docx", "/minutes.docx", false));
        oneDrive.run((c, d) -> d.move(c, "docs/minutes.docx", null, "root", "/", false));
        assertTrue(new File(server.root, "minutes.docx").exists());
        // After the move the old id "docs/minutes.docx" is gone, so renaming it fails with "4009",
        // and docs is empty again.
        oneDrive.failsWith("4009", (c, d) -> d.rename(c, "docs/minutes.docx", null, "x.docx", false));
        oneDrive.run((c, d) -> d.isEmpty(c, "docs", "/docs/"));
        WebFileProperty property = new WebFileProperty();
        oneDrive.run((c, d) -> d.getProperty(c, null, "/", property));
        // The root now holds docs, which is empty, and minutes.docx with its 9 bytes.
        assertEquals(1, property.folderCount);
        assertEquals(1, property.fileCount);
        assertEquals(9, property.size);
        // The last flag is passed true for the folder; afterwards only minutes.docx remains at the
        // root.
        oneDrive.run((c, d) -> d.delete(c, "docs", "/docs/", true));
        assertEquals(1, oneDrive.list(null, "/").size());
    }

    @Test
    public void signInNeedsAMicrosoftUser() throws Exception {
        // The first login has no token property set; the second has a token the server doesn't
        // accept, and each gets its own failure code.
        oneDrive.failsWith("4001", (c, d) -> d.login(c, "onedrive-user", null, oneDrive.serviceType));
        System.setProperty("polink.onedrive.token", "stale");
        oneDrive.failsWith("4008", (c, d) -> d.login(c, "onedrive-user", null, oneDrive.serviceType));
    }
}
