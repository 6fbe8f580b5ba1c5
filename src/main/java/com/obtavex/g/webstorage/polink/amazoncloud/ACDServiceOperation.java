/*
 * Works an Amazon Drive account. It signs in through Login with Amazon, then lists, creates,
 * trashes, uploads, downloads and overwrites nodes with WSRest, turning each node reply into a
 * FileInfoParcel. Every request is signed with the stored token, or with the one
 * AmazonAuthorization gives when none is stored. Each method returns the code its call ends with,
 * and cancelAction only stops a running download.
 */
package com.obtavex.g.webstorage.polink.amazoncloud;

import android.content.Context;
import android.net.Uri;

import com.amazon.identity.auth.device.AmazonAuthorization;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.polink.WSRest;
import com.obtavex.g.webstorage.polink.WSTransfer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;

/**
 * An Amazon Drive account's operations over its REST API (the setting "polink.amazon.server",
 * ending in "/"), signed in with Login with Amazon. Uploads over 150 MB are refused (4006).
 * Codes: 4000 success, 4001 failure, 4006 too large, 4008 unauthorized, 4009 not found,
 * 4020 cancelled.
 */
public class ACDServiceOperation {

	/**
	 * 150 × 1024 × 1024 = 157,286,400 bytes; a file of exactly that size is still allowed.
	 */
	private static final long LIMIT_UPLOAD_SIZE = 150L * 1024 * 1024;

	private final Context context;
	private String mAuthToken;
	private String mAccountId;
	/**
	 * volatile, so a cancel made on another thread is seen by the download loop that polls it.
	 */
	private volatile boolean mCancelled;

	public ACDServiceOperation(Context context) {
		this.context = context;
	}

	private HttpURLConnection open(String method, String path, byte[] body) throws Exception {
		String token = mAuthToken != null ? mAuthToken : AmazonAuthorization.getToken(context);
		// The server setting is read on every request. Without it the URL begins with "null" and
		// cannot be opened, and the call ends as 4001.
		return WSRest.open(method, System.getProperty("polink.amazon.server") + path, "Bearer " + token, body);
	}

	private JSONObject json(String method, String path, Object body) throws Exception {
		String token = mAuthToken != null ? mAuthToken : AmazonAuthorization.getToken(context);
		return WSRest.json(method, System.getProperty("polink.amazon.server") + path, "Bearer " + token, body);
	}

	private static String node(String id) {
		// A null id throws here, inside the caller's run, so the call returns 4001 without sending
		// a request.
		return Uri.encode(Objects.requireNonNull(id));
	}

	/** A folder that the caller passes as a parent: the root when its id is missing. */
	private static String folder(String id) {
		return node(id == null || id.isEmpty() ? "root" : id);
	}

	private static FileInfoParcel parcel(JSONObject node, String parentPath, FileInfoParcel parcel) throws Exception {
		FileInfo info = new FileInfo();
		info.id = node.getString("id");
		info.name = node.getString("name");
		info.isFolder = node.getString("kind").equals("FOLDER");
		// Every node must carry contentProperties, or getJSONObject throws and the whole call, a
		// full listing included, returns 4001. A missing size or modifiedDate reads as 0.
		info.size = node.getJSONObject("contentProperties").optLong("size");
		info.updateTime = node.optLong("modifiedDate");
		info.parentPath = parentPath;
		parcel.setFileInfo(info);
		return parcel;
	}

	/** Signs in with Amazon; the account is the customer the API reports. */
	public int login() {
		// A null token ends the login at 4001 before any request. Otherwise the token is kept,
		// even if the account lookup that follows fails.
		mAuthToken = AmazonAuthorization.authorize(context);
		if (mAuthToken == null) {
			return 4001;
		}
		return WSRest.run(() -> {
			mAccountId = json("GET", "drive/v1/account/info", null).getString("customerId");
			return 4000;
		});
	}

	public String getAccountID() {
		return mAccountId;
	}

	public String getAuthToken() {
		return mAuthToken;
	}

	public void setAuthToken(String authToken) {
		mAuthToken = authToken;
	}

	public int logout() {
		AmazonAuthorization.signOut(context);
		mAuthToken = null;
		return 4000;
	}

	public int getFileList(String folderId, String folderPath, ArrayList<FileInfoParcel> list) {
		return WSRest.run(() -> {
			JSONArray children = json("GET", "drive/v1/nodes/" + folder(folderId) + "/children", null).getJSONArray("data");
			for (int i = 0; i < children.length(); i++) {
				// Entries are appended to the caller's list as they are parsed, so a failure
				// midway leaves the earlier ones in it.
				list.add(parcel(children.getJSONObject(i), folderPath, new FileInfoParcel()));
			}
			return 4000;
		});
	}

	public int createFolder(String fileId, String path, String name, FileInfoParcel info) {
		return WSRest.run(() -> {
			JSONObject folder = new JSONObject().put("name", name).put("kind", "FOLDER").put("parents", new JSONArray().put(fileId == null ? "root" : fileId));
			parcel(json("POST", "drive/v1/nodes", folder), path, info);
			return 4000;
		});
	}

	public int delete(String fileId) {
		return WSRest.run(() -> {
			// Deleting moves the node to the trash with an empty PUT body.
			open("PUT", "drive/v1/trash/" + node(fileId), new byte[0]);
			return 4000;
		});
	}

	public int upload(String fileId, String filePath, String path, FileInfoParcel info, String packageName, String action) {
		File file = new File(filePath);
		// File.length gives 0 for a missing file, which passes this check; the read then fails and
		// the call returns 4001.
		if (file.length() > LIMIT_UPLOAD_SIZE) {
			return 4006;
		}
		return WSRest.run(() -> {
			// The whole file is read into memory and sent as one request body, under the file's
			// own name, into the given parent or the root.
			parcel(json("POST", "cdproxy/v1/nodes?name=" + Uri.encode(file.getName()) + "&parent=" + folder(fileId),
					Files.readAllBytes(file.toPath())), path, info);
			return 4000;
		});
	}

	public int download(String fileId, String path, String filePath, String packageName, String action) {
		// The flag is reset first, so a cancel left from an earlier download does not stop this
		// one.
		mCancelled = false;
		return WSRest.run(() -> WSTransfer.download(context, open("GET", "cdproxy/v1/nodes/" + node(fileId) + "/content", null).getInputStream(),
				filePath, packageName, action, () -> mCancelled));
	}

	/** Overwrites the content of the Amazon Drive file fileId with the local file. */
	public int update(String fileId, String filePath, String path, FileInfoParcel info, String packageName, String action) {
		File file = new File(filePath);
		if (file.length() > LIMIT_UPLOAD_SIZE) {
			return 4006;
		}
		return WSRest.run(() -> {
			parcel(json("PUT", "cdproxy/v1/nodes/" + node(fileId) + "/content", Files.readAllBytes(file.toPath())), path, info);
			return 4000;
		});
	}

	public int cancelAction() {
		mCancelled = true;
		return 4000;
	}
}
