/*
 * Checks the bearer token, then dispatches on the method (or its override) and the item path
 * segments. It maps ids to files under root and answers with item JSON from json, and the whole
 * handler is synchronized.
 */
package com.privenex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the OneDrive API servers (not reachable here): a small working replacement of the
 * REST calls the app makes, over a local folder that is the user's OneDrive, for one user signed in
 * with one access token. GET /me; under /items/{id}: GET children, POST children (a folder),
 * PUT children/{name} (a new file's content), GET and PUT content, POST copy, PATCH (rename or
 * move, also as POST with X-HTTP-Method-Override) and DELETE. An id is the item's path ("root").
 */
public class OneDriveServer extends LocalServer {

    public final File root;
    private final String mToken;
    private final String mUserName;

    public OneDriveServer(File root, String token, String userName) throws IOException {
        this.root = root;
        mToken = token;
        mUserName = userName;
    }

    private File item(String id) {
        return id.equals("root") ? root : new File(root, id);
    }

    private JSONObject json(File file) throws Exception {
        String id = relative(root, file);
        JSONObject item = new JSONObject().put("id", id.isEmpty() ? "root" : id).put("name", file.getName())
                .put("size", file.isDirectory() ? 0 : file.length()).put("lastModifiedDateTime", file.lastModified());
        return file.isDirectory() ? item.put("folder", new JSONObject()) : item.put("file", new JSONObject());
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, byte[] body) throws Exception {
        if (!("Bearer " + mToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "");
            return;
        }
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        String override = exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override");
        String method = override != null ? override : exchange.getRequestMethod();
        if (path[1].equals("me")) {
            reply(exchange, 200, new JSONObject().put("id", mUserName).put("displayName", mUserName));
            return;
        }
        File item = item(URLDecoder.decode(path[2], "UTF-8"));
        String part = path.length > 3 ? path[3] : "";
        JSONObject request = body.length > 0 && !part.equals("content") && !method.equals("PUT") ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
        if (!item.exists()) {
            reply(exchange, 404, "");
        } else if (method.equals("DELETE")) {
            deleteAll(item);
            reply(exchange, 204, "");
        } else if (part.equals("content") && method.equals("GET")) {
            reply(exchange, 200, Files.readAllBytes(item.toPath()));
        } else if (part.equals("content") || method.equals("PUT")) {
            File target = part.equals("content") ? item : new File(item, URLDecoder.decode(path[4], "UTF-8"));
            Files.write(target.toPath(), body);
            reply(exchange, 201, json(target));
        } else if (part.equals("children") && method.equals("GET")) {
            JSONArray children = new JSONArray();
            for (File child : item.listFiles()) {
                children.put(json(child));
            }
            reply(exchange, 200, new JSONObject().put("value", children));
        } else if (part.equals("children")) {
            File folder = new File(item, request.getString("name"));
            reply(exchange, folder.mkdir() ? 201 : 409, json(folder));
        } else {
            JSONObject parent = request.optJSONObject("parentReference");
            File target = new File(parent == null ? item.getParentFile() : item(parent.getString("id")), request.optString("name", item.getName()));
            // a name that is taken is a conflict, as OneDrive answers it
            boolean done = !target.exists() && (part.equals("copy") ? copyAll(item, target) : item.renameTo(target));
            reply(exchange, done ? 200 : 409, json(target));
        }
    }
}
