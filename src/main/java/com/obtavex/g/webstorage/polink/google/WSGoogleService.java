/*
 * Runs storage requests that arrive as intents against a GoogleServiceOperation and broadcasts one
 * reply intent per request back to the requester. onStartCommand records the start id and calls
 * onHandleIntent itself, which starts a new worker thread for every request, so requests run in
 * parallel rather than one after another. Each thread reads the request code and extras, calls the
 * matching operation, turns any exception into result 4001, and builds the reply in a finally
 * block through getResponse. When a thread finishes, it decrements the shared running count, and
 * the last one to finish stops the service.
 */
package com.obtavex.g.webstorage.polink.google;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtavex.g.webstorage.FileProperty;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;

import java.util.ArrayList;

public class WSGoogleService extends IntentService {

	/**
	 * Set to the service itself in onCreate and handed to every GoogleServiceOperation the worker
	 * threads create.
	 */
	private Context context;
	
	/**
	 * Holds only the most recently started worker, since each request overwrites it.
	 */
	private Thread runningThread = null;
	// Requests whose worker threads still run, and the last start's id: the last request to end stops the service
	private int runningCount = 0;
	private int lastStartId;
	
	public WSGoogleService() {
		super("WSGoogleService");
	}

	@Override
	public void onCreate() {
		context = this;
		super.onCreate();
	}

	@Override
	protected void onHandleIntent(final Intent intent) {
		
		if (intent == null) {
			// A null intent gets a reply with request -1 and result 4001, addressed to this
			// package with no action, and it leaves runningCount unchanged.
			sendBroadcast(getResponse(new ResponseMessage(-1, 4001)));
			return;
		}
		
		runningThread = new Thread(new Runnable() {
		
			@Override
			public void run() {
				// The result starts at 4001 and each branch overwrites it. A missing request extra
				// reads as 0, which falls through to the default branch and replies with 4001
				// without calling any operation.
				ResponseMessage result = new ResponseMessage(intent.getIntExtra("com.obtavex.g.webstorage.REQUEST", 0), 4001);
				result.packageName = intent.getStringExtra("com.obtavex.g.webstorage.FM_PACKAGE");
				result.action = intent.getStringExtra("com.obtavex.g.webstorage.FM_ACTION");
				result.service = intent.getIntExtra("com.obtavex.g.webstorage.SERVICE", -1);
				result.loginId = intent.getStringExtra("com.obtavex.g.webstorage.LOGINID");
				
				// Each request has an operation of its own, so their accounts and tokens stay apart.
				final GoogleServiceOperation googleOperation = new GoogleServiceOperation(context);
				googleOperation.setAccountId(result.loginId);
				Intent rIntent = null;
				switch (result.request) {
					case 1000: { // login
						
						try {
							// AUTHTOKEN1 is added in the finally block, so the reply carries
							// whatever getAuthToken1 returns even when login failed or threw.
							result.result = googleOperation.login(intent.getStringExtra("com.obtavex.g.webstorage.LOGINID"), intent.getStringExtra("com.obtavex.g.webstorage.PASSWORD"));
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
							rIntent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", googleOperation.getAuthToken1());
							
						}
						
						break;
					}
					case 1001: { // logout
						try {
							googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
							result.result = googleOperation.logout();
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
						}
						
						break;
					}
					case 1002: { // file list, sent in chunks of 300
						ArrayList<FileInfoParcel> files = new ArrayList<FileInfoParcel>();
						FileInfoParcel folderInfo = new FileInfoParcel();
						try {
							googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
							
							if (googleOperation.isAuthCanceled()) {
								result.result = 4008;
								// This break leaves the switch from inside the try, but the
								// finally block still runs, so the reply carries 4008 with an
								// empty list and HASMORE false.
								break;
							}
							result.result = googleOperation.getFileList(null, intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"), files, folderInfo);
							
							// Full chunks of 300 are taken off the front of the list, and each is
							// broadcast with HASMORE true and the same result code. For 650 files,
							// two chunks of 300 go out here and the final reply carries the last
							// 50 with HASMORE false. For exactly 600 files, the final reply
							// carries an empty list.
							while (files.size() >= 300) {
								ArrayList<FileInfoParcel> splitFiles = new ArrayList<FileInfoParcel>();
								splitFiles.addAll(files.subList(0, 300));
								// Clearing the subList view removes those entries from files
								// itself, so the loop condition shrinks toward termination.
								files.subList(0, 300).clear();
								Intent splitIntent = getResponse(result);
								splitIntent.putExtra("com.obtavex.g.webstorage.HASMORE", true);
								splitIntent.putExtra("com.obtavex.g.webstorage.FILE_LIST", splitFiles);
								if (splitIntent != null)
									sendBroadcast(splitIntent);
							}
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
							rIntent.putExtra("com.obtavex.g.webstorage.HASMORE", false);
							rIntent.putExtra("com.obtavex.g.webstorage.FILE_LIST", files);
						}
						break;
					}
					case 1003: { // create folder
						// The reply carries this parcel whether or not createFolder filled it in.
						FileInfoParcel folderInfo = new FileInfoParcel();
						try {
							googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
							result.result = googleOperation.createFolder(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH2"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"), folderInfo);
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
							rIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", folderInfo);
						}
						
						break;
					}
					case 1004: { // delete
						try {
							googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
							result.result = googleOperation.delete(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"), intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false));
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
						}
						
						break;
					}
					case 1007: { // rename
						try {
							googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
							result.result = googleOperation.rename(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH2"), intent.getBooleanExtra("com.obtavex.g.webstorage.ISFOLDER", false));
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
						}
						
						break;
					}
					case 1008: { // search
						ArrayList<FileInfoParcel> files = new ArrayList<FileInfoParcel>();
						try {
							googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
							result.result = googleOperation.search(intent.getStringExtra("com.obtavex.g.webstorage.SEARCH_TEXT"), files);
							
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
							rIntent.putExtra("com.obtavex.g.webstorage.FILE_LIST", files);
						}
						
						break;
					}
					case 1006: { // upload
						// Upload, download and update set the tokens before their try blocks,
						// unlike the other branches.
						FileInfoParcel fileInfo = new FileInfoParcel();
						googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						try {
							result.result = googleOperation.upload(intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"), intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"), fileInfo);
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
							rIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", fileInfo);
						}
						
						break;
						
					}
					case 1005: { // download
						googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						try {
							// The requester's package and action are passed on to download as well
							// as being used for the final reply.
							result.result = googleOperation.download(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.CONTENT_SOURCE"), intent.getStringExtra("com.obtavex.g.webstorage.EXT"), intent.getStringExtra("com.obtavex.g.webstorage.EXT2"), intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"), result.packageName, result.action);
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
						}
						
						break;
					}
					case 1009: { // is empty
						try {
							googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
							result.result = googleOperation.isEmpty(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"));
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
						}
						
						break;
					}
					case 1016: { // update
						FileInfoParcel fileInfo = new FileInfoParcel();
						googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
						try {
							result.result = googleOperation.update(intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"), intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getStringExtra("com.obtavex.g.webstorage.TARGETID"), intent.getStringExtra("com.obtavex.g.webstorage.PATH"), fileInfo);
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
							rIntent.putExtra("com.obtavex.g.webstroage.FILE_INFO", fileInfo);
						}
						break;
					}
					case 1010: { // get property
						FileProperty folderProperty = new FileProperty();
						try {
							googleOperation.setAuthToken(intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN1"), intent.getStringExtra("com.obtavex.g.webstorage.AUTHTOKEN2"));
							// ENTRY_NO defaults to 0. The reply echoes folderProperty.entryNo
							// along with the counts and size that getProperty wrote into the
							// object.
							result.result = googleOperation.getProperty(intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), intent.getIntExtra("com.obtavex.g.webstorage.ENTRY_NO", 0), folderProperty);
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
							rIntent.putExtra("com.obtavex.g.webstorage.FOLDER_COUNT", folderProperty.folderCount);
							rIntent.putExtra("com.obtavex.g.webstorage.FILE_COUNT", folderProperty.fileCount);
							rIntent.putExtra("com.obtavex.g.webstorage.SIZE", folderProperty.size);
							rIntent.putExtra("com.obtavex.g.webstorage.ENTRY_NO", folderProperty.entryNo);
						}
						
						break;
					}
					case 1012: { // cancel
						try {
							// Before cancelAction, this operation is given only the account id set
							// above; no tokens are passed to it.
							result.result = googleOperation.cancelAction();
						} catch (Exception e) {
							result.result = 4001;
						} finally {
							rIntent = getResponse(result);
						}
						
						break;
					}
					default: {						
						rIntent = getResponse(result);
						break;
					}
				}
				
				// The default branch and every finally block assign rIntent, so it is normally
				// non-null by this point.
				if (rIntent != null)
					sendBroadcast(rIntent);
				
				// The decrement locks the service instance, the same monitor the synchronized
				// onStartCommand holds while runningCount++ runs, so the count stays consistent.
				// stopSelf(lastStartId) stops the service only if no later start has arrived
				// since.
				synchronized (WSGoogleService.this) {
					if (--runningCount == 0)
						stopSelf(lastStartId);
				}
			}
		});
		
		// This runs inside onStartCommand's lock, because onStartCommand calls onHandleIntent
		// directly.
		runningCount++;
		runningThread.start();
	}
	
	/**
	 * Copies the request code, result code, service number and login id into a new intent, then
	 * addresses it to the requester's package and action. Branch-specific extras are added by the
	 * caller afterwards.
	 */
	private Intent getResponse(ResponseMessage result) {
		Intent respIntent = new Intent();
		respIntent.putExtra("com.obtavex.g.webstorage.REQUEST", result.request);
		respIntent.putExtra("com.obtavex.g.webstorage.RESPONSE", result.result);
		respIntent.putExtra("com.obtavex.g.webstorage.SERVICE", result.service);
		respIntent.putExtra("com.obtavex.g.webstorage.LOGINID", result.loginId);
		// Never broadcast implicitly: without a requester's package the reply stays in this one.
		respIntent.setPackage(result.packageName != null ? result.packageName : getPackageName());
		respIntent.setAction(result.action);
		
		return respIntent;
	}
	
	/**
	 * A mutable holder for one request's routing fields and result code, filled from the request
	 * intent and then changed by the operation branch.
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

	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// Always holds the newest start id, which the last finishing worker passes to stopSelf.
		lastStartId = startId;
		onHandleIntent(intent);
		return START_STICKY;
	}
	
	
}
