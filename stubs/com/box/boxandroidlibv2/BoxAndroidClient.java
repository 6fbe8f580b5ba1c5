/*
 * Unlike the Box SDK's client, which calls Box's REST API over the network, this stub serves a
 * local folder and touches no network.
 */
package com.box.boxandroidlibv2;

import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Box SDK's client (the SDK and Box's servers are not reachable here). The Box
 * account is a local folder (the setting "polink.box.folder") whose user is "polink.box.login".
 * An item's id is its path in that folder, "0" for the root. Access tokens are checked on every
 * call (BoxServerException with status 401 when unknown); a refresh gives a new access token and
 * a new refresh token and retires the old ones.
 */
public class BoxAndroidClient {

    /**
     * Tokens here are random UUIDs kept in these process-wide sets and shared by every client,
     * whereas with Box the tokens are issued and checked by its servers.
     */
    private static final Set<String> sAccessTokens = Collections.synchronizedSet(new HashSet<>());
    private static final Set<String> sRefreshTokens = Collections.synchronizedSet(new HashSet<>());

    private BoxAndroidOAuthData mAuthData;

    /** An item of the account. */
    public static class BoxItem {
        public String id;
        public String name;
        public boolean isFolder;
        public long size;
        public long modifiedAt;
    }

    public class UsersManager {
        public User getCurrentUser(Object requestObject) throws BoxRestException, BoxServerException {
            checkToken();
            return new User();
        }
    }

    public static class User {
        public String getLogin() {
            return System.getProperty("polink.box.login", "box-user@example.com");
        }
    }

    /**
     * All arguments are ignored here, whereas the SDK's client uses the client id and secret when
     * it refreshes tokens.
     */
    public BoxAndroidClient(String clientId, String clientSecret, Object hubParser, Object serializer, Object config) {
    }

    /** New tokens for a user who allowed the app (the OAuth screen's answer). */
    public static BoxAndroidOAuthData issueTokens() {
        BoxAndroidOAuthData data = new BoxAndroidOAuthData(UUID.randomUUID().toString(), UUID.randomUUID().toString());
        sAccessTokens.add(data.getAccessToken());
        sRefreshTokens.add(data.getRefreshToken());
        return data;
    }

    /** Every access token issued so far stops working (they have timed out). */
    public static void expireAccessTokens() {
        sAccessTokens.clear();
    }

    public void authenticate(BoxAndroidOAuthData authData) {
        mAuthData = authData;
    }

    public BoxAndroidOAuthData getAuthData() throws AuthFatalFailureException {
        if (mAuthData == null) {
            throw new AuthFatalFailureException("not authenticated");
        }
        return mAuthData;
    }

    public UsersManager getUsersManager() {
        return new UsersManager();
    }

    /** Trades the refresh token for new tokens, which this client uses from now on. */
    public BoxAndroidOAuthData refresh() throws AuthFatalFailureException {
        if (mAuthData == null || !sRefreshTokens.remove(mAuthData.getRefreshToken())) {
            throw new AuthFatalFailureException("the refresh token is not valid");
        }
        sAccessTokens.remove(mAuthData.getAccessToken());
        mAuthData = issueTokens();
        return mAuthData;
    }

    private void checkToken() throws BoxServerException {
        if (mAuthData == null || !sAccessTokens.contains(mAuthData.getAccessToken())) {
            throw new BoxServerException("401");
        }
    }

    private static File root() {
        return new File(System.getProperty("polink.box.folder"));
    }

    private File file(String id) throws BoxServerException {
        checkToken();
        File file = id == null || id.equals("0") ? root() : new File(root(), id);
        if (!file.exists()) {
            throw new BoxServerException("404");
        }
        return file;
    }

    private static BoxItem item(File file) {
        BoxItem item = new BoxItem();
        String path = root().toPath().relativize(file.toPath()).toString();
        item.id = path.isEmpty() ? "0" : path;
        item.name = file.getName();
        item.isFolder = file.isDirectory();
        item.size = file.isDirectory() ? 0 : file.length();
        item.modifiedAt = file.lastModified();
        return item;
    }

    public List<BoxItem> getFolderItems(String folderId) throws BoxServerException {
        List<BoxItem> items = new ArrayList<>();
        File[] children = file(folderId).listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            items.add(item(children[i]));
        }
        return items;
    }

    public BoxItem createFolder(String parentId, String name) throws BoxServerException {
        File folder = new File(file(parentId), name);
        if (!folder.mkdir()) {
            throw new BoxServerException("409");
        }
        return item(folder);
    }

    public void delete(String id) throws BoxServerException {
        deleteAll(file(id));
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    public InputStream download(String fileId) throws BoxServerException, IOException {
        return new FileInputStream(file(fileId));
    }

    public BoxItem upload(String parentId, String name, InputStream content) throws BoxServerException, IOException {
        File target = new File(file(parentId), name);
        Files.copy(content, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return item(target);
    }

    public BoxItem uploadNewVersion(String fileId, InputStream content) throws BoxServerException, IOException {
        File target = file(fileId);
        Files.copy(content, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return item(target);
    }

    public BoxItem rename(String id, String name) throws BoxServerException, IOException {
        File source = file(id);
        return item(Files.move(source.toPath(), source.toPath().resolveSibling(name)).toFile());
    }

    public BoxItem copy(String id, String parentId) throws BoxServerException, IOException {
        File source = file(id);
        return item(Files.copy(source.toPath(), new File(file(parentId), source.getName()).toPath()).toFile());
    }

    public BoxItem move(String id, String parentId) throws BoxServerException, IOException {
        File source = file(id);
        return item(Files.move(source.toPath(), new File(file(parentId), source.getName()).toPath()).toFile());
    }
}
