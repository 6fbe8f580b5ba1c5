/*
 * Runs each Dropbox request for the service (sign-in, sign-out, listing, folder creation,
 * deletion, download, upload, restore and emptiness checks) and turns every outcome into an int
 * result code. Every call that reaches Dropbox goes through DropboxClientFactory, so setAuthToken
 * must run first. Sign-in starts DropboxActivity and blocks on the static WebStorageListener until
 * that screen resumes it and leaves a token in AUTH_TOKEN. The running transfer's streams are
 * static, so cancelAction on any instance closes a transfer started by another instance on another
 * thread.
 */
package com.obtavex.g.webstorage.polink.dropbox;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dropbox.core.DbxApiException;
import com.dropbox.core.DbxException;
import com.dropbox.core.v2.files.CreateFolderErrorException;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.ListRevisionsErrorException;
import com.dropbox.core.v2.files.ListRevisionsResult;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.files.WriteMode;
import com.privenex.common.WsLog;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

// Result codes: 4000 success, 4001 failure
public class DropboxServiceOperation {
	private Context context;
	/**
	 * Returned by getAccountId unchanged when login never ran or failed before reading the
	 * account.
	 */
	private String loginId = "Dropbox";
	// The sign-in screen hands its token over here; each request keeps its own in mAuthToken
	public static String AUTH_TOKEN;
	private String mAuthToken;
	public static WebStorageListener wsListener;
	// The running transfer's streams, which a cancel request closes
	private static InputStream sUploadInputStream;
	private static OutputStream sDownloadOutputStream;
	/**
	 * 150 MiB, which is 157,286,400 bytes; int arithmetic before widening, still below the int
	 * limit.
	 */
	private final long LIMIT_UPLOAD_SIZE = 150 * 1024 * 1024;
	
	public DropboxServiceOperation(Context context) {
		this.context = context;
	}

	/** The parts as a Dropbox path: one "/" between names and none at the end; the root is "/". */
	private static String dropboxPath(String... parts) {
		String path = ("/" + TextUtils.join("/", parts)).replaceAll("/+", "/");
		return path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
	}

	public int login() {
		WsLog.d("[DropBox]login", "start login");

		// A fresh listener for every sign-in; the activity must resume this static instance, or
		// the wait below never ends.
		wsListener = new WebStorageListener();
		
			// Stays 4001 unless a token arrives and the account lookup succeeds.
			int result = 4001;
			Intent intent = new Intent(context, DropboxActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(intent);
			
			// Blocks until the auth activity resumes the listener
			try {
				// Blocks this worker thread for as long as the sign-in screen is open.
				wsListener.pauseWebStorageData();
			} catch (InterruptedException ie) {
				return 4001;
			}
			
			if(AUTH_TOKEN != null) {
				setAuthToken(AUTH_TOKEN);
				try {
					// Prefers the display name and falls back to the account email when the name
					// is empty.
					loginId = DropboxClientFactory.getClient().users().getCurrentAccount().getName().getDisplayName();
					if(TextUtils.isEmpty(loginId))
						loginId = DropboxClientFactory.getClient().users().getCurrentAccount().getEmail();
					result = 4000;
				} catch (DbxApiException e) {
					WsLog.d("[login]DbxApiException", e.getMessage());
				} catch (DbxException e) {
					WsLog.d("[login]DbxException", e.getMessage());
				}
			}
			return result;
	}

	public int logout() {
		WsLog.d("[DropBox]logout", "start logout");
		int result = 4000;
		try {
			// Revocation comes first: if it throws, the client is not reset, the token is kept and
			// the result is 4001.
			DropboxClientFactory.getClient().auth().tokenRevoke();
			DropboxClientFactory.resetDbxClient();
			clearToken();
		} catch (DbxException e) {
			WsLog.d("[logout]DbxException", e.getMessage());
			result = 4001;
		}
		return result;
	}

	public int getFileList(String path, ArrayList<FileInfoParcel> result) {
		WsLog.d("[DropBox]getFileList", "start getFileList");

		ListFolderResult list = null;
		
		// The root folder is listed with an empty path; the entries' folder ends in "/"
		String folderPath = dropboxPath(path);
		if(folderPath.equals("/"))
			folderPath = "";
		// Entries' parentPath always ends in "/"; e.g. "docs" gives folderPath "/docs" and path
		// "/docs/", and the root gives "" and "/".
		path = folderPath + "/";
		
		ArrayList<Metadata> entries = new ArrayList<Metadata>();
		try {
			list = DropboxClientFactory.getClient().files().listFolder(folderPath);
			entries.addAll(list.getEntries());
			// a long folder comes in pages
			while(list.getHasMore()) {
				// Follows the cursor until hasMore is false, so the result holds every entry, not
				// just the first page.
				list = DropboxClientFactory.getClient().files().listFolderContinue(list.getCursor());
				entries.addAll(list.getEntries());
			}
		} catch (DbxException e) {
			WsLog.d("[DropBox]getFileList", e.getMessage());
			return 4001;
		}

		if(list != null) {
			FileInfo info;
			FileInfoParcel parcel;
			
			for(Metadata data : entries) {
				info = new FileInfo();
				parcel = new FileInfoParcel();
  			// Any entry that is not a folder is read as a file; only files get size and
  			// modification time.
  			if(data instanceof FolderMetadata) {
  				FolderMetadata folderMetadata = (FolderMetadata)data;
  				info.id = folderMetadata.getId();
  				info.isFolder = true;
  				info.parentPath = path;
  				info.name = folderMetadata.getName();
					
  			} else {
  				FileMetadata fileMetadata = (FileMetadata)data;
  				info.id = fileMetadata.getId();
  				info.isFolder = false;
  				info.parentPath = path;
  				info.name = fileMetadata.getName();
  				info.size = fileMetadata.getSize();
  				// Client-modified time in epoch milliseconds.
  				info.updateTime = fileMetadata.getClientModified().getTime();
  			}
  			parcel.setFileInfo(info);
  			result.add(parcel);
			}
		}
		return 4000;
	}

	public int createFolder(String path, String name, FileInfoParcel result) {
		WsLog.d("[DropBox]createFolder", "start createFolder");

		FolderMetadata metadata = null;
		int resultCode = 0;
		try {
			String newPath = dropboxPath(path, name);
			metadata = DropboxClientFactory.getClient().files().createFolder(newPath);
			resultCode = 4000;
		} catch (CreateFolderErrorException e) {
			WsLog.d("[createFolder]CreateFolderErrorException", e.getMessage());
			resultCode = 4001;
		} catch (DbxException e) {
			WsLog.d("[createFolder]DbxException", e.getMessage());
			resultCode = 4001;
		}
		
		// A null metadata means the request threw, so the failure code is returned here.
		if(metadata != null) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.id = metadata.getId();
			fileInfo.isFolder = true;
			// The caller's path as passed, not normalized as in getFileList.
			fileInfo.parentPath = path;
			fileInfo.name = metadata.getName();
			// The local clock at creation, not a server time.
			fileInfo.updateTime = System.currentTimeMillis();
			result.setFileInfo(fileInfo);
		} else {
			WsLog.d("[DropBox]createFolder"
					, "Folder data null");
			return 4001;
		}
		return resultCode;
	}

	public int delete(String path) {
		WsLog.d("[DropBox]delete", "start delete");
		int result = 4000;
		try {
			DropboxClientFactory.getClient().files().delete(dropboxPath(path));
		} catch (DbxException e) {
			WsLog.d("[delete]DbxException", e.getMessage());
			result = 4001;
		}
		return result;
	}

	public int download(String source, String dest, String packageName, String action) throws IOException {
		WsLog.d("[DropBox]download", "start download");

		// Progress broadcast, sent after every chunk written
		Intent progressIntent = new Intent();

		// Request 1005 with response 4010 marks the broadcast as progress, not as the final reply.
		progressIntent.putExtra("com.obtavex.g.webstorage.REQUEST", 1005);
		progressIntent.putExtra("com.obtavex.g.webstorage.RESPONSE", 4010);
		progressIntent.setPackage(packageName);
		progressIntent.setAction(action);

		InputStream fin = null;
		long num = 0;
		
		try {
			fin = DropboxClientFactory.getClient().files().download(dropboxPath(source)).getInputStream();
			
			// Kept in the static field so cancelAction can close it; the next write then throws
			// IOException, which is not caught here and leaves through the throws clause.
			sDownloadOutputStream = new FileOutputStream(new File(dest));
			byte[] buffer = new byte[4096];
			
			while(true) {
				int read = fin.read(buffer);
				if (read == -1) {
					break;
				}
				sDownloadOutputStream.write(buffer, 0, read);
				
				num += read;
				
				// SIZE is the running total of bytes written, not the chunk size.
				progressIntent.putExtra("com.obtavex.g.webstorage.SIZE", (int) num);
				context.sendBroadcast(progressIntent);
			}
			
			if (fin != null) {
				fin.close();
			}
			return 4000;
		} catch (DownloadErrorException e) {
			WsLog.d("[download]DownloadErrorException", e.getMessage());
			return 4001;
		} catch (DbxException e) {
			WsLog.d("[download]DbxException", e.getMessage());
			return 4001;
		} catch (FileNotFoundException e) {
			WsLog.d("[download]FileNotFoundException", e.getMessage());
			return 4001;
		} finally {
			if (fin != null)
				fin.close();
			if (sDownloadOutputStream != null)
				sDownloadOutputStream.close();
			// Cleared so a later cancelAction does not touch a finished transfer.
			sDownloadOutputStream = null;
		}
	}

	/** An upload goes into the folder dest; an update (isUpdate) replaces the file dest. */
	public int upload(String source, String dest, FileInfoParcel result, String packageName, String action, boolean isUpdate) {
		WsLog.d("[DropBox]upload", "start upload");

		File file = new File(source);
		// E.g. source "/sdcard/a.txt" with dest "/docs" gives "/docs/a.txt"; with isUpdate, dest
		// "/docs/a.txt" is used as is.
		String furl = isUpdate ? dropboxPath(dest) : dropboxPath(dest, file.getName());
		
		//파일 크기 제한 확인
		if(file.length() > LIMIT_UPLOAD_SIZE)
			return 4006;
		
		FileMetadata metadata = null;
		int resultCode = 4001;
		try {
			// Static so cancelAction can close it mid-upload; uploadAndFinish then fails and the
			// result stays 4001.
			sUploadInputStream = new FileInputStream(file);
			metadata = DropboxClientFactory.getClient().files().uploadBuilder(furl)
					.withMode(WriteMode.OVERWRITE)
					.uploadAndFinish(sUploadInputStream);
			resultCode = 4000;
		} catch (FileNotFoundException e) {
			WsLog.d("[upload]FileNotFoundException", e.getMessage());
			// 4009 means the local source file could not be opened.
			resultCode = 4009;
		} catch (DbxException e) {
			WsLog.d("[upload]DbxException", e.getMessage());
		} catch (IOException e) {
			WsLog.d("[upload]IOException", e.getMessage());
		} finally {
			try {
				if(sUploadInputStream != null)
					sUploadInputStream.close();
			} catch (IOException e) {
				WsLog.d("[upload]IOException", e.getMessage());
			}
		}
		
		if(metadata != null) {
			FileInfo fileInfo = new FileInfo();
			fileInfo.id = metadata.getId();
			fileInfo.isFolder = false;
			// Everything up to the last slash, e.g. "/docs/a.txt" gives "/docs/".
			fileInfo.parentPath = furl.substring(0, furl.lastIndexOf('/') + 1);
			fileInfo.name = metadata.getName();
			fileInfo.updateTime = metadata.getClientModified().getTime();
			fileInfo.size = metadata.getSize();
			result.setFileInfo(fileInfo);
		}
		return resultCode;
	}

	public int isEmpty(String path) {
		WsLog.d("[DropBox]isEmpty", "start isEmpty");

		ListFolderResult list = null;
		// the root folder is listed with an empty path, as in getFileList
		String folderPath = dropboxPath(path);
		try {
			list = DropboxClientFactory.getClient().files().listFolder(folderPath.equals("/") ? "" : folderPath);
		} catch (DbxException e) {
			WsLog.d("[isEmpty]DbxException", e.getMessage());
			return 4001;
		}
		// 4001 serves both for a folder with entries and for a failed listing; one entry on the
		// first page is enough.
		if(list != null && list.getEntries() != null && list.getEntries().size() > 0)
			return 4001;

		return 4000;
	}

	public int uploadCancel(String dest, boolean isNew) {
		// A new upload is removed outright; an overwritten file is rolled back to its earlier
		// revision.
		if(isNew)
			return delete(dest);
		else
			return restore(dest);
	}

	public int restore(String path) {
		WsLog.d("[DropBox]restore", "start restore");

		ListRevisionsResult changes;
		try {
			// Uses the path as given, without dropboxPath.
			changes = DropboxClientFactory.getClient().files().listRevisions(path, 0L);

			// the revision before the newest; a file with one revision has none to go back to
			if(changes.getEntries().size() < 2)
				return 4001;
			String rev = changes.getEntries().get(1).getRev();

			// Restoring rev puts the earlier content back at path, undoing the overwrite.
			DropboxClientFactory.getClient().files().restore(path, rev);

		} catch (ListRevisionsErrorException e) {
			WsLog.d("[restore]ListRevisionsErrorException", e.getMessage());
			return 4001;
		} catch (DbxException e) {
			WsLog.d("[restore]DbxException", e.getMessage());
			return 4001;
		}
		return 4000;
	}

	public int cancelAction() throws IOException {
		// Closes whichever static stream is open so the transfer loop fails; an IOException from
		// close reaches the service, which reports 4001.
		if(sDownloadOutputStream != null)
			sDownloadOutputStream.close();
		if(sUploadInputStream != null)
			sUploadInputStream.close();
		return 4020;
	}

	/**
	 * Used in the shown code only as a wait/notify monitor; pauseWebStorageData waits while
	 * resumed is false.
	 */
	public class WebStorageListener extends Thread {
		// kept until the wait, so a screen that answers before login waits is not missed
		private boolean resumed = false;

		public synchronized void pauseWebStorageData() throws InterruptedException {
			while(!resumed)
				wait();
		}

		public synchronized void resumeWebStorageData() {
			resumed = true;
			notify();
		}
	}

	public void setAuthToken(String token) {
		mAuthToken = token;
		// Must run before any other call here, since they all get their client from
		// DropboxClientFactory.
		DropboxClientFactory.init(token);
	}
	
	public String getAuthToken() {
		return mAuthToken;
	}
	
	public void clearToken() {
		// Clears only this object's copy; the factory is not reset.
		mAuthToken = null;
	}
	
	public String getAccountId() {
		return loginId;
	}
}
