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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the Google Drive API servers (not reachable here): a small working replacement of
 * the Drive v3 REST calls the app makes, over a local folder that is the account's Drive. An id
 * is the item's path in the folder ("root" for the folder itself). A file named "*.gdoc" is a
 * Google document (its text), which downloads only by export as text/plain. Its token endpoint
 * (/token?account=) gives access tokens, refused for the accounts whose access was withdrawn.
 */
public class DriveServer extends LocalServer {

    public static final String FOLDER = "application/vnd.google-apps.folder";
    public static final String DOCUMENT = "application/vnd.google-apps.document";

    public final File root;
    private final Set<String> mTokens = new HashSet<>();
    private final Set<String> mWithdrawn = new HashSet<>();
    private final Map<File, String> mNames = new HashMap<>();

    public DriveServer(File root) throws IOException {
        this.root = root;
    }

    /** The user withdraws the app's access to the account: no new tokens. */
    public synchronized void withdraw(String account) {
        mWithdrawn.add(account);
    }

    /** The item's name: Drive keeps an item beside another of the same name, stored under a name of its own. */
    private String name(File file) {
        return mNames.getOrDefault(file, file.getName());
    }

    private File file(String id) {
        return id.equals("root") ? root : new File(root, id);
    }

    private JSONObject json(File file) throws Exception {
        String name = name(file);
        boolean doc = name.endsWith(".gdoc");
        String parent = relative(root, file.getParentFile());
        // The id is the path under root, so renaming or moving an item changes it, unlike Drive's
        // fixed file ids.
        return new JSONObject().put("id", relative(root, file))
                .put("name", doc ? name.substring(0, name.length() - 5) : name)
                .put("mimeType", file.isDirectory() ? FOLDER : doc ? DOCUMENT : "application/octet-stream")
                .put("size", file.isDirectory() || doc ? 0 : file.length()).put("modifiedTime", file.lastModified())
                .put("parents", new JSONArray().put(parent.isEmpty() ? "root" : parent));
    }

    private static Map<String, String> query(String rawQuery) throws Exception {
        Map<String, String> query = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(parts[0], URLDecoder.decode(parts.length > 1 ? parts[1] : "", "UTF-8"));
        }
        return query;
    }

    private void search(File folder, String q, JSONArray found) throws Exception {
        for (File child : folder.listFiles()) {
            // Only the "name contains '…'" form of q is understood; any other search term finds
            // nothing, where Drive takes a full query language.
            if (q.startsWith("name contains '") && name(child).contains(q.substring(15, q.length() - 1).replace("\\'", "'"))) {
                found.put(json(child));
            }
            if (child.isDirectory()) {
                search(child, q, found);
            }
        }
    }

    @Override
    protected synchronized void serve(HttpExchange exchange, byte[] body) throws Exception {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String[] path = exchange.getRequestURI().getRawPath().split("/");
        String method = exchange.getRequestHeaders().containsKey("X-HTTP-Method-Override")
                ? exchange.getRequestHeaders().getFirst("X-HTTP-Method-Override") : exchange.getRequestMethod();
        if (path[1].equals("token")) {
            String token = UUID.randomUUID().toString();
            boolean withdrawn = mWithdrawn.contains(query.get("account"));
            if (!withdrawn) {
                mTokens.add(token);
            }
            reply(exchange, withdrawn ? 401 : 200, token);
            return;
        }
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !mTokens.contains(auth.replace("Bearer ", ""))) {
            reply(exchange, 401, "");
            return;
        }
        boolean upload = path[1].equals("upload");
        int at = upload ? 5 : 4;
        String id = path.length > at ? URLDecoder.decode(path[at], "UTF-8") : null;
        File file = id == null ? null : file(id);
        if (file != null && !file.exists()) {
            reply(exchange, 404, "");
            return;
        }
        if (method.equals("GET") && file == null) {
            String q = query.get("q");
            JSONArray found = new JSONArray();
            if (q.endsWith("' in parents")) {
                File[] children = file(q.substring(1, q.length() - 12)).listFiles();
                for (int i = 0; children != null && i < children.length; i++) {
                    found.put(json(children[i]));
                }
            } else {
                search(root, q, found);
            }
            reply(exchange, 200, new JSONObject().put("files", found));
        } else if (method.equals("GET") && path.length > at + 1) {
            // Export works only as text/plain of a ".gdoc" item; any other request gives 400,
            // where Drive exports documents to several formats.
            boolean text = "text/plain".equals(query.get("mimeType")) && file.getName().endsWith(".gdoc");
            reply(exchange, text ? 200 : 400, text ? Files.readAllBytes(file.toPath()) : new byte[0]);
        } else if (method.equals("GET")) {
            boolean media = "media".equals(query.get("alt"));
            reply(exchange, 200, media ? Files.readAllBytes(file.toPath()) : json(file).toString().getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("DELETE")) {
            deleteAll(file);
            reply(exchange, 204, "");
        } else if (upload) {
            if (file == null) {
                // A media-only upload lands in root as "Untitled-" plus a random UUID, where Drive
                // names such a file "Untitled".
                file = new File(root, "Untitled-" + UUID.randomUUID());
            }
            Files.write(file.toPath(), body);
            reply(exchange, 200, json(file));
        } else if (method.equals("POST")) {
            JSONObject meta = new JSONObject(new String(body, StandardCharsets.UTF_8));
            File folder = new File(file(meta.getJSONArray("parents").getString(0)), meta.getString("name"));
            // A name already taken gives 409 here, whereas Drive makes a second folder beside the
            // one of the same name.
            reply(exchange, folder.mkdir() ? 200 : 409, folder.exists() ? json(folder) : "");
        } else {
            JSONObject meta = new JSONObject(body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8));
            File parent = query.containsKey("addParents") ? file(query.get("addParents")) : file.getParentFile();
            String name = meta.optString("name", name(file));
            File target = new File(parent, name);
            if (target.exists() && !target.equals(file)) {
                target = new File(parent, UUID.randomUUID().toString());
                mNames.put(target, name);
            }
            mNames.remove(file);
            reply(exchange, file.renameTo(target) ? 200 : 409, json(target));
        }
    }
}
