/*
 * Performs a Box account's storage operations through a fresh BoxAndroidClient per call, built
 * from the instance's refresh and access tokens. call runs each operation, retries it once after a
 * refresh on a 401, and maps Box errors to storage codes. Login is a hand-off: it starts
 * BoxActivity and blocks on a WebStorageListener until that screen sets the static tokens and
 * resumes it. Downloads stream through WSTransfer and stop on the shared cancel flag.
 */
package com.obtavex.g.webstorage.polink.boxnet;

import android.content.Context;
import android.content.Intent;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.polink.WSTransfer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * A Box account's operations through the Box client, one object a request. The tokens are the
 * refresh token (authToken) and the access token; when the access token has run out, a call
 * refreshes both once and sets isRefresh, so that the service sends them back. The static tokens
 * are those that BoxActivity hands to the waiting login. Codes: 4000 success, 4001 failure,
 * 4008 unauthorized, 4009 not found, 4020 cancelled.
 */
public class BoxNetServiceOperation {

	private static final String CLIENT_ID = "YOUR_BOX_CLIENT_ID";
	private static final String CLIENT_SECRET = "YOUR_BOX_CLIENT_SECRET";

	public static String authToken;
	public static String accessToken;
	public static String accountId;
	public static WebStorageListener wsListener;

	/**
	 * Never reset here, so after the first refresh it stays true for the rest of the object's
	 * life.
	 */
	public boolean isRefresh = false;

	private final Context context;
	private String mRefreshToken;
	private String mAccessToken;
	/** Set by a cancel request, which has an operation of its own, for the download that runs. */
	private static volatile boolean sCancelled;

	/** A call to Box that may need fresh tokens. */
	private interface BoxCall {
		int run(BoxAndroidClient client) throws Exception;
	}

	public class WebStorageListener {
		/** Kept until the wait, so a screen that ends before login waits is not missed. */
		private boolean resumed = false;

		/**
		 * The loop guards against spurious wakeups. Nothing resets resumed, so each login needs a
		 * new listener, which login creates.
		 */
		public synchronized void pauseWebStorageData() throws InterruptedException {
			while (!resumed) {
				wait();
			}
		}

		public synchronized void resumeWebStorageData() {
			resumed = true;
			notify();
		}
	}

	public BoxNetServiceOperation(Context context) {
		this.context = context;
	}

	private int call(BoxCall call) {
		// A new client is built for every call, so tokens refreshed in one call reach the next
		// only through setAuthToken.
		BoxAndroidClient client = new BoxAndroidClient(CLIENT_ID, CLIENT_SECRET, null, null, null);
		client.authenticate(new BoxAndroidOAuthData(mAccessToken, mRefreshToken));
		try {
			try {
				return call.run(client);
			} catch (BoxServerException e) {
				// Box reports the status as the exception message. Only "401" leads to one refresh
				// and a retry; a failure on the retry falls to the outer handlers, so a second 401
				// gives 4008.
				if (!e.getMessage().equals("401")) {
					throw e;
				}
				// If the refresh itself fails with AuthFatalFailureException, the call returns
				// 4008 and the stored tokens stay as they were.
				BoxAndroidOAuthData fresh = client.refresh();
				setAuthToken(fresh.getRefreshToken(), fresh.getAccessToken());
				isRefresh = true;
				return call.run(client);
			}
		} catch (AuthFatalFailureException e) {
			return 4008;
		} catch (BoxServerException e) {
			return e.getMessage().equals("404") ? 4009 : e.getMessage().equals("401") ? 4008 : 4001;
		} catch (Exception e) {
			return 4001;
		}
	}

	private static FileInfoParcel parcel(BoxAndroidClient.BoxItem item, String parentPath, FileInfoParcel parcel) {
		FileInfo info = new FileInfo();
		info.id = item.id;
		info.name = item.name;
		info.isFolder = item.isFolder;
		info.size = item.size;
		info.updateTime = item.modifiedAt;
		info.parentPath = parentPath;
		parcel.setFileInfo(info);
		return parcel;
	}

	/** Opens Box's sign-in screen and waits until it ends. */
	public int login(String loginId, String password) throws InterruptedException {
		// The statics are cleared first, so a sign-in screen that ends without tokens leaves the
		// login at 4001 instead of reusing an earlier account's tokens.
		authToken = null;
		accessToken = null;
		wsListener = new WebStorageListener();
		// FLAG_ACTIVITY_NEW_TASK lets the screen start from a context that is not an activity,
		// such as a service.
		context.startActivity(new Intent(context, BoxActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		// This blocks the calling thread until the sign-in screen resumes the listener. Login must
		// therefore not run on the main thread, which that screen needs in order to run.
		wsListener.pauseWebStorageData();
		setAuthToken(authToken, accessToken);
		return mAccessToken != null ? 4000 : 4001;
	}

	public int logout() {
		clearToken();
		return 4000;
	}

	public int getFileList(String fileId, String path, ArrayList<FileInfoParcel> list) {
		return call(client -> {
			for (BoxAndroidClient.BoxItem item : client.getFolderItems(fileId)) {
				list.add(parcel(item, path, new FileInfoParcel()));
			}
			return 4000;
		});
	}

	public int createFolder(String fileId, String path, String name, FileInfoParcel result) {
		return call(client -> {
			parcel(client.createFolder(fileId, name), path, result);
			return 4000;
		});
	}

	public int delete(String fileId, String path, boolean isFolder) {
		return call(client -> {
			client.delete(fileId);
			return 4000;
		});
	}

	public int download(String fileId, String filePath, long size, String packageName, String action) {
		// Resetting the shared flag first keeps an earlier cancel from stopping this download.
		sCancelled = false;
		return call(client -> WSTransfer.download(context, client.download(fileId), filePath, packageName, action, () -> sCancelled));
	}

	public int upload(String filePath, String path, String fileId, String targetId, FileInfoParcel result, String packageName, String action) {
		File file = new File(filePath);
		return call(client -> {
			// The file is opened inside call, so a missing file ends as 4001. The stream is closed
			// after the upload, even when it fails.
			try (InputStream in = new FileInputStream(file)) {
				parcel(client.upload(fileId, file.getName(), in), path, result);
			}
			return 4000;
		});
	}

	/** Uploads the local file as the new content of the Box file fileId. */
	public int update(String filePath, String path, String fileId, FileInfoParcel result) {
		return call(client -> {
			try (InputStream in = new FileInputStream(filePath)) {
				parcel(client.uploadNewVersion(fileId, in), path, result);
			}
			return 4000;
		});
	}

	public int rename(String fileId, String newName, boolean isFolder) {
		return call(client -> {
			client.rename(fileId, newName);
			return 4000;
		});
	}

	public int isEmpty(String fileId, String path) {
		// Answers 4000 for an empty folder and 4001 for one with entries, which is the same code a
		// failed listing returns.
		return call(client -> client.getFolderItems(fileId).isEmpty() ? 4000 : 4001);
	}

	/** Counts what the folder holds, through its subfolders. */
	public int getProperty(String fileId, int entryNo, FileProperty property) {
		// entryNo tags the shared property. Each nested getProperty sets it again to the same
		// value and adds into the same counts, every level through its own call and client.
		property.entryNo = entryNo;
		return call(client -> {
			for (BoxAndroidClient.BoxItem item : client.getFolderItems(fileId)) {
				if (item.isFolder) {
					property.folderCount++;
					getProperty(item.id, entryNo, property);
				} else {
					property.fileCount++;
					property.size += item.size;
				}
			}
			return 4000;
		});
	}

	public int cancelAction() {
		sCancelled = true;
		return 4000;
	}

	public int copy(String fileId, String targetId, String path, String newPath, FileInfoParcel result) {
		return call(client -> {
			parcel(client.copy(fileId, targetId), newPath, result);
			return 4000;
		});
	}

	public int move(String fileId, String targetId, boolean isFolder) {
		return call(client -> {
			client.move(fileId, targetId);
			return 4000;
		});
	}

	/**
	 * The refresh token comes first, as getAuthToken returns it, and the access token second, as
	 * getAuthToken2 returns it.
	 */
	public void setAuthToken(String refreshToken, String accessToken) {
		mRefreshToken = refreshToken;
		mAccessToken = accessToken;
	}

	public String getAuthToken() {
		return mRefreshToken;
	}

	public String getAuthToken2() {
		return mAccessToken;
	}

	public String getAccountId() {
		return accountId;
	}

	/**
	 * Clears only this object's tokens; the static ones that BoxActivity sets are left as they
	 * are.
	 */
	public void clearToken() {
		mRefreshToken = null;
		mAccessToken = null;
	}
}
