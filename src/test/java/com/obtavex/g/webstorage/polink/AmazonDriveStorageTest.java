/*
 * Runs Amazon Drive storage against a local AmazonDriveServer that the code finds through the
 * polink.amazon.server system property. Sign-in takes its token from polink.amazon.token, which
 * each test sets or leaves unset. The server accepts one token and reports one user id. The tests
 * cover a file round trip with an update, an oversized upload, deleting a missing file, failing
 * sign-ins, and the service outliving a request that ends while another is still running.
 */
package com.obtavex.g.webstorage.polink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.webstorage.StorageClient;
import com.obtavex.g.webstorage.polink.amazoncloud.WSACDService;
import com.privenex.office.link.HeldServer;
import com.privenex.office.link.TestHost;
import com.privenex.server.AmazonDriveServer;

import java.io.File;
import java.net.Socket;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonDriveStorageTest {

    private AmazonDriveServer server;
    private StorageClient amazon;

    @Before
    public void startServer() throws Exception {
        // The server stores files in a fresh temporary folder and knows one token and one user id.
        server = new AmazonDriveServer(Files.createTempDirectory("amazon").toFile(), "amzn-token", "A1B2C3");
        System.setProperty("polink.amazon.server", server.url());
        amazon = new StorageClient("Amazon Drive", "amazon-user");
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("polink.amazon.server");
        // Both properties are process-wide, so they are cleared to keep one test's server or token
        // out of the next.
        System.clearProperty("polink.amazon.token");
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        System.setProperty("polink.amazon.token", "amzn-token");
        // Amazon sign-in takes no password; the token property set above supplies the token.
        amazon.signIn(null, null);
        assertEquals("A1B2C3", amazon.data.userId);
        assertEquals("amzn-token", amazon.data.authToken1);

        amazon.run((c, d) -> d.createFolder(c, null, "/", "docs"));
        FmFileItem docs = StorageClient.find(amazon.list(null, "/"), "docs");
        File local = File.createTempFile("slides", ".pptx");
        Files.write(local.toPath(), "first".getBytes());
        amazon.run((c, d) -> d.uploadFile(c, docs, local.getAbsolutePath()));
        // Amazon lists by folder id as well as path, so the folder's id is passed.
        FmFileItem slides = StorageClient.find(amazon.list(docs.m_strFileId, "/docs/"), local.getName());

        Files.write(local.toPath(), "second".getBytes());
        FmFileItem edited = new FmFileItem();
        edited.m_strFileId = slides.m_strFileId;
        // edited describes the local source of the update: its folder with a trailing slash, then
        // name and extension separately.
        edited.m_strPath = local.getParent() + "/";
        edited.setName(local.getName(), "pptx");
        amazon.run((c, d) -> d.updateFile(c, slides, edited));
        File back = File.createTempFile("back", ".pptx");
        amazon.run((c, d) -> d.downloadFile(c, slides, back.getAbsolutePath()));
        assertArrayEquals("second".getBytes(), Files.readAllBytes(back.toPath()));

        File huge = File.createTempFile("huge", ".mp4");
        try (RandomAccessFile sparse = new RandomAccessFile(huge, "rw")) {
            // A sparse file of 150 MiB plus one byte, just over the size that fails with "4006",
            // made without writing the data.
            sparse.setLength(150L * 1024 * 1024 + 1);
        }
        amazon.failsWith("4006", (c, d) -> d.uploadFile(c, docs, huge.getAbsolutePath()));
        huge.delete();

        // Delete goes by file id alone, with a null path.
        amazon.run((c, d) -> d.delete(c, slides.m_strFileId, null, false));
        assertTrue(amazon.list(docs.m_strFileId, "/docs/").isEmpty());
        // Deleting the same id again fails with "4009".
        amazon.failsWith("4009", (c, d) -> d.delete(c, slides.m_strFileId, null, false));
    }

    @Test
    public void signInNeedsAnAmazonUser() throws Exception {
        // With no token property set, sign-in fails with "4001"; with a token the server does not
        // accept, it fails with "4008".
        amazon.failsWith("4001", (c, d) -> d.login(c, "amazon-user", null, amazon.serviceType));
        System.setProperty("polink.amazon.token", "revoked");
        amazon.failsWith("4008", (c, d) -> d.login(c, "amazon-user", null, amazon.serviceType));
    }

    @Test
    public void requestThatEndsLeavesTheServiceToOneStillRunning() throws Exception {
        try (HeldServer held = new HeldServer()) {
            System.setProperty("polink.amazon.server", held.url());
            // Request 1002 goes to the held server, which never answers, so it keeps running.
            Socket slow = held.hold(TestHost.request(WSACDService.class, 1002));
            // This request ends with "4001" while the held one is still open, and the service must
            // not stop.
            amazon.failsWith("4001", (c, d) -> d.delete(c, null, "/gone.pptx", false));
            assertFalse(TestHost.stopped(WSACDService.class));
            slow.close();
            held.close();
            TestHost.waitFor(() -> TestHost.stopped(WSACDService.class));
        }
    }
}
