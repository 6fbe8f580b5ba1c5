/*
 * Handles the replies that web storage services broadcast back for file and account requests. Each
 * reply carries a request code, a response code and extras. The receiver logs both codes and finds
 * the WebStorageData of the account currently selected in FmWebStorageAccount. It copies tokens,
 * file lists, property counts or file info onto that data, then sets wsListener.result and calls
 * resumeWebStorageData. Progress replies instead go to the download callback or the operator
 * status handler, and no listener is resumed. Replies arrive only after the receiver is registered
 * with the filter from getIntentFilter.
 */
package com.obtavex.g.webstorage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.privenex.common.CoLog;
import com.obtavex.g.FmFileProgress;
import com.obtavex.g.FmWebStorageAccount;
import com.obtavex.g.operator.FmFileOperatorStatus;
import com.obtavex.g.webstorage.objects.WebStorageData;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.service.WebStorage;

import java.util.ArrayList;

public class WebStorageDataReceiver extends BroadcastReceiver
{

	/**
	 * Matches exactly the three actions that onReceive accepts, so any intent delivered through
	 * this filter passes the action check below.
	 */
	public IntentFilter getIntentFilter()
	{
		IntentFilter filter = new IntentFilter( "com.obtavex.g.webstorage.FM_FILE_ACTION" );
		// login and logout reply under the account action, cancel under the base action
		filter.addAction( "com.obtavex.g.webstorage.FM_ACCOUNT_ACTION" );
		filter.addAction( "com.obtavex.g.webstorage.FM_BASE_ACTION" );
		return filter;
	}

	@Override
	public void onReceive( Context context, Intent intent )
	{
		String tagMsg = "webstorage debug";
		String action = intent.getAction();

		CoLog.d( tagMsg, "onReceive action : " + action );

		// Other actions end here before any extra is read; the comparison ignores case.
		if ( !action.equalsIgnoreCase( "com.obtavex.g.webstorage.FM_FILE_ACTION" )
				&& !action.equalsIgnoreCase( "com.obtavex.g.webstorage.FM_ACCOUNT_ACTION" )
				&& !action.equalsIgnoreCase( "com.obtavex.g.webstorage.FM_BASE_ACTION" ) )
			return;

		// Both codes default to -1 when their extra is missing, which falls to the default log
		// cases and to the default dispatch branch, which resumes the listener with whatever
		// response arrived.
		int iRequest = intent.getIntExtra( "com.obtavex.g.webstorage.REQUEST", -1 );
		int responseMsg = intent.getIntExtra( "com.obtavex.g.webstorage.RESPONSE", -1 );

		int serviceTypeFromApk = intent.getIntExtra( "com.obtavex.g.webstorage.SERVICE", -1 );
		String loginIdFromApk = intent.getStringExtra( "com.obtavex.g.webstorage.LOGINID" );
		CoLog.d( tagMsg, "onReceive serviceTypeFromApk : " + serviceTypeFromApk + " loginIdFromApk : " + loginIdFromApk );
		// The account comes from the statics of FmWebStorageAccount, not from the service and
		// login id extras, which are only logged here; a reply applies to whichever account is
		// current when it arrives.
		int serviceType = FmWebStorageAccount.m_nCurrentServiceType;
		String userId = FmWebStorageAccount.m_strCurrentID;

		CoLog.d( tagMsg, "onReceive serviceType : " + serviceType + " userId : " + userId );

		// =============================================================
		// LOG :: request
		// =============================================================
		switch ( iRequest )
		{
			case 1001:
					CoLog.i( tagMsg, "onReceive LOGOUT" );
					break;
			case 1002:
					CoLog.i( tagMsg, "onReceive GET_FILE_LIST" );
					break;
			case 1003:
					CoLog.i( tagMsg, "onReceive CREATE_FOLDER" );
					break;
			case 1004:
					CoLog.i( tagMsg, "onReceive DELETE" );
					break;
			case 1005:
					CoLog.i( tagMsg, "onReceive DOWNLOAD" );
					break;
			case 1006:
					CoLog.i( tagMsg, "onReceive UPLOAD" );
					break;
			case 1016:
					CoLog.i( tagMsg, "onReceive UPDATE" );
					break;
			case 1007:
					CoLog.i( tagMsg, "onReceive RENAME" );
					break;
			case 1008:
					CoLog.i( tagMsg, "onReceive SEARCH" );
					break;
			case 1009:
					CoLog.i( tagMsg, "onReceive IS_EMPTY" );
					break;
			case 1010:
					CoLog.i( tagMsg, "onReceive GET_PROPERTY" );
					break;
			case 1011:
					CoLog.i( tagMsg, "onReceive IS_ALIVE" );
					break;
			case 1012:
					CoLog.i( tagMsg, "onReceive CANCEL_ACTION" );
					break;
			case 1013:
					CoLog.i( tagMsg, "onReceive GET_FILE_PATH_ID" );
					break;
			default:
					CoLog.i( tagMsg, "onReceive default?" );
					break;
		}

		// =============================================================
		// LOG :: response
		// =============================================================
		CoLog.d( "webstorage debuge", "onReceive responseMsg : " + responseMsg );
		// Like the request switch above, this only logs and changes no state; unknown codes,
		// including the -1 default, reach the last branch.
		switch ( responseMsg )
		{
			case 4000:
					CoLog.i( tagMsg, "onReceive response SUCCESS" );
					break;
			case 4001:
					CoLog.i( tagMsg, "onReceive response FAILURE" );
					break;
			case 4002:
					CoLog.i( tagMsg, "onReceive response UPLOADING" );
					break;

			case 4003:
					CoLog.i( tagMsg, "onReceive response AUTHORIZATION_EXPIRE" );
					break;
			case 4004:
					CoLog.i( tagMsg, "onReceive response TIMEOUT" );
					break;
			case 4005:
					CoLog.i( tagMsg, "onReceive response BAD_REQUEST" );
					break;
			case 4006:
					CoLog.i( tagMsg, "onReceive response UPLOAD_LIMIT" );
					break;
			case 4007:
					CoLog.i( tagMsg, "onReceive response METHOD_NOT_ALLOWED" );
					break;
			case 4008:
					CoLog.i( tagMsg, "onReceive response UNAUTHORIZED" );
					break;
			case 4009:
					CoLog.i( tagMsg, "onReceive response NOT_FOUND" );
					break;
			case 4010:
					CoLog.i( tagMsg, "onReceive response BYTE_PROGRESS" );
					break;
			default:
					CoLog.i( tagMsg, "onReceive response unkonwn" );
					break;
		}

		// No data is held for the current service and id, so the reply is dropped without resuming
		// any listener.
		WebStorageData webData = WebStorage.getInstance().getData( serviceType, userId );
		if( webData == null )
		{
			return;
		}

		// A login that succeeded, or any request that refreshed them, sends the account's tokens for its later requests.
		if ( ( responseMsg == 4000 || iRequest != 1000 ) && intent.getStringExtra( "com.obtavex.g.webstorage.AUTHTOKEN1" ) != null )
		{
			// The second token is stored alongside the first even when its extra is missing, in
			// which case null is passed.
			webData.setAuthToken( intent.getStringExtra( "com.obtavex.g.webstorage.AUTHTOKEN1" ),
					intent.getStringExtra( "com.obtavex.g.webstorage.AUTHTOKEN2" ) );
		}

		// An exception from the dispatch, such as a null wsListener, is caught and logged below,
		// and the rest of that branch is skipped.
		try
		{
			switch ( iRequest )
			{
			// =============================================================
			// LOGIN: the account's id
			// =============================================================
				case 1000:
					// The account keeps its previous userId unless the login succeeded and the
					// reply named an id; the listener is resumed in both cases.
					if ( responseMsg == 4000 && loginIdFromApk != null )
						webData.userId = loginIdFromApk;
					webData.wsListener.result = responseMsg;
					webData.wsListener.resumeWebStorageData();
					break;
			// =============================================================
			// GET_FILE_LIST / SEARCH
			// =============================================================
				case 1002 :
				case 1008 :
				{
					if ( responseMsg == 4000 )
					{
						try
						{
							// The list is created only once and is not cleared here, so pages of a
							// multi-page reply accumulate into it and earlier entries stay.
							if ( webData.fileInfoList == null )
							{
								webData.fileInfoList = new ArrayList<FileInfoParcel>();
							}
							// intent -> arraylist<fileinfo> parcelable
							boolean hasMore = intent.getBooleanExtra( "com.obtavex.g.webstorage.HASMORE", false );
							// get file list
							ArrayList<FileInfoParcel> fileList = intent.getParcelableArrayListExtra( "com.obtavex.g.webstorage.FILE_LIST" );
							// A missing FILE_LIST extra makes this loop throw, which the catch
							// below turns into a 4001 result.
							for( FileInfoParcel item : fileList )
							{
								webData.fileInfoList.add( item );
							}
							// more pages follow, the listener is resumed with the last one
							if( hasMore )
							{
								break;
							}
						}
						catch ( Exception e )
						{
							webData.wsListener.result = 4001;
							webData.wsListener.resumeWebStorageData();
							e.printStackTrace();
							break;
						}
					}
					// Reached for failure responses and for the last page; a first reply with
					// HASMORE true and a second with false resume the listener once, with both
					// pages in fileInfoList.
					webData.wsListener.result = responseMsg;
					webData.wsListener.resumeWebStorageData();
				}
					break;
			// =============================================================
			// GET_PROPERTY
			// =============================================================
				case 1010 :
					try
					{
						// Counts and size default to 0 when their extras are missing, and nothing
						// is stored when property is null, though the listener is still resumed.
						if ( responseMsg == 4000 )
						{
							if ( webData.property != null )
							{
								webData.property.folderCount = intent.getIntExtra( "com.obtavex.g.webstorage.FOLDER_COUNT", 0 );
								webData.property.fileCount = intent.getIntExtra( "com.obtavex.g.webstorage.FILE_COUNT", 0 );
								webData.property.size =  intent.getLongExtra( "com.obtavex.g.webstorage.SIZE", 0 );
							}
						}
					}
					catch ( Exception e )
					{
						webData = new WebStorageData();
						webData.wsListener.result = 4001;
					}
					webData.wsListener.result = responseMsg;
					webData.wsListener.resumeWebStorageData();
					break;
			// =============================================================
			// IS_ALIVE
			// =============================================================
				case 1011:
					// IS_ALIVE replies change nothing and resume no listener.
					break;
			// =============================================================
			// CREATE_FOLDER / DELETE / RENAME / IS_EMPTY
			// =============================================================
				case 1003:
				case 1004:
				case 1007:
				case 1009:
					// These requests carry no payload back; only the response code is handed to
					// the listener.
					webData.wsListener.result = responseMsg;
					webData.wsListener.resumeWebStorageData();
					break;
			// =============================================================
			// DOWNLOAD
			// =============================================================
				case 1005:
					// BYTE_PROGRESS replies pass the size extra on and return at once, so the
					// listener is resumed only by a later, final response.
					if( responseMsg == 4010 )
					{
						int size = intent.getIntExtra( "com.obtavex.g.webstorage.SIZE", 0 );
						webData.onDownloadProgress( size );
						return;
					}
					else if( responseMsg == 4020 )
					{
						// blocking
					}
					else
					{
						// Every other response, success or failure, ends the download wait.
						webData.wsListener.result = responseMsg;
						webData.wsListener.resumeWebStorageData();
					}
					break;
			// =============================================================
			// UPLOAD / UPDATE
			// =============================================================
				case 1006:
				case 1016:
					// Upload progress goes to the operator status handler as message 18 with the
					// size in arg1; when no handler exists the progress is dropped, and the method
					// returns either way.
					if( responseMsg == 4010 )
					{
						int size = intent.getIntExtra( "com.obtavex.g.webstorage.SIZE", 0 );
						Handler statusHandler = FmFileOperatorStatus.getHandler();
						if( statusHandler != null )
						{
					        Message msg = Message.obtain();
					        // upload progress
					        msg.what = 18;
					        msg.arg1 = size;
					        statusHandler.sendMessage( msg );
						}
						return;
					}
					else
					{
						// On success the returned file info replaces uploadFileInfo; a reply
						// without that extra leaves it null.
						if( responseMsg == 4000 )
						{
				         // return new uploadFileinfo.
				         if( webData != null )
				         {
				             webData.uploadFileInfo = intent.getParcelableExtra( "com.obtavex.g.webstroage.FILE_INFO" );
				         }
						}
						webData.wsListener.result = responseMsg;
						webData.wsListener.resumeWebStorageData();
					}
					break;

			// =============================================================
			// CANCEL_ACTION
			// =============================================================
				case 1012:
					// The reply is acted on only while WebStorageData.m_bCancel is set; the
					// pending operation, its list iterator and the progress display are torn down,
					// and the listener is resumed with 4001 whatever response came back.
					if ( WebStorageData.m_bCancel )
					{
						FmFileOperatorStatus.clearAsyncOperation();
						FmFileOperatorStatus.DestroyListIterator();
						FmFileProgress.stopProgress();
						webData.wsListener.result = 4001;
						webData.wsListener.resumeWebStorageData();
					}
					break;

			// =============================================================
			// copy file info
			// =============================================================
				case 1014:
						// Request 1014 has no case in the log switch above and is logged as
						// default; on success its file info goes to copyFileInfo.
						if ( responseMsg == 4000 )
						{
							// return new Copyfileinfo.
							if ( webData != null )
								webData.copyFileInfo = intent.getParcelableExtra( "com.obtavex.g.webstroage.FILE_INFO" );
						}
						webData.wsListener.result = responseMsg;
						webData.wsListener.resumeWebStorageData();
						break;

				// Unknown requests, including a missing request extra, still resume the listener
				// with the response code.
				default:
						webData.wsListener.result = responseMsg;
						webData.wsListener.resumeWebStorageData();
						break;
			}
		}
		catch ( Exception e )
		{
			// Only reports which reference was null; no result is set and no listener is resumed
			// from here.
			CoLog.e( tagMsg, "exception serviceType : " + serviceType + " userId : " + userId );
			if( webData == null )
			{
				CoLog.e( tagMsg, "exception webData is null" );
			}
			else if( webData.wsListener == null )
			{
				CoLog.e( tagMsg, "exception wsListener is null" );
			}
			e.printStackTrace();
		}
		CoLog.d( tagMsg, "onReceive end" );
	}

}
