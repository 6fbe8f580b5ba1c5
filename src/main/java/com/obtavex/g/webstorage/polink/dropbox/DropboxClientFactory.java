/*
 * Keeps one Dropbox SDK client per thread. init builds it from an access token, with a requestor
 * that can send every call to another server. getClient hands it back to code on the same thread,
 * and resetDbxClient drops it. init must run on a thread before getClient is called there, or
 * getClient throws IllegalStateException.
 */
package com.obtavex.g.webstorage.polink.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.http.HttpRequestor;
import com.dropbox.core.http.StandardHttpRequestor;
import com.dropbox.core.v2.DbxClientV2;

import java.io.IOException;

/** The Dropbox SDK client of the request that runs on this thread (each has a thread of its own). */
public class DropboxClientFactory {

	/**
	 * Each thread sees only the client it set itself, so the clients of concurrent requests never
	 * mix.
	 */
	private static final ThreadLocal<DbxClientV2> sDbxClient = new ThreadLocal<>();

	/**
	 * Sends the SDK's requests to Dropbox, or to the address that the setting
	 * "polink.dropbox.server" names (ending in "/"), in place of Dropbox's hosts.
	 */
	private static class ServerHttpRequestor extends HttpRequestor {

		private static String at(String url) {
			String server = System.getProperty("polink.dropbox.server");
			return server == null ? url : url.replaceFirst("^https://[^/]+/", server);
		}

		@Override
		public Response doGet(String url, Iterable<Header> headers) throws IOException {
			return StandardHttpRequestor.INSTANCE.doGet(at(url), headers);
		}

		@Override
		public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
			return StandardHttpRequestor.INSTANCE.startPost(at(url), headers);
		}

		@Override
		public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
			return StandardHttpRequestor.INSTANCE.startPut(at(url), headers);
		}
	}

	public static void init(String accessToken) {
		DbxRequestConfig config = DbxRequestConfig.newBuilder("polink-office").withHttpRequestor(new ServerHttpRequestor()).build();
		sDbxClient.set(new DbxClientV2(config, accessToken));
	}

	public static DbxClientV2 getClient() {
		DbxClientV2 client = sDbxClient.get();
		if (client == null) {
			throw new IllegalStateException("the Dropbox client is not initialised");
		}
		return client;
	}

	/**
	 * Removing the entry keeps a reused thread from handing out a client built from an old token.
	 */
	public static void resetDbxClient() {
		sDbxClient.remove();
	}
}
