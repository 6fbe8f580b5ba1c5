/*
 * Handles OneDrive requests that arrive as intents. Each start spawns a thread that builds its own
 * OneDriveServiceOperation, reads the request's extras, runs the matching operation and broadcasts
 * the code and any results back. A count of running threads is shared and changed under the
 * service's monitor, so the last thread to finish stops the service with the newest start id.
 * Login and cancel run without a token, and every other request brings its own in AUTHTOKEN1.
 */
package com.obtavex.g.webstorage.polink.onedrive;

import android.app.IntentService;
import android.content.Intent;

import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;

import java.util.ArrayList;

/**
 * OneDrive storage service: each request runs on a worker thread of its own and is answered with
 * a broadcast to the requester's package and action.
 */
public class WSOneDriveService extends IntentService {

	/** Requests whose worker threads still run, and the last start's id: the last request to end stops the service. */
	private int mRunningCount = 0;
	/**
	 * stopSelf(int) only stops the service when the id is the newest start id, so a start that
	 * arrived meanwhile keeps it alive.
	 */
	private int mLastStartId;

	public WSOneDriveService() {
		super("WSOneDriveService");
	}

	/**
	 * The fields are filled before the operation runs. result starts at 4001, so the default
	 * branch answers an unknown request as a failure.
	 */
	private class ResponseMessage {
		int request;
		int result;
		String packageName;
		String action;
		int service;
		String loginId;

		ResponseMessage(int request, int result) {
			this.request = request;
			this.result = result;
		}
	}

	private Intent getResponse(ResponseMessage message) {
		Intent response = new Intent();
		response.putExtra("com.obtavex.g.webstorage.REQUEST", message.request);
		response.putExtra("com.obtavex.g.webstorage.RESPONSE", message.result);
		response.putExtra("com.obtavex.g.webstorage.SERVICE", message.service);
		response.putExtra("com.obtavex.g.webstorage.LOGINID", message.loginId);
		// never broadcast implicitly: without a requester's package the reply stays in this one
		response.setPackage(message.packageName != null ? message.packageName : getPackageName());
		response.setAction(message.action);
		return response;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// onHandleIntent is called here directly, not queued, so requests run side by side, each
		// on its own thread. synchronized shares one lock with the worker threads' block that
		// counts down mRunningCount.
		mLastStartId = startId;
		onHandleIntent(intent);
		// START_STICKY can restart the service with a null intent. onHandleIntent answers that
		// with request -1 and 4001, sent to this package.
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		if (intent == null) {
			sendBroadcast(getResponse(new ResponseMessage(-1, 4001)));
			return;
		}
		// The count goes up under onStartCommand's lock, before the thread starts, so it cannot
		// reach 0 while a started request is still pending.
		mRunningCount++;
		new Thread(() -> {
			// each request has an operation of its own, so their tokens stay apart
			OneDriveServiceOperation oneDriveOperation = new OneDriveServiceOperation(this);
			ResponseMessage message = new ResponseMessage(intent.getIntExtra("com.obtavex.g.webstorage.REQUEST", 0), 4001);
			message.packageName = intent.getStringExtra("com.obtavex.g.webstorage.FM_PACKAGE");
			message.action = intent.getStringExtra("com.obtavex.g.webstorage.FM_ACTION");
			message.service = intent.getIntExtra("com.obtavex.g.webstorage.SERVICE", -1);
			message.loginId = intent.getStringExtra("com.obtavex.g.webstorage.LOGINID");
			String fileId = intent.getStringExtra("com.obtavex.g.webstorage.FILEID");
			String path = intent.getStringExtra("com.obtavex.g.webstorage.PATH");
			String path2 = intent.getStringExtra("com.obtavex.g.webstorage.PATH2");
			String targetId = intent.getStringExtra("com.obtavex.g.webstorage.TARGETID");
			String filePath = intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH");
			// Login fetches a fresh token and cancel only sets the static flag, so neither of them
			// is given a token.
			if (message.request != 1000 && message.request != 1012) {
				oneDriveOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
			}
			Intent response = null;
			FileInfoParcel info = new FileInfoParcel();
			try {
				switch (message.request) {
				case 1000: // login
					message.result = oneDriveOperation.login();
					response = getResponse(message);
					// The login reply overwrites LOGINID with the account name and carries the new
					// token for the requester to keep.
					response.putExtra("com.obtavex.g.webstorage.LOGINID", oneDriveOperation.getAccountId());
					response.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", oneDriveOperation.getAuthToken());
					break;
				case 1001: // logout
					message.result = oneDriveOperation.logout();
					response = getResponse(message);
					break;
				case 1002: // file list, sent in chunks of 300
					ArrayList<FileInfoParcel> list = new ArrayList<FileInfoParcel>();
					message.result = oneDriveOperation.getFileList(fileId, path, list);
					// For example, 650 entries go out as two broadcasts of 300 with HASMORE true,
					// then a last one of 50 with HASMORE false. 600 entries end with an empty last
					// list. Each chunk is copied before the clear, because subList is a view of
					// list.
					while (list.size() >= 300) {
						ArrayList<FileInfoParcel> chunk = new ArrayList<FileInfoParcel>(list.subList(0, 300));
						list.subList(0, 300).clear();
						response = getResponse(message);
						response.putExtra("com.obtavex.g.webstorage.HASMORE", true);
						response.putExtra("com.obtavex.g.webstorage.FILE_LIST", chunk);
						sendBroadcast(response);
					}
					response = getResponse(message);
					response.putExtra("com.obtavex.g.webstorage.HASMORE", false);
					response.putExtra("com.obtavex.g.webstorage.FILE_LIST", list);
					break;
				case 1003: // create folder
					message.result = oneDriveOperation.createFolder(fileId, path, path2, info);
					response = getResponse(message);
					response.putExtra("com.obtavex.g.webstroage.FILE_INFO", info);
					break;
				case 1004: // delete
					message.result = oneDriveOperation.delete(fileId);
					response = getResponse(message);
					break;
				case 1005: // download
					message.result = oneDriveOperation.download(fileId, filePath, message.packageName, message.action);
					response = getResponse(message);
					break;
				case 1006: // upload
					message.result = oneDriveOperation.upload(filePath, fileId, path, info);
					response = getResponse(message);
					response.putExtra("com.obtavex.g.webstroage.FILE_INFO", info);
					break;
				case 1016: // update
					message.result = oneDriveOperation.update(filePath, fileId, targetId, path, info);
					response = getResponse(message);
					response.putExtra("com.obtavex.g.webstroage.FILE_INFO", info);
					break;
				case 1007: // rename
					message.result = oneDriveOperation.rename(fileId, path2);
					response = getResponse(message);
					break;
				case 1009: // is empty
					message.result = oneDriveOperation.isEmpty(fileId);
					response = getResponse(message);
					break;
				case 1010: // property
					FileProperty property = new FileProperty();
					message.result = oneDriveOperation.getProperty(fileId, property);
					response = getResponse(message);
					response.putExtra("com.obtavex.g.webstorage.FOLDER_COUNT", property.folderCount);
					response.putExtra("com.obtavex.g.webstorage.FILE_COUNT", property.fileCount);
					response.putExtra("com.obtavex.g.webstorage.SIZE", property.size);
					break;
				case 1012: // cancel
					// A new operation is enough here, because the cancel flag is static and
					// reaches the download running on another thread.
					message.result = oneDriveOperation.cancelAction();
					response = getResponse(message);
					break;
				case 1014: // copy
					message.result = oneDriveOperation.copy(fileId, targetId, path2, info);
					response = getResponse(message);
					response.putExtra("com.obtavex.g.webstroage.FILE_INFO", info);
					break;
				case 1015: // move
					message.result = oneDriveOperation.move(fileId, targetId, path2, info);
					response = getResponse(message);
					response.putExtra("com.obtavex.g.webstroage.FILE_INFO", info);
					break;
				default:
					response = getResponse(message);
					break;
				}
			} catch (Exception e) { // a request that throws is answered as a failure, as in the other storages
				message.result = 4001;
				response = getResponse(message);
			}
			sendBroadcast(response);
			// Inside the lambda, this is the service, so this block and onStartCommand share one
			// lock.
			synchronized (this) {
				if (--mRunningCount == 0) {
					stopSelf(mLastStartId);
				}
			}
		}).start();
	}
}
