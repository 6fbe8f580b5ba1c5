package com.privenex.server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Amazon Drive API servers (not reachable here): a small working replacement of
 * the calls the app makes (account info, a folder's children, create folder, trash,
 * upload, overwrite and download of content), over a local folder that is the account's drive,
 * for one customer signed in with one access token. A node's id is its path in the folder ("root").
 */
public class AmazonDriveServer extends LocalServer {

    public final File root;
    private final String mToken;
    private final String mCustomerId;

    public AmazonDriveServer(File root, String token, String customerId) throws IOException {
        this.root = root;
        mToken = token;
        mCustomerId = customerId;
    }

    private File node(String id) {
        return id.equals("root") ? root : new File(root, id);
    }

    private JSONObject json(File file) throws Exception {
        String id = relative(root, file);
        // The id is the path under root, so it changes when an item is renamed or moved, unlike
        // Amazon Drive's fixed node ids.
        return new JSONObject().put("id", id.isEmpty() ? "root" : id).put("name", file.getName())
                .put("kind", file.isDirectory() ? "FOLDER" : "FILE").put("modifiedDate", file.lastModified())
                .put("contentProperties", new JSONObject().put("size", file.isDirectory() ? 0 : file.length()));
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, byte[] body) throws Exception {
        if (!("Bearer " + mToken).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "");
            return;
        }
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts[1], "UTF-8"));
        }
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        String method = exchange.getRequestMethod();
        String area = path[1] + "/" + path[3];
        File node = path.length > 4 && !path[3].equals("account") ? node(URLDecoder.decode(path[4], "UTF-8")) : null;
        if (node != null && !node.exists()) {
            reply(exchange, 404, "");
        } else if (area.equals("drive/account")) {
            reply(exchange, 200, new JSONObject().put("status", "ACTIVE").put("customerId", mCustomerId));
        } else if (area.equals("drive/nodes") && node == null) {
            JSONObject meta = new JSONObject(new String(body, StandardCharsets.UTF_8));
            File folder = new File(node(meta.getJSONArray("parents").getString(0)), meta.getString("name"));
            reply(exchange, folder.mkdir() ? 201 : 409, json(folder));
        } else if (area.equals("drive/nodes")) {
            JSONArray children = new JSONArray();
            for (File child : node.listFiles()) {
                children.put(json(child));
            }
            reply(exchange, 200, new JSONObject().put("data", children));
        } else if (area.equals("drive/trash")) {
            // The node is deleted at once, not moved to a trash it could be restored from as on
            // Amazon Drive.
            deleteAll(node);
            reply(exchange, 200, "{}");
        } else if (node == null) {
            File file = new File(node(query.get("parent")), query.get("name"));
            Files.write(file.toPath(), body);
            reply(exchange, 201, json(file));
        } else if (method.equals("PUT")) {
            Files.write(node.toPath(), body);
            reply(exchange, 200, json(node));
        } else {
            reply(exchange, 200, Files.readAllBytes(node.toPath()));
        }
    }
}
