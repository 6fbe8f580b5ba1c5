/*
 * Receives storage requests as intents and runs each on a new thread of its own, replacing
 * IntentService's single queue by calling onHandleIntent from onStartCommand. Each thread builds a
 * DropboxServiceOperation, chooses the operation by the REQUEST code, and broadcasts one reply to
 * the requester's package and action; a file list may go out in several broadcasts. A counter
 * shared under the service's lock tracks running threads, and the last one to finish stops the
 * service with the most recent start id.
 */
package com.obtavex.g.webstorage.polink.dropbox;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtavex.g.webstorage.parcel.FileInfoParcel;

import java.util.ArrayList;

public class WSDropboxService extends IntentService {

	private Context context;
	private Thread runningThread = null;
	// Requests whose worker threads still run, and the last start's id: the last request to end stops the service
	private int runningCount = 0;
	private int lastStartId;
	private ArrayList<String> newKey;
	
	public WSDropboxService() {
		super("WSDropboxService");
	}

	/**
	 * Copies the request, result, service and login id into the reply extras.
	 */
	private Intent getResponse(ResponseMessage rm) {
		Intent response = new Intent();
		response.putExtra("com.obtavex.g.webstorage.REQUEST", rm.request);
		response.putExtra("com.obtavex.g.webstorage.RESPONSE", rm.result);
		response.putExtra("com.obtavex.g.webstorage.SERVICE", rm.service);
		response.putExtra("com.obtavex.g.webstorage.LOGINID", rm.loginId);
		// never broadcast implicitly: without a requester's package the reply stays in this one
		response.setPackage(rm.packageName != null ? rm.packageName : getPackageName());
		response.setAction(rm.action);
		return response;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		// Called on the main thread, which is why onHandleIntent starts its own thread.
		onHandleIntent(intent);
		return START_STICKY;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		//worker thread 적용
		if (intent == null) {
			// START_STICKY restarts can deliver a null intent; it gets a reply with request -1 and
			// result 4001.
			sendBroadcast(getResponse(new ResponseMessage(-1, 4001)));
			return;
		}
		
		runningThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// A missing REQUEST gives 0, which falls to the default case; the result stays
				// 4001 until an operation sets it.
				ResponseMessage rm = new ResponseMessage(intent.getIntExtra("com.obtavex.g.webstorage.REQUEST", 0), 4001);
				Intent response = null;
				rm.packageName = intent.getStringExtra("com.obtavex.g.webstorage.FM_PACKAGE");
				rm.action = intent.getStringExtra("com.obtavex.g.webstorage.FM_ACTION");
				rm.service = intent.getIntExtra("com.obtavex.g.webstorage.SERVICE", -1);
				rm.loginId = intent.getStringExtra("com.obtavex.g.webstorage.LOGINID");
				newKey = intent.getStringArrayListExtra("com.obtavex.g.webstorage.DROPBOX_KEY");
	
				// each request has an operation, token and client of its own
				DropboxServiceOperation dropboxOperation = new DropboxServiceOperation(context);
				
				switch (rm.request) {
				case 1000: // login
					try {
						rm.result = dropboxOperation.login();
					} catch(Exception e) {
						rm.result = 4001;
					} finally {
						// The login reply carries the account name and the new token; the token is
						// then cleared from the operation.
						response = getResponse(rm);
						response.putExtra("com.obtavex.g.webstorage.LOGINID", dropboxOperation.getAccountId());
						response.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", dropboxOperation.getAuthToken());
						dropboxOperation.clearToken();
					}
					break;
				case 1001: // logout
					try {
						dropboxOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
						rm.result = dropboxOperation.logout();
					} catch(Exception e) {
						rm.result = 4001;
					} finally {
						response = getResponse(rm);
						dropboxOperation.clearToken();
					}
	
					break;
				case 1002: // file list, sent in chunks of 300
					ArrayList<FileInfoParcel> fileList = new ArrayList<FileInfoParcel>();
					try {
						dropboxOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
						rm.result = dropboxOperation.getFileList(intent
								.getStringExtra("com.obtavex.g.webstorage.PATH"), fileList);
	
						// E.g. 650 entries: two broadcasts of 300 with HASMORE true, then the
						// final reply with 50 and HASMORE false; every chunk carries the same
						// result code.
						while (fileList.size() >= 300) {
							ArrayList<FileInfoParcel> list = new ArrayList<FileInfoParcel>();
							list.addAll(fileList.subList(0, 300));
							// Removes the sent entries, so the final reply holds only the
							// remainder.
							fileList.subList(0, 300).clear();
	
							response = getResponse(rm);
							response.putExtra("com.obtavex.g.webstorage.HASMORE", true);
							response.putExtra("com.obtavex.g.webstorage.FILE_LIST", list);
							if (response != null)
								sendBroadcast(response);
						}
					} catch(Exception e) {
						rm.result = 4001;
					} finally {
						// Runs on failure too, so the requester always gets a final HASMORE false
						// reply, empty if the listing failed.
						response = getResponse(rm);
						response.putExtra("com.obtavex.g.webstorage.HASMORE", false);
						response.putExtra("com.obtavex.g.webstorage.FILE_LIST", fileList);
						dropboxOperation.clearToken();
					}
					break;
				case 1003: // create folder
					FileInfoParcel f = new FileInfoParcel();
					try {
						dropboxOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
						rm.result = dropboxOperation.createFolder(intent
								.getStringExtra("com.obtavex.g.webstorage.PATH"), intent
								.getStringExtra("com.obtavex.g.webstorage.PATH2"), f);
					} catch (Exception e) {
						rm.result = 4001;
					} finally {
						response = getResponse(rm);
						response.putExtra("com.obtavex.g.webstroage.FILE_INFO", f);
					}
					break;
				case 1004: // delete
					try {
						dropboxOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
						rm.result = dropboxOperation.delete(intent
								.getStringExtra("com.obtavex.g.webstorage.PATH"));
					} catch(Exception e) {
						rm.result = 4001;
					} finally {
						response = getResponse(rm);
					}
					break;
				case 1005: // download
					dropboxOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
					try {
						rm.result = dropboxOperation.download(intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"), rm.packageName, rm.action);
					} catch(Exception e) {
						rm.result = 4001;
					} finally {
						response = getResponse(rm);
					}
					break;
				case 1016:
				// 1016 runs the same upload with isUpdate true, replacing the file at PATH instead
				// of adding to that folder.
				case 1006: // upload
					FileInfoParcel fi = new FileInfoParcel();
					dropboxOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
					try {
						rm.result = dropboxOperation.upload(intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"), fi, rm.packageName, rm.action, rm.request == 1016);
					} catch(Exception e) {
						rm.result = 4001;
					} finally {
						response = getResponse(rm);
						// 4006: file exceeds the upload size limit (in MB)
						if(rm.result == 4006)
							response.putExtra("com.obtavex.g.webstorage.LIMIT_SIZE", "150");
						response.putExtra("com.obtavex.g.webstroage.FILE_INFO", fi);
					}
					break;
				case 1009: // check whether a folder is empty
					try {
						dropboxOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"));
						rm.result = dropboxOperation.isEmpty(intent
								.getStringExtra("com.obtavex.g.webstorage.PATH"));
					} catch(Exception e) {
						rm.result = 4001;
					} finally {
						response = getResponse(rm);
					}
					break;
				case 1012: // cancel a running transfer
					try {
						// Needs no token; the streams it closes are static, so it reaches a
						// transfer running on another request's thread.
						rm.result = dropboxOperation.cancelAction();
					} catch(Exception e) {
						rm.result = 4001;
					} finally {
						response = getResponse(rm);
						dropboxOperation.clearToken();
					}

					break;
				default:
					response = getResponse(rm);
					break;
				}
		
				if (response != null) {
					sendBroadcast(response);
				}
				// stopSelf(lastStartId) stops the service only when no newer start has come in
				// since that id.
				synchronized (WSDropboxService.this) {
					if (--runningCount == 0)
						stopSelf(lastStartId);
				}
			}
		});
		// Counted before the thread starts, still under onStartCommand's lock, so the thread
		// cannot decrement first.
		runningCount++;
		runningThread.start();
	}

	/**
	 * Holds the reply fields that getResponse copies into the broadcast.
	 */
	private class ResponseMessage {
		int request;
		int result;
		String packageName;
		String action;
		int service;
		String loginId;

		public ResponseMessage(int request, int result) {
			this.request = request;
			this.result = result;
		}
	}
}
