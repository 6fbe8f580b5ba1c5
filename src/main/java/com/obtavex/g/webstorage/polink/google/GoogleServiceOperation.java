/*
 * Runs Google Drive requests for one signed-in account. login checks that the account is on the
 * device and fetches an OAuth token, and every later call sends that token as a bearer token
 * through WSRest. Drive replies become FileInfo through info and go back in FileInfoParcel objects
 * or lists that the caller owns, while the int return value is the code. Listing, emptiness and
 * property counts all go through children, which queries for a folder's children. A static flag
 * lets cancelAction on one instance stop a download running on another.
 */
package com.obtavex.g.webstorage.polink.google;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.Uri;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.obtavex.g.porting.DeviceConfig;
import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.polink.WSRest;
import com.obtavex.g.webstorage.polink.WSTransfer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Objects;

/**
 * A Google Drive account's operations over the Drive v3 REST API, signed in with a Google account
 * of the device. The API's address is the setting "polink.google.server" (ending in "/"). Google
 * documents list without an extension and download by export in the format that the extension
 * asked for names (txt). Codes: 4000 success, 4001 failure, 4008 unauthorized, 4009 not found,
 * 4020 cancelled.
 */
public class GoogleServiceOperation {

	/**
	 * The oauth2: prefix tells GoogleAuthUtil.getToken which scope the token is for, and login
	 * asks for access to the whole Drive.
	 */
	private static final String DRIVE_SCOPE = "oauth2:https://www.googleapis.com/auth/drive";
	private static final String FOLDER = "application/vnd.google-apps.folder";
	private static final String DOCUMENT = "application/vnd.google-apps.document";

	private final Context context;
	private String mAccountId;
	private String mAuthToken;
	/** Set by a cancel request, which has an operation of its own, for the download that runs. */
	private static volatile boolean sCancelled;

	public GoogleServiceOperation(Context context) {
		this.context = context;
	}

	private static String server() {
		return System.getProperty("polink.google.server");
	}

	/**
	 * A null id throws NullPointerException before any request is sent, so callers turn a null
	 * folder into "root" themselves.
	 */
	private static String fileUrl(String fileId) {
		return server() + "drive/v3/files/" + Uri.encode(Objects.requireNonNull(fileId));
	}

	/**
	 * Both helpers need mAuthToken from login or setAuthToken first, and they send it as a Bearer
	 * authorization.
	 */
	private HttpURLConnection open(String method, String url, Object body) throws IOException {
		return WSRest.open(method, url, "Bearer " + mAuthToken, body);
	}

	private JSONObject json(String method, String url, Object body) throws Exception {
		return WSRest.json(method, url, "Bearer " + mAuthToken, body);
	}

	private ArrayList<FileInfo> children(String fileId, String query) throws Exception {
		// A null folder means the root. With query "name contains 'a'" the search is "'root' in
		// parents and name contains 'a'", which is then URL-encoded. Entries come back with no
		// parent path, and callers fill it in.
		String q = "'" + (fileId == null ? "root" : fileId) + "' in parents" + (query == null ? "" : " and " + query);
		return infos(json("GET", server() + "drive/v3/files?q=" + Uri.encode(q), null).getJSONArray("files"), null);
	}

	private ArrayList<FileInfo> infos(JSONArray files, String parentPath) throws Exception {
		ArrayList<FileInfo> infos = new ArrayList<>();
		for (int i = 0; i < files.length(); i++) {
			infos.add(info(files.getJSONObject(i), parentPath));
		}
		return infos;
	}

	private static FileInfo info(JSONObject file, String parentPath) throws Exception {
		FileInfo info = new FileInfo();
		info.id = file.getString("id");
		info.name = file.getString("name");
		info.isFolder = FOLDER.equals(file.getString("mimeType"));
		// optLong gives 0 where the key is missing.
		info.size = file.optLong("size");
		info.updateTime = file.optLong("modifiedTime");
		info.parentPath = parentPath;
		// Only Google documents get an export address and format. download uses a non-empty
		// contentSrc to choose an export over a plain media download.
		if (DOCUMENT.equals(file.getString("mimeType"))) {
			info.contentSrc = fileUrl(info.id) + "/export";
			info.exportFormat = "txt";
		}
		return info;
	}

	private static FileInfoParcel parcel(FileInfo info, FileInfoParcel parcel) {
		// Returns the same parcel, so a call can fill it and add it in one expression.
		parcel.setFileInfo(info);
		return parcel;
	}

	public void setAccountId(String accountId) {
		mAccountId = accountId;
	}

	/** Signs in with the device's Google account loginId and asks for access to its Drive. */
	public int login(String loginId, String password) throws IOException {
		mAccountId = loginId;
		boolean onDevice = false;
		// Every device account of type com.google is checked. The loop never breaks, and onDevice
		// stays true once any name has matched.
		for (Account account : AccountManager.get(context).getAccountsByType("com.google")) {
			onDevice |= account.name.equals(loginId);
		}
		if (!onDevice) {
			return 4001;
		}
		try {
			mAuthToken = GoogleAuthUtil.getToken(context, loginId, DRIVE_SCOPE);
		} catch (GoogleAuthException e) {
			return 4008;
		}
		// Success clears the stored auth-cancelled mark for this account, which isAuthCanceled
		// reads.
		DeviceConfig.GoogleDrive.setAuthCanceled(context, loginId, false);
		return 4000;
	}

	public String getAuthToken1() {
		return mAuthToken;
	}

	public void setAuthToken(String authToken1, String authToken2) {
		// Only the first token is kept, and every request sends it as the bearer token.
		mAuthToken = authToken1;
	}

	/** Whether the account's authorisation was cancelled (its Google account left the device). */
	public boolean isAuthCanceled() {
		return DeviceConfig.GoogleDrive.isAuthCanceled(context, mAccountId);
	}

	public int logout() {
		// Only the token held here is dropped; no request goes to Google.
		mAuthToken = null;
		return 4000;
	}

	/** The folder's entries (narrowed by query, a Drive search term, when it is not null) and the folder's own info. */
	public int getFileList(String query, String fileId, String path, ArrayList<FileInfoParcel> files, FileInfoParcel folderInfo) {
		return WSRest.run(() -> {
			// Makes two requests: the folder's children first, then the folder itself. Each is
			// given path as its parent path, so folderInfo ends up with the same path as its
			// entries.
			for (FileInfo info : children(fileId, query)) {
				info.parentPath = path;
				files.add(parcel(info, new FileInfoParcel()));
			}
			parcel(info(json("GET", fileUrl(fileId == null ? "root" : fileId), null), path), folderInfo);
			return 4000;
		});
	}

	public int createFolder(String fileId, String name, String path, FileInfoParcel folderInfo) {
		return WSRest.run(() -> {
			JSONObject folder = new JSONObject().put("name", name).put("mimeType", FOLDER)
					.put("parents", new JSONArray().put(fileId == null ? "root" : fileId));
			parcel(info(json("POST", server() + "drive/v3/files", folder), path), folderInfo);
			return 4000;
		});
	}

	public int delete(String fileId, String path, boolean isFolder) {
		return WSRest.run(() -> {
			// The connection is opened with no body, and its reply is not read here.
			open("DELETE", fileUrl(fileId), null);
			return 4000;
		});
	}

	public int rename(String fileId, String newName, boolean isFolder) {
		return WSRest.run(() -> {
			json("PATCH", fileUrl(fileId), new JSONObject().put("name", newName));
			return 4000;
		});
	}

	public int search(String text, ArrayList<FileInfoParcel> files) {
		return WSRest.run(() -> {
			// Single quotes in the text are escaped for the query, so it's becomes name contains
			// 'it\'s'. The search covers the whole Drive, and its entries carry no parent path.
			String q = "name contains '" + text.replace("'", "\\'") + "'";
			for (FileInfo info : infos(json("GET", server() + "drive/v3/files?q=" + Uri.encode(q), null).getJSONArray("files"), null)) {
				files.add(parcel(info, new FileInfoParcel()));
			}
			return 4000;
		});
	}

	/** Uploads the local file into the folder fileId. */
	public int upload(String filePath, String fileId, String path, FileInfoParcel fileInfo) {
		return WSRest.run(() -> {
			// The media upload sends only the bytes, read fully into memory, so the created file
			// has no chosen name or folder. A second PATCH on its id then sets the name from the
			// local file and adds the folder, which is the root when fileId is null.
			JSONObject created = json("POST", server() + "upload/drive/v3/files?uploadType=media", Files.readAllBytes(Paths.get(filePath)));
			JSONObject named = json("PATCH", fileUrl(created.getString("id")) + "?addParents=" + Uri.encode(fileId == null ? "root" : fileId),
					new JSONObject().put("name", Paths.get(filePath).getFileName().toString()));
			parcel(info(named, path), fileInfo);
			return 4000;
		});
	}

	/** A Google document (contentSrc, its export address) comes in the format of ext; other files as they are. */
	public int download(String fileId, String contentSrc, String ext, String ext2, String filePath, String packageName, String action) {
		// The flag is cleared before the request, so a cancel made earlier does not stop this
		// download.
		sCancelled = false;
		return WSRest.run(() -> {
			// An empty or null contentSrc means a plain file, fetched with alt=media. Otherwise
			// the export address asks for a MIME type built from ext, so "txt" gives text/plain
			// and "pdf" gives application/pdf.
			String url = contentSrc == null || contentSrc.isEmpty() ? fileUrl(fileId) + "?alt=media"
					: contentSrc + "?mimeType=" + Uri.encode("txt".equals(ext) ? "text/plain" : "application/" + ext);
			// The result is WSTransfer's code, and the supplier lets it see a cancelAction made
			// while it copies the stream.
			return WSTransfer.download(context, open("GET", url, null).getInputStream(), filePath, packageName, action, () -> sCancelled);
		});
	}

	public int isEmpty(String fileId, String path) {
		// 4000 means the folder has no children; 4001 means it has some.
		return WSRest.run(() -> children(fileId, null).isEmpty() ? 4000 : 4001);
	}

	/** Uploads the local file as the new content of the Drive file targetId (fileId when none). */
	public int update(String filePath, String fileId, String targetId, String path, FileInfoParcel fileInfo) {
		return WSRest.run(() -> {
			// With targetId null the content goes to fileId. The reply is the updated file, which
			// is parsed into fileInfo.
			String id = targetId == null ? fileId : targetId;
			JSONObject updated = json("PATCH", server() + "upload/drive/v3/files/" + Uri.encode(id) + "?uploadType=media",
					Files.readAllBytes(Paths.get(filePath)));
			parcel(info(updated, path), fileInfo);
			return 4000;
		});
	}

	public int getProperty(String fileId, int entryNo, FileProperty property) {
		// entryNo is copied into property before WSRest.count runs, and children is passed as the
		// way to list a folder.
		property.entryNo = entryNo;
		return WSRest.count(fileId, property, id -> children(id, null));
	}

	public int cancelAction() {
		// The flag is static, so it reaches the download of any instance, even though a cancel
		// request comes with an operation of its own.
		sCancelled = true;
		return 4000;
	}
}
