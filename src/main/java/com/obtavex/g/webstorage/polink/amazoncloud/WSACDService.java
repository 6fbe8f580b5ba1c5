/*
 * Runs cloud drive requests that arrive as intents (login, logout, listing, folder creation,
 * delete, upload, download, update and cancel) and broadcasts each result back as an intent.
 * onStartCommand records the start id and calls onHandleIntent directly, so the IntentService
 * queue is skipped: every request runs at once on its own thread, and all threads share one
 * ACDServiceOperation. Each thread copies the request code and the reply routing extras into a
 * ResponseMessage, then calls the matching operation. getResponse then turns that message into the
 * reply intent. A shared counter stops the service when the last running thread ends.
 */
package com.obtavex.g.webstorage.polink.amazoncloud;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.obtavex.g.webstorage.parcel.FileInfoParcel;

import java.util.ArrayList;

public class WSACDService extends IntentService {
	private Context context = null;
	private ArrayList<String> newKey;

	/**
	 * Reply fields copied into every response intent; result starts as the failure code 4001 and
	 * is replaced by the operation's return value when the call returns.
	 */
	private class ResponseMessage {
		int request = 0;
		int result = 0;
		int service;
		String packageName = null;
		String action = null;
		String loginId = null;

		public ResponseMessage( int request, int result ) {
			this.request = request;
			this.result  = result;
		}
	}

	public WSACDService() {
		super("WSACDService");
	}

	private Thread runningThread = null;
	// Requests whose worker threads still run, and the last start's id: the last request to end stops the service
	private int runningCount = 0;
	private int lastStartId;
	/**
	 * Synchronized so the runningCount increment in onHandleIntent holds the same lock as a
	 * worker's decrement; START_STICKY lets the system restart the service with a null intent,
	 * which onHandleIntent answers with a failure reply.
	 */
	@Override
	public synchronized int onStartCommand( Intent intent, int flags,  int startId ) {
		lastStartId = startId;
		onHandleIntent(intent);
		return START_STICKY;
	}

	private Intent getResponse( final ResponseMessage message ) {
		Intent intent = new Intent();
		intent.putExtra("com.obtavex.g.webstorage.REQUEST",	message.request);
		intent.putExtra("com.obtavex.g.webstorage.RESPONSE",	message.result);
		intent.putExtra("com.obtavex.g.webstorage.SERVICE",	message.service);
		intent.putExtra ("com.obtavex.g.webstorage.LOGINID", message.loginId);
		// never broadcast implicitly: without a requester's package the reply stays in this one
		intent.setPackage(message.packageName != null ? message.packageName : getPackageName());
		intent.setAction(message.action);
		return intent;
	}

	private ACDServiceOperation mAmazonCloudDriveOperation = null;
	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	@Override
	protected void onHandleIntent( Intent intent ) {

		// With no intent there is no request code or routing, so the reply carries request -1 and
		// result 4001, goes to this package and has a null action.
		if( intent == null ) {
			sendBroadcast( getResponse(new ResponseMessage(-1, 4001) ));
			return;
		}

		// made here, on the main thread, so that every request (a cancel too) has the same one
		if( mAmazonCloudDriveOperation == null) mAmazonCloudDriveOperation = new ACDServiceOperation( context );
		// Each request gets a fresh thread, and runningThread keeps only the latest one.
		runningThread = new Thread (new Runnable() {
			@Override
			public void run(){
				// A missing REQUEST extra gives 0, which falls to the default case and replies
				// with 4001 unchanged.
				final ResponseMessage message = new ResponseMessage(
						intent.getIntExtra("com.obtavex.g.webstorage.REQUEST", 0),
						4001);

				message.packageName		= intent.getStringExtra("com.obtavex.g.webstorage.FM_PACKAGE");
				message.action			= intent.getStringExtra("com.obtavex.g.webstorage.FM_ACTION");
				message.service			= intent.getIntExtra( "com.obtavex.g.webstorage.SERVICE", -1 );
				message.loginId			= intent.getStringExtra ("com.obtavex.g.webstorage.LOGINID");
				newKey					= intent.getStringArrayListExtra("com.obtavex.g.webstorage.DROPBOX_KEY");

				Intent responseIntent = null;
				switch( message.request ) {
				case 1000:
					// The finally block builds the reply even when login throws, so the account id
					// and token read from the operation are sent with result 4001 as well.
					try {
						message.result = mAmazonCloudDriveOperation.login();
					} catch( Exception e ) {
						message.result = 4001;
					} finally {
						responseIntent = getResponse(message);
						responseIntent.putExtra("com.obtavex.g.webstorage.LOGINID", 	mAmazonCloudDriveOperation.getAccountID() );
						responseIntent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1",	mAmazonCloudDriveOperation.getAuthToken());
					}			
					break;

				case 1001:
					try {
						// The token from the request is set on the shared operation before logout,
						// so logout acts on that session.
						String authToken = intent.getStringExtra( "com.obtavex.g.webstorage.AUTHTOKEN1" );
						mAmazonCloudDriveOperation.setAuthToken(authToken);
						message.result = mAmazonCloudDriveOperation.logout();
					} catch( Exception e ) {
						message.result = 4001;
					}finally{
						responseIntent = getResponse(message);
					}
					break;

				case 1002:
					ArrayList<FileInfoParcel> info = new ArrayList<FileInfoParcel>();
					try {
						String folderId = intent.getStringExtra( "com.obtavex.g.webstorage.FILEID" );
						String folderPath = intent.getStringExtra( "com.obtavex.g.webstorage.PATH" );

						// The result is set before chunking, so every partial broadcast carries
						// it; with 650 entries two broadcasts of 300 go out with HASMORE true and
						// the final reply holds the last 50 with HASMORE false, while with exactly
						// 600 the final reply holds an empty list.
						message.result = mAmazonCloudDriveOperation.getFileList(folderId, folderPath, info );
						int stepCount = 300;

						// Send the list in chunks of stepCount entries; the remainder goes with the final response
						while(info.size() >= stepCount){

							ArrayList<FileInfoParcel> fileInfo = new ArrayList<FileInfoParcel>();

							fileInfo.addAll(info.subList(0, stepCount));
							// Clearing the sublist removes the sent entries from info, which
							// shrinks both the loop condition and the remainder left for the final
							// reply.
							info.subList(0, stepCount).clear();

							responseIntent = getResponse(message);
							responseIntent.putExtra( "com.obtavex.g.webstorage.HASMORE", true);
							responseIntent.putExtra( "com.obtavex.g.webstorage.FILE_LIST", fileInfo);

							if( responseIntent != null )
							{
								sendBroadcast(responseIntent);
							}
						}

					} catch( Exception e ) {
						// If listing or a chunk broadcast throws, the result becomes 4001 and
						// whatever is still in info goes out in the final reply.
						message.result = 4001;
					} finally {
						responseIntent = getResponse(message);
						responseIntent.putExtra( "com.obtavex.g.webstorage.HASMORE", false);
						responseIntent.putExtra( "com.obtavex.g.webstorage.FILE_LIST", info);
					}			
					break;

				case 1003:
					FileInfoParcel foldInfo = new FileInfoParcel();
					try {
						message.result = mAmazonCloudDriveOperation.createFolder( 
								intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), 
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"), 
								intent.getStringExtra("com.obtavex.g.webstorage.PATH2"),
								foldInfo);
					} catch( Exception e ) {
						message.result = 4001;
					} finally {
						responseIntent = getResponse(message);			
						responseIntent.putExtra( "com.obtavex.g.webstroage.FILE_INFO", foldInfo);
					}
					break;

				case 1004:
					try {
						message.result = mAmazonCloudDriveOperation.delete(
								intent.getStringExtra("com.obtavex.g.webstorage.FILEID")
								);			
					} catch( Exception e ) {
						message.result = 4001;
					} finally {
						responseIntent = getResponse(message);
					}			
					break;

				case 1006:
					FileInfoParcel infoFile = new FileInfoParcel();
					try {
						message.result = mAmazonCloudDriveOperation.upload( 
								intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								infoFile, message.packageName, message.action);
					} catch( Exception e ) {
						message.result = 4001;
					} finally {
						responseIntent = getResponse(message);

			            // When the result is 4006 the reply adds LIMIT_SIZE as the string "150";
			            // update below does the same.
			            if (message.result == 4006) {
			                responseIntent.putExtra("com.obtavex.g.webstorage.LIMIT_SIZE", "150" );
			            }

			            responseIntent.putExtra( "com.obtavex.g.webstroage.FILE_INFO", infoFile);
					}
					break;

				case 1005:
					try {
						message.result = mAmazonCloudDriveOperation.download(
								intent.getStringExtra("com.obtavex.g.webstorage.FILEID"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
								message.packageName,
								message.action);								
					} catch( Exception e ) {
						message.result = 4001;
					} finally {
						responseIntent = getResponse(message);	
					}
					break;

				case 1016:
					FileInfoParcel update = new FileInfoParcel();
					try{
						message.result = mAmazonCloudDriveOperation.update( 
								intent.getStringExtra("com.obtavex.g.webstorage.FILEID"), 
								intent.getStringExtra("com.obtavex.g.webstorage.FILE_PATH"),
								intent.getStringExtra("com.obtavex.g.webstorage.PATH"),
								update, message.packageName, message.action);
					} catch (Exception e) {
						message.result = 4001;
					} finally {
						responseIntent = getResponse(message);

			            if(message.result == 4006) {
			                responseIntent.putExtra("com.obtavex.g.webstorage.LIMIT_SIZE", "150" );
			            }
			            responseIntent.putExtra( "com.obtavex.g.webstroage.FILE_INFO", update);
					}
					break;

				case 1012:
					try {					
						// Runs on its own thread but calls the same operation object that the
						// other running request threads use.
						message.result = mAmazonCloudDriveOperation.cancelAction();
					}catch( Exception e ) {
						message.result = 4001;
					} finally {
						responseIntent = getResponse(message);	
					}
					break;
					
				// Unknown request codes get a reply with the 4001 set when the message was built.
				default:
					responseIntent = getResponse(message);	
					break;
				}

				if( responseIntent != null )
				{
					sendBroadcast(responseIntent);
				}

				// The decrement and the zero check hold the service lock, as onStartCommand does,
				// so a new request is either counted first or waits; stopSelf with the latest
				// start id leaves the service running if a newer start has arrived.
				synchronized (WSACDService.this) {
					if( --runningCount == 0 ) stopSelf(lastStartId);
				}
			}
		});
		runningCount++;
		runningThread.start();
	}
}
