/*
 * Runs storage requests for other components: each start intent carries a request code, auth
 * tokens and arguments as extras. Each request goes to a new worker thread, which calls a fresh
 * BoxNetServiceOperation and broadcasts the outcome. onStartCommand records the start id and
 * passes the intent straight to onHandleIntent, which only builds and starts the thread, so
 * several requests can run at once. Every reply is built by getResponse. A count of live threads,
 * guarded by the service's monitor, decides when stopSelf is called.
 */
package com.obtavex.g.webstorage.polink.boxnet;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;

import java.util.ArrayList;

/**
 * onStartCommand is overridden without calling super, so intents never reach IntentService's own
 * single worker queue; the threading is done here instead.
 */
public class WSBoxnetService extends IntentService {

	/**
	 * Holds only the most recently created worker; each request overwrites it.
	 */
	private Thread runningThread = null;
	// Requests whose worker threads still run, and the last start's id: the last request to end stops the service
	private int runningCount = 0;
	/**
	 * stopSelf(int) does nothing if a newer start has arrived, so passing the latest id keeps the
	 * service alive while any later request is still pending.
	 */
	private int lastStartId;

	public WSBoxnetService() {
		super("WSBoxnetService");
	}

	/**
	 * Copies the request code, result, service and login id so the receiver can match the reply to
	 * its request; the requester's action picks which receiver gets it.
	 */
	private Intent getResponse(ResponseMessage message) {
		Intent response = new Intent();
		response.putExtra("com.obtavex.g.webstorage.REQUEST", message.request);
		response.putExtra("com.obtavex.g.webstorage.RESPONSE", message.result);
		response.putExtra("com.obtavex.g.webstorage.SERVICE", message.service);
		response.putExtra("com.obtavex.g.webstorage.LOGINID", message.loginId);
		// Never broadcast implicitly: without a requester's package the reply stays in this one.
		response.setPackage(message.packageName != null ? message.packageName : getPackageName());
		response.setAction(message.action);
		return response;
	}

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		onHandleIntent(intent);
		return Service.START_STICKY;
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		// A null intent gets a reply with request -1 and result 4001, sent to this package with a
		// null action, and no thread is started.
		if (intent == null) {
			sendBroadcast(getResponse(new ResponseMessage(-1, 4001)));
			return;
		}

		runningThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// A missing request extra yields 0, which falls to the default branch and is
				// answered with the initial result 4001.
				ResponseMessage resultMessage = new ResponseMessage(
						intent.getIntExtra("com.obtavex.g.webstorage.REQUEST", 0), 4001);

				// The requester's package and action are also passed into download and upload.
				resultMessage.packageName = intent.getStringExtra("com.obtavex.g.webstorage.FM_PACKAGE");
				resultMessage.action = intent.getStringExtra("com.obtavex.g.webstorage.FM_ACTION");
				resultMessage.service = intent.getIntExtra("com.obtavex.g.webstorage.SERVICE", -1);
				resultMessage.loginId = intent.getStringExtra("com.obtavex.g.webstorage.LOGINID");

				// Stays null only for request 1008, so that request produces no broadcast.
				Intent resultIntent = null;
				// Each request has an operation of its own, with its tokens and refresh flag.
				BoxNetServiceOperation boxnetOperation = new BoxNetServiceOperation(WSBoxnetService.this);

				// Most cases follow one pattern: set tokens from AUTHTOKEN1/AUTHTOKEN2, call the
				// operation, turn any exception into 4001, and in finally build the reply and
				// attach out-parameters, so a failed call still gets an answer.
				switch (resultMessage.request) {
				case 1000: // Login
					try {
						resultMessage.result = boxnetOperation.login(
								intent.getStringExtra("com.obtavex.g.webstorage.LOGINID"),
								intent.getStringExtra("com.obtavex.g.webstorage.PASSWORD"));
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
						// Added even when login threw, so the reply carries whatever account id
						// and tokens the operation holds at that point.
						resultIntent.putExtra("com.obtavex.g.webstorage.LOGINID", boxnetOperation.getAccountId());
						resultIntent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", boxnetOperation.getAuthToken());
						resultIntent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN2", boxnetOperation.getAuthToken2());
					}
					break;

				case 1001: // Logout
					try {
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.logout();
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
						// Runs after the reply is built; the logout reply never carries token
						// extras.
						boxnetOperation.clearToken();
					}
					break;

				case 1002: // Get file list
					// Created before the try so the reply always has a list, empty if the call
					// failed before filling it.
					ArrayList<FileInfoParcel> fileList = new ArrayList<FileInfoParcel>();
					try {
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.getFileList(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								fileList);
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
						resultIntent.putExtra("com.obtavex.g.webstorage.FILE_LIST", fileList);
					}
					break;

				case 1003: // Create folder
					// Passed as an out-parameter; on failure the reply carries it unfilled.
					FileInfoParcel folderInfo = new FileInfoParcel();
					try {
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.createFolder(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
								folderInfo);
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
						resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", folderInfo);
					}
					break;

				case 1004: // Delete
					try {
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.delete(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false));
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
					}
					break;

				case 1005: // Download
					boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
							intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
					try {
						resultMessage.result = boxnetOperation.download(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
								intent.getLongExtra("com.obtavex.g.webstorage.SIZE", 0), resultMessage.packageName,
								resultMessage.action);
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
					}
					break;

				case 1006: // Upload
					FileInfoParcel uploadInfo = new FileInfoParcel();

					boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
							intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
					try {
						resultMessage.result = boxnetOperation.upload(intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.TARGETID"), uploadInfo, resultMessage.packageName,
								resultMessage.action);
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
						resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", uploadInfo);
					}
					break;

				case 1007: // Rename
					try {
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.rename(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
								intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false));
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
					}
					break;

				case 1008: // No response is sent for this request
					break;

				case 1009: // Check empty
					try {
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.isEmpty(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"));
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
					}
					break;

				case 1010: // Get file property
					// On failure the four extras below carry this object's unfilled field values.
					FileProperty folderProperty = new FileProperty();
					try {
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.getProperty(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getIntExtra("com.obtavex.g.webstorage.ENTRY_NO", 0),
								folderProperty);
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
						resultIntent.putExtra("com.obtavex.g.webstorage.FOLDER_COUNT", folderProperty.folderCount);
						resultIntent.putExtra("com.obtavex.g.webstorage.FILE_COUNT", folderProperty.fileCount);
						resultIntent.putExtra("com.obtavex.g.webstorage.SIZE", folderProperty.size);
						resultIntent.putExtra("com.obtavex.g.webstorage.ENTRY_NO", folderProperty.entryNo);
					}
					break;

				// Needs no tokens; the call goes to a fresh operation object that this thread has
				// just made.
				case 1012: // Cancel
					try {
						resultMessage.result = boxnetOperation.cancelAction();
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
					}
					break;

				case 1014: // Copy
					// Assigned inside the try, so the reply's extra is the new parcel unless
					// construction itself throws, in which case it is null.
					FileInfoParcel copyInfo = null;
					try {
						copyInfo = new FileInfoParcel();
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.copy(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.TARGETID"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
								copyInfo);
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
						resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", copyInfo);
					}
					break;

				case 1015: // Move
					try {
						boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
								intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						resultMessage.result = boxnetOperation.move(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.TARGETID"),
								intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false));
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
					}
					break;

				case 1016: // Update
					// Created before setAuthToken so the finally block always has a parcel to
					// attach.
					FileInfoParcel updateInfo = new FileInfoParcel();

					boxnetOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"),
							intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
					try {
						resultMessage.result = boxnetOperation.update(intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), updateInfo);
					} catch (Exception e) {
						resultMessage.result = 4001;
					} finally {
						resultIntent = getResponse(resultMessage);
						resultIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", updateInfo);
					}
					break;
				// Unknown request codes, including 0, are echoed back with result 4001.
				default:
					resultIntent = getResponse(resultMessage);
				}

				// When the operation sets isRefresh, the tokens it now holds overwrite any token
				// extras already put, so the requester receives the refreshed pair; the flag is
				// cleared after use.
				if (boxnetOperation.isRefresh) {
					boxnetOperation.isRefresh = false;
					resultIntent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", boxnetOperation.getAuthToken());
					resultIntent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN2", boxnetOperation.getAuthToken2());
				}

				if (resultIntent != null) {
					sendBroadcast(resultIntent);
				}

				// Shares the monitor with onStartCommand. Example: starts 1 and 2 raise the count
				// to 2; the first thread to finish leaves 1, the second leaves 0 and calls
				// stopSelf(2).
				synchronized (WSBoxnetService.this) {
					if (--runningCount == 0) {
						stopSelf(lastStartId);
					}
				}
			}

		});

		// Incremented before start() so a worker that ends at once cannot bring the count to zero
		// while this request is still counted as pending; the caller already holds the monitor via
		// onStartCommand.
		runningCount++;
		runningThread.start();
	}

	/**
	 * Mutable holder the worker fills before getResponse; result begins at the value given to the
	 * constructor, 4001 in every use here, and each case replaces it with the operation's return
	 * value.
	 */
	private class ResponseMessage {
		public ResponseMessage(int request, int result) {
			this.request = request;
			this.result = result;
		}

		int request;
		int service;
		String packageName;
		String action;
		String loginId;
		int result;
	}
}
