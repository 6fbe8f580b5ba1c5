/*
 * Runs Box storage over a local folder named by the polink.box.folder property, with the login
 * name taken from polink.box.login. Sign-in opens BoxActivity, which starts Box's OAuthActivity
 * for a result. The oauth helper builds that screen, presses one of its buttons and hands the
 * result back. In these tests button 0 completes sign-in and button 1 ends it with "4001". The
 * tests cover a file round trip, refreshing expired access tokens, cancelling a download from its
 * progress callback, and a sign-in cancelled while another account's request runs.
 */
package com.obtavex.g.webstorage.polink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.obtavex.g.FmFileItem;
import com.obtavex.g.FmWebStorageAccount;
import com.obtavex.g.webstorage.StorageClient;
import com.obtavex.g.webstorage.WebStorageAPI;
import com.obtavex.g.webstorage.WebStorageException;
import com.obtavex.g.webstorage.objects.WebFileProperty;
import com.obtavex.g.webstorage.polink.boxnet.BoxActivity;
import com.obtavex.g.webstorage.polink.boxnet.WSBoxnetService;
import com.privenex.office.link.TestHost;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoxStorageTest {

    private File root;
    private StorageClient box;

    @Before
    public void account() throws Exception {
        root = Files.createTempDirectory("box").toFile();
        System.setProperty("polink.box.folder", root.getAbsolutePath());
        System.setProperty("polink.box.login", "kim@box.example");
        box = new StorageClient("Box", "box-user");
    }

    /** Answers Box's OAuth screen, which BoxActivity opens, with its button index. */
    private static Consumer<Activity> oauth(int button) {
        return boxActivity -> {
            // Takes the intent BoxActivity started for a result and builds the OAuth screen from
            // it.
            Intent request = shadowOf(boxActivity).getNextStartedActivityForResult().intent;
            OAuthActivity screen = Robolectric.buildActivity(OAuthActivity.class, request).setup().get();
            StorageClient.press(button).accept(screen);
            // Returns the OAuth screen's result code and intent to BoxActivity, as the system
            // would.
            shadowOf(boxActivity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        };
    }

    @Test
    public void signedInUserWorksWithFilesRoundTrip() throws Exception {
        box.signIn(null, oauth(0));
        // The user id is the login name set in the property.
        assertEquals("kim@box.example", box.data.userId);
        assertTrue(box.list(null, "/").isEmpty());

        box.run((c, d) -> d.createFolder(c, null, "/", "docs"));
        FmFileItem docs = StorageClient.find(box.list(null, "/"), "docs");
        byte[] content = "quarterly numbers".getBytes();
        File local = File.createTempFile("report", ".docx");
        Files.write(local.toPath(), content);
        box.run((c, d) -> d.uploadFile(c, docs, local.getAbsolutePath()));
        assertEquals(local.getName(), WebStorageAPI.uploadFileItem.getFullFileName());
        // Box lists a folder by its id, and the listed entries show that ids here are paths
        // relative to the Box folder, such as "docs".
        FmFileItem report = StorageClient.find(box.list(docs.m_strFileId, "/docs/"), local.getName());

        File back = File.createTempFile("back", ".docx");
        box.run((c, d) -> d.downloadFile(c, report, back.getAbsolutePath()));
        assertArrayEquals(content, Files.readAllBytes(back.toPath()));

        box.run((c, d) -> d.rename(c, report.m_strFileId, null, "plan.docx", false));
        // docs still holds plan.docx, so it is not empty.
        box.failsWith("4001", (c, d) -> d.isEmpty(c, "docs", "/docs/"));
        // Moves by id "docs/plan.docx" to the target id "0", which is paired with the root path
        // "/".
        box.run((c, d) -> d.move(c, "docs/plan.docx", null, "0", "/", false));
        // The source no longer exists after the first move, so the same move fails with "4009".
        box.failsWith("4009", (c, d) -> d.move(c, "docs/plan.docx", null, "0", "/", false));
        // plan.docx has left docs, so isEmpty now succeeds.
        box.run((c, d) -> d.isEmpty(c, "docs", "/docs/"));
        box.run((c, d) -> d.copy(c, "plan.docx", "/plan.docx", content.length, "docs", "/docs/"));
        // copyFileItem holds the copied name without its extension.
        assertEquals("plan", WebStorageAPI.copyFileItem.m_strName);

        WebFileProperty property = new WebFileProperty();
        box.run((c, d) -> d.getProperty(c, null, "/", property));
        assertEquals(1, property.folderCount);
        assertEquals(2, property.fileCount);
        // One folder and two files of "quarterly numbers", 17 bytes each: 34 bytes.
        assertEquals(2 * content.length, property.size);
        // The recursive delete removes docs and its copy, leaving plan.docx in the root.
        box.run((c, d) -> d.delete(c, "docs", "/docs/", true));
        assertEquals(1, box.list(null, "/").size());
    }

    @Test
    public void expiredAccessTokenIsRefreshedAndKept() throws Exception {
        box.signIn(null, oauth(0));
        // authToken2 holds the access token, which refresh replaces.
        String accessToken = box.data.authToken2;
        BoxAndroidClient.expireAccessTokens();
        assertTrue(box.list(null, "/").isEmpty());
        // Listing after the tokens expire still works, and the refreshed access token is kept on
        // the data.
        assertNotEquals(accessToken, box.data.authToken2);
        BoxAndroidClient.expireAccessTokens();
        box.failsWith("4009", (c, d) -> d.delete(c, "missing.docx", "/missing.docx", false));
        // A request that fails after a refresh still leaves a working token behind.
        assertTrue(box.list(null, "/").isEmpty());

        box.data.setAuthToken("unknown", "unknown");
        // Tokens the client does not know cannot be refreshed, so the request fails with "4008".
        box.failsWith("4008", (c, d) -> d.getFileList(c, null, "/", new java.util.ArrayList<>()));
    }

    @Test
    public void cancelledDownloadFailsItsCaller() throws Exception {
        box.signIn(null, oauth(0));
        // 8 MiB of zero bytes, enough for the download to report progress before it ends.
        Files.write(new File(root, "film.mp4").toPath(), new byte[8 << 20]);
        FmFileItem film = StorageClient.find(box.list(null, "/"), "film.mp4");
        box.data.setDownloadProgressListener(size -> {
            try {
                // The listener removes itself first so the cancel is sent only once.
                box.data.setDownloadProgressListener(null);
                box.data.cancelAction(box.app);
            } catch (WebStorageException e) {
                throw new AssertionError(e);
            }
        });
        // The cancelled download fails with "4001".
        box.failsWith("4001", (c, d) -> d.downloadFile(c, film, File.createTempFile("film", ".mp4").getAbsolutePath()));
    }

    @Test
    public void cancelledSignInFails() throws Exception {
        // A second account, "box-other", becomes the current account and is the one that signs in.
        StorageClient other = new StorageClient("Box", "box-other");
        try {
            // while the sign-in screen is shown, another account's request runs and ends
            other.signIn(null, screen -> {
                if (!(screen instanceof BoxActivity)) {
                    return; // Box's own screen, which BoxActivity answers below
                }
                FmWebStorageAccount.m_strCurrentID = "box-user";
                // Box's account gets made-up tokens, so its request fails with "4008" while the
                // other sign-in is still waiting.
                box.data.setAuthToken("refresh-x", "access-x");
                try {
                    box.failsWith("4008", (c, d) -> d.getFileList(c, null, "/", new java.util.ArrayList<>()));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                // That request has ended, but the service must keep running for the waiting
                // sign-in.
                assertFalse(TestHost.stopped(WSBoxnetService.class));
                FmWebStorageAccount.m_strCurrentID = "box-other";
                // The current account is restored before button 1 is pressed, so the refusal
                // reaches the waiting sign-in, which then fails with "4001".
                oauth(1).accept(screen);
            });
            org.junit.Assert.fail("signed in without allowing");
        } catch (com.obtavex.g.webstorage.WebStorageException e) {
            assertEquals("4001", e.getMessage());
        }
    }
}
