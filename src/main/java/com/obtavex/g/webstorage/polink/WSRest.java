/*
 * Runs the web storages' REST calls. open sends an authorized request and turns any status of 300
 * or more into a Failure, and json reads the reply as a JSONObject. run turns a call's outcome
 * into a storage code, and count walks a folder tree through a Children lookup, adding into a
 * FileProperty.
 */
package com.obtavex.g.webstorage.polink;

import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfo;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** The storages' REST calls: an authorized HTTP request, its JSON reply, and its code. */
public class WSRest {

	/** A reply that is not a success, with the storages' code for it. */
	public static class Failure extends IOException {
		public final int code;

		public Failure(int status) {
			super("HTTP " + status);
			// 401 maps to 4008 and 404 to 4009; every other failing status, 403 or 500 for
			// example, maps to 4001.
			code = status == 401 ? 4008 : status == 404 ? 4009 : 4001;
		}
	}

	/** A call that answers with the storages' code. */
	public interface Call {
		int run() throws Exception;
	}

	/** The entries of a folder. */
	public interface Children {
		List<FileInfo> of(String folderId) throws Exception;
	}

	/** Counts what the folder holds, through its subfolders, into property. */
	public static int count(String folderId, FileProperty property, Children children) {
		return run(() -> {
			for (FileInfo info : children.of(folderId)) {
				if (info.isFolder) {
					property.folderCount++;
					// Every depth adds into the one property object, so it should start at zero. A
					// folder with a 10-byte file and a subfolder holding two 5-byte files gives 1
					// folder, 3 files and 20 bytes.
					count(info.id, property, children);
				} else {
					property.fileCount++;
					property.size += info.size;
				}
			}
			return 4000;
		});
	}

	/** Runs the call: its code, a failure's code, or 4001. */
	public static int run(Call call) {
		// Failure is caught before Exception, its supertype. Anything else, a JSON error or a null
		// pointer included, becomes 4001.
		try {
			return call.run();
		} catch (Failure e) {
			return e.code;
		} catch (Exception e) {
			return 4001;
		}
	}

	/** Sends the request (PATCH as a POST with X-HTTP-Method-Override); body is bytes, JSON or null. */
	public static HttpURLConnection open(String method, String url, String authorization, Object body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Authorization", authorization);
		// HttpURLConnection rejects PATCH as a method, so it goes out as POST, with the header
		// naming the real method. The header is sent with every method.
		connection.setRequestMethod(method.equals("PATCH") ? "POST" : method);
		connection.setRequestProperty("X-HTTP-Method-Override", method);
		if (body != null) {
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body instanceof byte[] ? (byte[]) body : body.toString().getBytes(StandardCharsets.UTF_8));
			}
		}
		if (connection.getResponseCode() >= 300) {
			throw new Failure(connection.getResponseCode());
		}
		return connection;
	}

	public static JSONObject json(String method, String url, String authorization, Object body) throws Exception {
		try (InputStream in = open(method, url, authorization, body).getInputStream()) {
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			// An empty reply body, as a 204 gives, parses as an empty object instead of failing.
			return new JSONObject(text.isEmpty() ? "{}" : text);
		}
	}
}
