/*
 * Runs OneDrive requests for one account. login gets a token from Microsoft sign-in and reads the
 * account name, and each later call sends the token as a bearer token through WSRest. Item
 * addresses come from item and folder, and replies become FileInfo through info. fill puts that
 * FileInfo into the caller's parcel and answers 4000. A static flag lets cancelAction on one
 * instance stop a download running on another.
 */
package com.obtavex.g.webstorage.polink.onedrive;

import android.content.Context;
import android.net.Uri;

import com.microsoft.identity.client.MicrosoftSignIn;
import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.polink.WSRest;
import com.obtavex.g.webstorage.polink.WSTransfer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A OneDrive account's operations over its REST API (the setting "polink.onedrive.server", ending
 * in "/"), signed in with a Microsoft account. Codes: 4000 success, 4001 failure,
 * 4008 unauthorized, 4009 not found, 4020 cancelled.
 */
public class OneDriveServiceOperation {

	private final Context context;
	private String mAuthToken;
	private String mAccountId;
	/** Set by a cancel request, which has an operation of its own, for the download that runs. */
	private static volatile boolean sCancelled;

	public OneDriveServiceOperation(Context context) {
		this.context = context;
	}

	private static String item(String id) {
		// A null id throws NullPointerException before any request is sent. Only folder maps a
		// missing id to the root.
		return System.getProperty("polink.onedrive.server") + "items/" + Uri.encode(Objects.requireNonNull(id));
	}

	/** A folder that the caller passes as a parent: the root when its id is missing. */
	private static String folder(String id) {
		// Both null and "" become "root", so folder(null) is the server setting followed by
		// "items/root".
		return item(id == null || id.isEmpty() ? "root" : id);
	}

	private JSONObject json(String method, String url, Object body) throws Exception {
		return WSRest.json(method, url, "Bearer " + mAuthToken, body);
	}

	private static FileInfo info(JSONObject item, String parentPath) throws Exception {
		FileInfo info = new FileInfo();
		info.id = item.getString("id");
		info.name = item.getString("name");
		// Any item that carries a folder entry counts as a folder. getLong throws where size or
		// time is missing, and that exception reaches WSRest.run.
		info.isFolder = item.has("folder");
		info.size = item.getLong("size");
		info.updateTime = item.getLong("lastModifiedDateTime");
		info.parentPath = parentPath;
		return info;
	}

	private static int fill(JSONObject item, String parentPath, FileInfoParcel parcel) throws Exception {
		// Answers 4000 only after the item has been parsed; a parse error throws instead.
		parcel.setFileInfo(info(item, parentPath));
		return 4000;
	}

	private ArrayList<FileInfo> children(String fileId, String path) throws Exception {
		ArrayList<FileInfo> children = new ArrayList<>();
		// Entries take path as their parent path, and isEmpty and getProperty pass null.
		JSONArray items = json("GET", folder(fileId) + "/children", null).getJSONArray("value");
		for (int i = 0; i < items.length(); i++) {
			children.add(info(items.getJSONObject(i), path));
		}
		return children;
	}

	/** Signs in with Microsoft; the account is the user the API reports. */
	public int login() {
		// A null token means sign-in failed, and then no request is sent.
		mAuthToken = MicrosoftSignIn.acquireToken(context, "Files.ReadWrite");
		if (mAuthToken == null) {
			return 4001;
		}
		return WSRest.run(() -> {
			// The account id is the user's display name from "me". If that request fails, the
			// token stays set.
			mAccountId = json("GET", System.getProperty("polink.onedrive.server") + "me", null).getString("displayName");
			return 4000;
		});
	}

	public String getAccountId() {
		return mAccountId;
	}

	public String getAuthToken() {
		return mAuthToken;
	}

	public void setAuthToken(String authToken) {
		mAuthToken = authToken;
	}

	public int logout() {
		mAuthToken = null;
		return 4000;
	}

	public int getFileList(String fileId, String path, ArrayList<FileInfoParcel> list) {
		return WSRest.run(() -> {
			for (FileInfo info : children(fileId, path)) {
				FileInfoParcel parcel = new FileInfoParcel();
				parcel.setFileInfo(info);
				list.add(parcel);
			}
			return 4000;
		});
	}

	public int createFolder(String fileId, String path, String name, FileInfoParcel info) {
		// The empty folder object in the body is what makes the new item a folder, created under
		// the root when fileId is null or empty.
		return WSRest.run(() -> fill(json("POST", folder(fileId) + "/children", new JSONObject().put("name", name).put("folder", new JSONObject())), path, info));
	}

	public int delete(String fileId) {
		return WSRest.run(() -> {
			// The connection is opened, and its reply is not read here.
			WSRest.open("DELETE", item(fileId), "Bearer " + mAuthToken, null);
			return 4000;
		});
	}

	public int download(String fileId, String filePath, String packageName, String action) {
		// The flag is cleared before the request, so an earlier cancel does not stop this
		// download.
		sCancelled = false;
		return WSRest.run(() -> WSTransfer.download(context, WSRest.open("GET", item(fileId) + "/content", "Bearer " + mAuthToken, null).getInputStream(),
				filePath, packageName, action, () -> sCancelled));
	}

	/** Uploads the local file into the folder fileId. */
	public int upload(String filePath, String fileId, String path, FileInfoParcel info) {
		File file = new File(filePath);
		// The PUT puts the encoded file name in the address and carries the whole file read into
		// memory. The reply is the created item.
		return WSRest.run(() -> fill(json("PUT", folder(fileId) + "/children/" + Uri.encode(file.getName()), Files.readAllBytes(file.toPath())), path, info));
	}

	/** Sends the local file as the content of the OneDrive file targetId (fileId when none). */
	public int update(String filePath, String fileId, String targetId, String path, FileInfoParcel info) {
		// With targetId null the content replaces fileId's content.
		return WSRest.run(() -> fill(json("PUT", item(targetId == null ? fileId : targetId) + "/content", Files.readAllBytes(new File(filePath).toPath())), path, info));
	}

	public int rename(String fileId, String newName) {
		return WSRest.run(() -> {
			json("PATCH", item(fileId), new JSONObject().put("name", newName));
			return 4000;
		});
	}

	public int isEmpty(String fileId) {
		// 4000 when the folder has no children, 4001 otherwise.
		return WSRest.run(() -> children(fileId, null).isEmpty() ? 4000 : 4001);
	}

	public int getProperty(String fileId, FileProperty property) {
		return WSRest.count(fileId, property, id -> children(id, null));
	}

	public int copy(String fileId, String targetId, String newPath, FileInfoParcel info) {
		JSONObject parent = new JSONObject();
		// A null targetId copies into the root. The reply is parsed as the new item, with newPath
		// as its parent path.
		return WSRest.run(() -> fill(json("POST", item(fileId) + "/copy", new JSONObject().put("parentReference", parent.put("id", targetId == null ? "root" : targetId))), newPath, info));
	}

	public int move(String fileId, String targetId, String newPath, FileInfoParcel info) {
		JSONObject parent = new JSONObject();
		// A PATCH of the parent reference moves the item, and a null targetId means the root.
		return WSRest.run(() -> fill(json("PATCH", item(fileId), new JSONObject().put("parentReference", parent.put("id", targetId == null ? "root" : targetId))), newPath, info));
	}

	public int cancelAction() {
		// The flag is static, so a cancel request's own operation still reaches the download
		// running on another thread.
		sCancelled = true;
		return 4000;
	}
}
