/*
 * Sign-in adds a random token to mTokens, and every later request must carry one of them as the
 * raw Authorization header. Requests are then dispatched on the first path segment and the method,
 * with ids mapped to files under root and answers built by json. Bodies sent to /file are raw
 * content, and all other bodies are parsed as JSON. A new item's id is returned in the Location
 * header.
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
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the SugarSync API servers (not reachable here): a small working replacement of the
 * calls the app makes, over a local folder that is the user's sync folder. Sign-in (POST
 * /authorization with user name and password, refused for a wrong password) gives the token in
 * the Location header. Items: GET /folder/{id}/contents, POST /folder/{id} (a new folder or file),
 * POST /folder/{id}/copy, PUT and GET /file/{id}/data, PUT /item/{id} (rename, move),
 * DELETE /item/{id}. An id is the item's path in the folder ("root").
 */
public class SugarSyncServer extends LocalServer {

    public final File root;
    private final String mUser;
    private final String mPassword;
    private final Set<String> mTokens = new HashSet<>();

    public SugarSyncServer(File root, String user, String password) throws IOException {
        this.root = root;
        mUser = user;
        mPassword = password;
    }

    private File item(String id) {
        return id.equals("root") ? root : new File(root, id);
    }

    private JSONObject json(File file) throws Exception {
        return new JSONObject().put("ref", relative(root, file)).put("displayName", file.getName())
                .put("isFolder", file.isDirectory()).put("size", file.isDirectory() ? 0 : file.length())
                .put("lastModified", file.lastModified());
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, byte[] body) throws Exception {
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        String method = exchange.getRequestMethod();
        JSONObject request = body.length > 0 && !path[1].equals("file") ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null;
        if (path[1].equals("authorization")) {
            boolean known = mUser.equals(request.getString("username")) && mPassword.equals(request.getString("password"));
            String token = UUID.randomUUID().toString();
            if (known) {
                mTokens.add(token);
                exchange.getResponseHeaders().add("Location", token);
            }
            reply(exchange, known ? 201 : 401, "");
            return;
        }
        if (!mTokens.contains(exchange.getRequestHeaders().getFirst("Authorization"))) {
            reply(exchange, 401, "");
            return;
        }
        File item = item(URLDecoder.decode(path[2], "UTF-8"));
        if (!item.exists()) {
            reply(exchange, 404, "");
        } else if (method.equals("DELETE")) {
            deleteAll(item);
            reply(exchange, 204, "");
        } else if (path[1].equals("file") && method.equals("PUT")) {
            Files.write(item.toPath(), body);
            reply(exchange, 200, json(item));
        } else if (path[1].equals("file")) {
            reply(exchange, 200, Files.readAllBytes(item.toPath()));
        } else if (path[1].equals("item")) {
            File parent = request.has("parent") ? item(request.getString("parent")) : item.getParentFile();
            File target = new File(parent, request.optString("displayName", item.getName()));
            reply(exchange, !target.exists() && item.renameTo(target) ? 200 : 409, json(target));
        } else if (method.equals("GET")) {
            JSONArray entries = new JSONArray();
            for (File child : item.listFiles()) {
                entries.put(json(child));
            }
            reply(exchange, 200, new JSONObject().put("entries", entries));
        } else if (path.length > 3) {
            File target = new File(item, request.getString("displayName"));
            copyAll(item(request.getString("source")), target);
            reply(exchange, 201, json(target));
        } else {
            File created = new File(item, request.getString("displayName"));
            boolean made = request.getBoolean("isFolder") ? created.mkdir() : created.createNewFile();
            exchange.getResponseHeaders().add("Location", relative(root, created));
            reply(exchange, made ? 201 : 409, json(created));
        }
    }
}
