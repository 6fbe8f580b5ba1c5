/*
 * Starts an HTTP server on a free loopback port as soon as a subclass is built. It reads each
 * request body in full, then calls serve, and turns any exception thrown there into a 500 reply
 * with the exception's text.
 */
package com.privenex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** What the stand-in servers share: an HTTP server on a free local port, and their folder work. */
public abstract class LocalServer {

    private final HttpServer mServer;

    protected LocalServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange -> {
            byte[] body;
            try (InputStream in = exchange.getRequestBody()) {
                body = in.readAllBytes();
            }
            try {
                serve(exchange, body);
            } catch (Exception e) {
                reply(exchange, 500, e.toString());
            }
        });
        mServer.start();
    }

    /** Answers one request, whose body has been read. */
    protected abstract void serve(HttpExchange exchange, byte[] body) throws Exception;

    /** The server's base address, ending in "/". */
    public String url() {
        return "http://localhost:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    protected static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        // A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked body
        // of any length.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    protected static void reply(HttpExchange exchange, int status, Object text) throws IOException {
        reply(exchange, status, String.valueOf(text).getBytes(StandardCharsets.UTF_8));
    }

    protected static void deleteAll(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            deleteAll(children[i]);
        }
        file.delete();
    }

    /** Copies the file, or the folder with all that it holds; true when done. */
    protected static boolean copyAll(File from, File to) throws IOException {
        Files.copy(from.toPath(), to.toPath());
        File[] children = from.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            copyAll(children[i], new File(to, children[i].getName()));
        }
        return true;
    }

    /** The file's path under root, with "/" between names; "" for root itself. */
    protected static String relative(File root, File file) {
        return root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
    }
}
