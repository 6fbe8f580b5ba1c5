/*
 * Runs SugarSync requests for one account through one commons HttpClient. login posts the user
 * name and password and keeps the reply's Location header as the token. send attaches that token
 * and any JSON body, then reads the reply into an HttpResponse. code maps HTTP statuses to the
 * service codes, and item parses a successful reply into a caller's parcel. contents lists a
 * folder for listing, emptiness and property counts. Each public call except token handling and
 * logout runs inside WSRest.run and returns a code.
 */
package com.obtavex.g.webstorage.polink.sugarsync;

import android.content.Context;
import android.net.Uri;

import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.polink.WSRest;
import com.obtavex.g.webstorage.polink.WSTransfer;
import com.obtavex.g.webstorage.polink.sugarsync.util.HttpResponse;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.FileRequestEntity;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A SugarSync account's operations over its API (the setting "polink.sugarsync.server", ending
 * in "/"), signed in with user name and password; each reply comes wrapped in an HttpResponse.
 * Codes: 4000 success, 4001 failure, 4008 unauthorized, 4009 not found.
 */
public class SugarSyncServiceOperation {

    private final Context context;
    /**
     * One client serves every request of this operation, and each request's connection is released
     * after its reply has been read.
     */
    private final HttpClient client = new HttpClient();
    private String mAuthToken;

    public SugarSyncServiceOperation(Context context) {
        this.context = context;
    }

    /** A folder that the caller passes as a parent is the root when its id is missing; any other item needs its id. */
    private static String url(String resource, String id) {
        // Only a folder may go without an id: url("folder", "") gives the setting followed by
        // "folder/root", while url("item", null) throws NullPointerException.
        boolean root = resource.equals("folder") && (id == null || id.isEmpty());
        return System.getProperty("polink.sugarsync.server") + resource + "/" + Uri.encode(root ? "root" : Objects.requireNonNull(id));
    }

    private static int code(HttpResponse response) {
        int status = response.getHttpStatusCode();
        // 401 gives 4008 and 404 gives 4009. Any 2xx, such as 201, gives 4000, and anything else,
        // such as 500, gives 4001.
        return status == 401 ? 4008 : status == 404 ? 4009 : status >= 200 && status < 300 ? 4000 : 4001;
    }

    private HttpResponse send(HttpMethod method, Object json) throws Exception {
        if (mAuthToken != null) {
            // The token is sent as it is, with no Bearer prefix.
            method.setRequestHeader("Authorization", mAuthToken);
        }
        // A JSON body needs a POST or PUT; passing one with a GET or DELETE throws
        // ClassCastException.
        if (json != null) {
            ((EntityEnclosingMethod) method).setRequestEntity(new StringRequestEntity(json.toString(), "application/json", "UTF-8"));
        }
        try {
            int status = client.executeMethod(method);
            // The body is read as a string before the finally releases the connection, so the
            // HttpResponse stays usable afterwards.
            return new HttpResponse(status, method.getResponseBodyAsString(), method.getResponseHeaders());
        } finally {
            method.releaseConnection();
        }
    }

    /** The reply's item into the parcel; the reply's code. */
    private static int item(HttpResponse response, String parentPath, FileInfoParcel parcel) throws Exception {
        // The reply is parsed only on success and only when a parcel is given, but its code is
        // returned either way.
        if (code(response) == 4000 && parcel != null) {
            parcel.setFileInfo(info(new JSONObject(response.getResponseBody()), parentPath));
        }
        return code(response);
    }

    private static FileInfo info(JSONObject entry, String parentPath) throws Exception {
        FileInfo info = new FileInfo();
        info.id = entry.getString("ref");
        info.name = entry.getString("displayName");
        info.isFolder = entry.getBoolean("isFolder");
        info.size = entry.getLong("size");
        info.updateTime = entry.getLong("lastModified");
        info.parentPath = parentPath;
        return info;
    }

    /** The folder's entries; a reply that is not a success fails with its code. */
    private ArrayList<FileInfo> contents(String fileId, String path) throws Exception {
        HttpResponse response = send(new GetMethod(url("folder", fileId) + "/contents"), null);
        if (code(response) != 4000) {
            throw new WSRest.Failure(response.getHttpStatusCode());
        }
        ArrayList<FileInfo> infos = new ArrayList<>();
        JSONArray entries = new JSONObject(response.getResponseBody()).getJSONArray("entries");
        for (int i = 0; i < entries.length(); i++) {
            infos.add(info(entries.getJSONObject(i), path));
        }
        return infos;
    }

    public int login(String userName, String password) {
        return WSRest.run(() -> {
            // The token is cleared first, so the authorization request goes out without an old
            // token header.
            mAuthToken = null;
            HttpResponse response = send(new PostMethod(System.getProperty("polink.sugarsync.server") + "authorization"),
                    new JSONObject().put("username", userName).put("password", password));
            if (code(response) == 4000) {
                // The token is the Location header of a successful reply.
                mAuthToken = response.getHeader("Location").getValue();
            }
            return code(response);
        });
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public void setAuthToken(String authToken) {
        mAuthToken = authToken;
    }

    public int logout() {
        mAuthToken = null;
        return 4000;
    }

    public int getFileList(String fileId, String path, ArrayList<FileInfoParcel> list) {
        return WSRest.run(() -> {
            for (FileInfo info : contents(fileId, path)) {
                FileInfoParcel parcel = new FileInfoParcel();
                parcel.setFileInfo(info);
                list.add(parcel);
            }
            return 4000;
        });
    }

    public int createFolder(String fileId, String path, String name, FileInfoParcel info) {
        return WSRest.run(() -> item(send(new PostMethod(url("folder", fileId)), new JSONObject().put("displayName", name).put("isFolder", true)), path, info));
    }

    public int delete(String fileId, String path, boolean isFolder) {
        return WSRest.run(() -> code(send(new DeleteMethod(url("item", fileId)), null)));
    }

    public int download(String fileId, String path, String filePath, String packageName, String action) {
        return WSRest.run(() -> {
            // This request does not go through send, because the body must stay an open stream
            // until WSTransfer has copied it. The connection is released only after that.
            GetMethod method = new GetMethod(url("file", fileId) + "/data");
            method.setRequestHeader("Authorization", mAuthToken);
            try {
                HttpResponse response = new HttpResponse(client.executeMethod(method), null, method.getResponseHeaders(), method.getResponseBodyAsStream());
                // A status other than success returns its code without writing a file.
                return code(response) != 4000 ? code(response)
                        : WSTransfer.download(context, response.getInputStream(), filePath, packageName, action, () -> false);
            } finally {
                method.releaseConnection();
            }
        });
    }

    /** Creates the file in the folder fileId, then sends its data. */
    public int upload(String filePath, String fileId, String path, FileInfoParcel info) {
        return WSRest.run(() -> {
            File file = new File(filePath);
            // The created file's Location header is passed to update as its id, so the data goes
            // in a second request.
            HttpResponse created = send(new PostMethod(url("folder", fileId)), new JSONObject().put("displayName", file.getName()).put("isFolder", false));
            if (code(created) != 4000) {
                // If creating fails, no data is sent.
                return code(created);
            }
            return update(filePath, created.getHeader("Location").getValue(), path, info);
        });
    }

    /** Sends the local file as the data of the SugarSync file fileId. */
    public int update(String filePath, String fileId, String path, FileInfoParcel info) {
        return WSRest.run(() -> {
            PutMethod method = new PutMethod(url("file", fileId) + "/data");
            // FileRequestEntity sends the file from disk. send is given no JSON, so this entity
            // stays as set.
            method.setRequestEntity(new FileRequestEntity(new File(filePath), "application/octet-stream"));
            return item(send(method, null), path, info);
        });
    }

    public int rename(String fileId, String path, String newName, boolean isFolder) {
        // A PUT carrying only displayName renames the item, and the reply is not parsed.
        return WSRest.run(() -> code(send(new PutMethod(url("item", fileId)), new JSONObject().put("displayName", newName))));
    }

    public int isEmpty(String fileId, String path) {
        // 4000 when the folder has no entries, 4001 otherwise. A failed listing throws from
        // contents instead.
        return WSRest.run(() -> contents(fileId, path).isEmpty() ? 4000 : 4001);
    }

    public int getProperty(String fileId, String path, int entryNo, FileProperty property) {
        // entryNo is copied into property, and contents lists each folder that WSRest.count asks
        // for, with path as the parent path.
        property.entryNo = entryNo;
        return WSRest.count(fileId, property, id -> contents(id, path));
    }

    public int move(String fileId, String path, String targetId, String newPath, boolean isFolder, FileInfoParcel info) {
        // Moving is a PUT of the new parent, and a null targetId means the root.
        return WSRest.run(() -> item(send(new PutMethod(url("item", fileId)), new JSONObject().put("parent", targetId == null ? "root" : targetId)), newPath, info));
    }

    public int copy(String fileId, String path, String targetId, String newPath, long size, FileInfoParcel info) {
        // The copy is posted to the target folder, which is the root when targetId is null or
        // empty. It keeps the last name of path, so "/a/b.txt" is copied as b.txt.
        return WSRest.run(() -> item(send(new PostMethod(url("folder", targetId) + "/copy"),
                new JSONObject().put("source", fileId).put("displayName", new File(path).getName())), newPath, info));
    }
}
