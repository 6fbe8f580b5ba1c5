/*
 * Lets a test control each HTTP exchange with a storage service by hand. hold starts a service
 * request and returns its connection. head reads the request line and headers. answer sends a JSON
 * reply and closes the connection, while take accepts the next connection the service opens.
 * Closing the server makes further requests fail.
 */
package com.privenex.office.link;

import android.content.Intent;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.robolectric.RuntimeEnvironment;

/**
 * A server that answers only by the test's hand, so that a storage request can be held while
 * another runs: each request waits until the test takes it, reads it and answers it or hangs up.
 */
public class HeldServer implements AutoCloseable {

    private final ServerSocket mSocket;

    public HeldServer() throws IOException {
        // Port 0 picks a free port; the socket listens on loopback only and queues up to 50
        // connections.
        mSocket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // accept gives up after 10 seconds with a timeout exception instead of blocking the test
        // forever.
        mSocket.setSoTimeout(10000);
    }

    /** The address, ending in "/". */
    public String url() {
        return "http://localhost:" + mSocket.getLocalPort() + "/";
    }

    /** Starts a storage service's request, as the app would, and takes it once it has reached this server. */
    public Socket hold(Intent request) throws Exception {
        // The action extra is added before the intent is started, and the started services are
        // then run on this thread so the request reaches take.
        RuntimeEnvironment.getApplication().startService(request.putExtra("com.obtavex.g.webstorage.FM_ACTION", "com.obtavex.g.webstorage.FM_FILE_ACTION"));
        TestHost.runStartedServices();
        return take();
    }

    /** The next request that reaches this server. */
    public Socket take() throws IOException {
        return mSocket.accept();
    }

    /** The request's line and headers. */
    public static String head(Socket request) throws IOException {
        InputStream in = request.getInputStream();
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        // The input is read one byte at a time and stops at the blank line, so none of a request
        // body is consumed.
        while (!head.toString(StandardCharsets.UTF_8).endsWith("\r\n\r\n")) {
            int next = in.read();
            if (next < 0) {
                throw new EOFException("the request ended in its head");
            }
            head.write(next);
        }
        return head.toString(StandardCharsets.UTF_8);
    }

    /** Answers the request with the JSON body, and hangs up. */
    public static void answer(Socket request, String json) throws IOException {
        // The head is read first so that the whole request is taken before the reply goes out.
        head(request);
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        // Content-Length and "Connection: close" tell the client where the body ends and that the
        // connection is not reused.
        request.getOutputStream().write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        request.getOutputStream().write(body);
        request.close();
    }

    @Override
    public void close() throws IOException {
        mSocket.close();
    }
}
