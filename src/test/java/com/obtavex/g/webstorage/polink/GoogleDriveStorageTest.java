/*
 * Exercises the Google Drive storage client end to end against a local DriveServer kept over a
 * temporary folder. Each test starts the server and points the client at it through the
 * "polink.google.server" system property. It puts the account KIM on the Robolectric device and
 * signs in before the test body runs. Each test body chains steps through StorageClient.run and
 * failsWith, and later steps depend on items earlier steps created. stopServer stops the server
 * and clears the property so later tests don't see this server's address.
 */
package com.obtavex.g.webstorage.polink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.obtavex.g.FmFileItem;
import com.obtavex.g.webstorage.StorageClient;
import com.obtavex.g.webstorage.WebStorageAPI;
import com.obtavex.g.webstorage.objects.WebFileProperty;
import com.obtavex.g.webstorage.polink.google.WSGoogleService;
import com.privenex.office.link.HeldServer;
import com.privenex.office.link.TestHost;
import com.privenex.server.DriveServer;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GoogleDriveStorageTest {

    /**
     * The same Account object is added to the device, used as the client's user name and removed
     * again in the account test, so all three must agree on it.
     */
    private static final Account KIM = new Account("kim@gmail.example", "com.google");
    private DriveServer server;
    private StorageClient drive;

    @Before
    public void startServer() throws Exception {
        server = new DriveServer(Files.createTempDirectory("drive").toFile());
        System.setProperty("polink.google.server", server.url());
        // The account has to exist on the device before signIn at the next lines.
        shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication())).addAccount(KIM);
        drive = new StorageClient("Google Drive", KIM.name);
        drive.signIn(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("polink.google.server");
    }

    private static FmFileItem local(File file) {
        FmFileItem item = new FmFileItem();
        // The parent folder is given with a trailing "/", the form the item's path takes here.
        item.m_strPath = file.getParent() + "/";
        item.setName(file.getName(), WebStorageAPI.cutFileName(file.getName()));
        return item;
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        // Sign-in in startServer must have left a first token on the client's data.
        assertTrue(drive.data.authToken1 != null);
        // Written straight into the server's folder with no upload, so it is listed at the root;
        // the listing matches it later under "Notes", without ".gdoc".
        Files.write(new File(server.root, "Notes.gdoc").toPath(), "Hello notes".getBytes());
        drive.run((c, d) -> d.createFolder(c, null, "/", "docs"));
        FmFileItem docs = StorageClient.find(drive.list(null, "/"), "docs");

        File local = File.createTempFile("budget", ".xlsx");
        Files.write(local.toPath(), "version one".getBytes());
        drive.run((c, d) -> d.uploadFile(c, docs, local.getAbsolutePath()));
        // The folder is listed by the id from the root listing together with its path "/docs/".
        FmFileItem budget = StorageClient.find(drive.list(docs.m_strFileId, "/docs/"), local.getName());
        Files.write(local.toPath(), "version two!".getBytes());
        // The same local file now holds the 12 bytes "version two!", so the download below must
        // match the updated content, not "version one".
        drive.run((c, d) -> d.updateFile(c, budget, local(local)));
        File back = File.createTempFile("back", ".xlsx");
        drive.run((c, d) -> d.downloadFile(c, budget, back.getAbsolutePath()));
        assertArrayEquals("version two!".getBytes(), Files.readAllBytes(back.toPath()));

        FmFileItem notes = StorageClient.find(drive.list(null, "/"), "Notes");
        // The extension is set before download, and the bytes that come back must equal the text
        // written to Notes.gdoc.
        notes.m_strExt = "txt";
        drive.run((c, d) -> d.downloadFile(c, notes, back.getAbsolutePath()));
        assertEquals("Hello notes", new String(Files.readAllBytes(back.toPath())));

        drive.run((c, d) -> d.rename(c, budget.m_strFileId, null, "plan.xlsx", false));
        ArrayList<FmFileItem> found = new ArrayList<>();
        drive.run((c, d) -> d.search(c, "plan", "/", found));
        // The name is matched without its extension: "plan.xlsx" is found as "plan".
        assertEquals("plan", found.get(0).m_strName);
        WebFileProperty property = new WebFileProperty();
        drive.run((c, d) -> d.getProperty(c, null, "/", property));
        // The root holds one folder (docs) and two files (Notes and plan), and the expected size
        // of 12 equals the bytes of "version two!".
        assertEquals(1, property.folderCount);
        assertEquals(2, property.fileCount);
        assertEquals(12, property.size);

        // "4001" is expected while plan is still inside docs; after the delete on the next line
        // the same call succeeds.
        drive.failsWith("4001", (c, d) -> d.isEmpty(c, docs.m_strFileId, "/docs/"));
        drive.run((c, d) -> d.delete(c, found.get(0).m_strFileId, null, false));
        drive.run((c, d) -> d.isEmpty(c, docs.m_strFileId, "/docs/"));
        // The second delete of the same id must fail with "4009".
        drive.failsWith("4009", (c, d) -> d.delete(c, found.get(0).m_strFileId, null, false));
    }

    @Test
    public void accountLeavingTheDeviceCancelsItsAuthorisation() throws Exception {
        AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication()).removeAccountExplicitly(KIM);
        // The condition holds at once, but waitFor still idles the main looper once, so the
        // removal is delivered before the next call.
        TestHost.waitFor(() -> true);
        drive.failsWith("4008", (c, d) -> d.getFileList(c, null, "/", new ArrayList<>()));

        shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication())).addAccount(KIM);
        // The account is back on the device, but the server has withdrawn it, so login is still
        // expected to fail with "4008".
        server.withdraw(KIM.name);
        drive.failsWith("4008", (c, d) -> d.login(c, KIM.name, null, drive.serviceType));
    }

    @Test
    public void requestsKeepTheirOwnTokens() throws Exception {
        try (HeldServer held = new HeldServer()) {
            System.setProperty("polink.google.server", held.url());
            // A list request (1002) carrying "token-a" is started and held open at the server
            // before any answer is sent.
            Socket list = held.hold(TestHost.request(WSGoogleService.class, 1002).putExtra("com.obtavex.g.webstorage.LOGINID", KIM.name)
                    .putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", "token-a"));
            // Logout runs while the list request is still unanswered.
            drive.run((c, d) -> d.logout(c, d.userId, null, drive.serviceType));
            // Answering the list lets the held service go on to its next request.
            HeldServer.answer(list, "{\"files\": []}");
            try (Socket folder = held.take()) {
                // That next request must still carry the token it was started with, despite the
                // logout in between.
                assertTrue(HeldServer.head(folder).contains("Bearer token-a"));
            }
            // Closing the server means no further request can connect, and the service is then
            // waited on until it has stopped itself.
            held.close();
            TestHost.waitFor(() -> TestHost.stopped(WSGoogleService.class));
        }
    }
}
