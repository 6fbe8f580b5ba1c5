/*
 * Answers each request that carries the current bearer token: it reads the argument from the
 * Dropbox-API-Arg header or the JSON body, checks its path, and routes by URL path to answer,
 * which builds metadata from the files under root. When answer returns null, the reply is a
 * not_found path error. Content is written only through write, which records each content as a new
 * hex revision that rev, list_revisions and restore read back.
 */
package com.privenex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the Dropbox API servers (not reachable here): a small working replacement of the
 * API v2 calls the app's SDK makes (users/get_current_account, auth/token/revoke, files/list_folder
 * and list_folder/continue, create_folder, delete, download, upload, list_revisions, restore), over
 * a local folder that is the account's Dropbox. A folder is listed in pages of 500 entries. One account, signed in with one access token until it is revoked; an upload
 * over a file keeps the old content as a revision. A path has one "/" between names and none at the
 * end ("" or "/" is the root); any other is answered with the path error malformed_path.
 */
public class DropboxServer extends LocalServer {

    public final File root;
    private String mToken;
    private final String mAccountName;
    /** path to its revisions, newest first: {rev, content} */
    private final HashMap<String, List<Object[]>> mRevisions = new HashMap<>();
    private long mNextRev = 0x100000000L;

    public DropboxServer(File root, String token, String accountName) throws IOException {
        this.root = root;
        mToken = token;
        mAccountName = accountName;
    }

    private File file(String path) {
        return new File(root, path);
    }

    private String pathOf(File file) {
        return "/" + relative(root, file);
    }

    private synchronized String rev(String path) {
        List<Object[]> revisions = mRevisions.get(path);
        return revisions == null ? "0000000001" : (String) revisions.get(0)[0];
    }

    private JSONObject metadata(File file) throws JSONException {
        String path = pathOf(file);
        // the SDK reads the type tag first
        JSONObject meta = new JSONObject().put(".tag", file.isDirectory() ? "folder" : "file").put("name", file.getName())
                .put("id", "id:" + path).put("path_lower", path.toLowerCase(Locale.US)).put("path_display", path);
        if (file.isDirectory()) {
            return meta;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String modified = format.format(new Date(file.lastModified()));
        return meta.put("client_modified", modified).put("server_modified", modified)
                .put("rev", rev(path)).put("size", file.length());
    }

    private synchronized void write(File file, byte[] content) throws IOException {
        Files.write(file.toPath(), content);
        mRevisions.computeIfAbsent(pathOf(file), p -> new ArrayList<>())
                .add(0, new Object[]{Long.toHexString(mNextRev++), content});
    }

    @Override
    protected void serve(HttpExchange exchange, byte[] body) throws Exception {
        if (mToken == null || !("Bearer " + mToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, error("invalid_access_token", null));
            return;
        }
        String header = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        String text = new String(body, StandardCharsets.UTF_8);
        JSONObject arg = new JSONObject(header != null ? header : text.isEmpty() || text.equals("null") ? "{}" : text);
        // Paths in the id: or rev: forms, which Dropbox accepts, fail this check here, even the id
        // this stub hands out in metadata.
        if (!arg.optString("path").matches("/?|(/[^/]+)+")) {
            reply(exchange, 409, error("path", "malformed_path"));
            return;
        }
        Object answer = answer(exchange, exchange.getRequestURI().getPath(), arg, body);
        if (answer instanceof byte[]) {
            reply(exchange, 200, (byte[]) answer);
        } else {
            reply(exchange, answer == null ? 409 : 200, answer == null ? error("path", "not_found") : answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] error(String tag, String reason) {
        try {
            JSONObject error = new JSONObject().put(".tag", tag);
            if (reason != null) {
                error.put(tag, new JSONObject().put(".tag", reason));
            }
            return new JSONObject().put("error_summary", tag + "/" + (reason == null ? "" : reason + "/"))
                    .put("error", error).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The folder's entries from the index first on, one page of them, or null when it is not a folder. */
    private JSONObject page(File folder, int first) throws JSONException {
        File[] children = folder.listFiles();
        if (children == null) {
            return null;
        }
        Arrays.sort(children);
        JSONArray entries = new JSONArray();
        int next = Math.min(first + 500, children.length);
        for (int i = first; i < next; i++) {
            entries.put(metadata(children[i]));
        }
        return new JSONObject().put("entries", entries).put("cursor", next + ":" + pathOf(folder))
                .put("has_more", next < children.length);
    }

    /** The route's answer: JSON, the bytes of a download, or null for a path that is not there. */
    private Object answer(HttpExchange exchange, String route, JSONObject arg, byte[] body) throws JSONException, IOException {
        File file = file(arg.optString("path"));
        switch (route) {
            case "/2/users/get_current_account":
                return new JSONObject().put("account_id", "dbid:" + "0".repeat(35)).put("email", mAccountName.replace(' ', '.') + "@example.com")
                        .put("email_verified", true).put("disabled", false).put("locale", "en").put("referral_link", "")
                        .put("is_paired", false).put("account_type", new JSONObject().put(".tag", "basic"))
                        .put("name", new JSONObject().put("given_name", mAccountName).put("surname", "")
                                .put("familiar_name", mAccountName).put("display_name", mAccountName).put("abbreviated_name", ""));
            case "/2/auth/token/revoke":
                mToken = null;
                return "null";
            // The recursive argument is ignored, so only direct children are listed, unlike
            // Dropbox, which lists everything below the folder when recursive is set.
            case "/2/files/list_folder":
                return page(file, 0);
            case "/2/files/list_folder/continue": {
                // the cursor is "<first entry of the next page>:<folder's path>"
                String cursor = arg.getString("cursor");
                int colon = cursor.indexOf(':');
                return page(file(cursor.substring(colon + 1)), Integer.parseInt(cursor.substring(0, colon)));
            }
            case "/2/files/create_folder":
                return file.exists() || !file.mkdirs() ? null : metadata(file).put(".tag", (Object) null);
            case "/2/files/delete": {
                if (!file.exists()) {
                    return null;
                }
                JSONObject meta = metadata(file);
                deleteAll(file);
                return meta;
            }
            case "/2/files/download":
                if (!file.isFile()) {
                    return null;
                }
                exchange.getResponseHeaders().add("Dropbox-API-Result", metadata(file).toString());
                return Files.readAllBytes(file.toPath());
            case "/2/files/upload":
                if (!file.getParentFile().isDirectory()) {
                    return null;
                }
                // Upload always overwrites and ignores mode and autorename, whereas Dropbox by
                // default uses add mode, which does not overwrite an existing file.
                write(file, body);
                return metadata(file);
            case "/2/files/list_revisions": {
                JSONArray entries = new JSONArray();
                // A file never written through upload or restore has no revisions here, though on
                // Dropbox every file has at least its current one.
                List<Object[]> revisions = mRevisions.get(pathOf(file));
                for (int i = 0; revisions != null && i < revisions.size(); i++) {
                    entries.put(metadata(file).put("rev", revisions.get(i)[0]).put("size", ((byte[]) revisions.get(i)[1]).length));
                }
                return new JSONObject().put("is_deleted", false).put("entries", entries);
            }
            case "/2/files/restore":
                for (Object[] revision : mRevisions.getOrDefault(pathOf(file), new ArrayList<>())) {
                    if (revision[0].equals(arg.getString("rev"))) {
                        write(file, (byte[]) revision[1]);
                        return metadata(file);
                    }
                }
                return null;
            default:
                return null;
        }
    }
}
