/*
 * Sends file-storage requests as Intents to a service class looked up from WebStorageAPI, and
 * blocks the calling thread until a reply arrives. Each request method builds its Intent through
 * getIntent, which adds the account, tokens, key list and version held in this object's fields. It
 * then starts the service and parks on wsListener.pauseWebStorageData. Whoever calls
 * wsListener.resumeWebStorageData has set wsListener.result first: either the reply path, or a
 * WSTimeOutThread that writes 4004. Only 4000 lets a method return normally, and any other code is
 * thrown as WebStorageException. Results come back through public fields such as fileInfoList,
 * property, uploadFileInfo and copyFileInfo, which this class reads after the wait but never
 * fills, and requests on one instance share the listener, action and result fields.
 */
package com.obtavex.g.webstorage.objects;

import android.content.Context;
import android.content.Intent;

import com.privenex.common.CoLog;
import com.obtavex.g.FmFileItem;
import com.obtavex.g.FmFileUtil;
import com.obtavex.g.FmStorageType;
import com.obtavex.g.webstorage.WebStorageAPI;
import com.obtavex.g.webstorage.WebStorageException;
import com.obtavex.g.webstorage.define.WSDefine;
import com.obtavex.g.webstorage.parcel.FileInfo;
import com.obtavex.g.webstorage.parcel.FileInfoParcel;
import com.obtavex.g.webstorage.service.SimpleTreeNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class WebStorageData{
	
	public static final String TEMP_PATH = "/sdcard/.temp/";
	

	public String tag = "WebStorageData";
	/**
	 * Index into WebStorageAPI's WSActionList and WSUseOauth; set by setUserInfo, which login and
	 * logout call with their own serviceType argument.
	 */
	public int serviceType = -1;
	public String userId = null;
	public String authToken1 = null;
	public String authToken2 = null;
	/**
	 * Overwritten by every getIntent with the service class name for serviceType. cancelAction and
	 * the service-index lookups in getFileList and search read it afterwards.
	 */
	public String action = null;
	/**
	 * Filled from outside this class between sending a request and the resume. getFileList and
	 * search clear it before waiting and then turn its entries into FmFileItem objects.
	 */
	public ArrayList<FileInfoParcel> fileInfoList;
	/**
	 * Starts as an unstarted thread with delay 0, so resumeWebStorageData can call onTerminate on
	 * it before any timer has run. AddTimeOutChecker replaces it with a running one.
	 */
	private WSTimeOutThread wsTimeOutThread = new WSTimeOutThread(0);
	/**
	 * Static, so every instance shares it. Most request methods reset it to false and cancelAction
	 * sets it to true, but nothing in this class reads it.
	 */
	public static boolean m_bCancel = false;

	private DownloadProgressListener mDownloadProgressListener;

	/**
	 * Counts and size written from outside during a getProperty request; getProperty copies them
	 * into the caller's object.
	 */
	public WebFileProperty property = new WebFileProperty();
	public WebStorageListener wsListener = new WebStorageListener();
	
	/**
	 * Read by copy after a 4000 result to rebuild WebStorageAPI.copyFileItem; nothing in this
	 * class sets it.
	 */
	public FileInfoParcel copyFileInfo;
	/**
	 * Read by uploadFile and updateFile after a 4000 result to rebuild
	 * WebStorageAPI.uploadFileItem; nothing in this class sets it.
	 */
	public FileInfoParcel uploadFileInfo;
	/**
	 * Two-entry list built by setApiKey and sent with every request; it stays null until setApiKey
	 * runs.
	 */
	public ArrayList<String> dropboxKey;
	public String version = null;

	public WebStorageData() {
		property = new WebFileProperty();		
	}
	
	/**
	 * Starts a fresh WSTimeOutThread that fires after delay+1 one-second ticks and keeps it in the
	 * field. The next resumeWebStorageData therefore stops this timer rather than an older one.
	 */
	private void AddTimeOutChecker(int delay) {
		if(wsTimeOutThread != null) {
			wsTimeOutThread = new WSTimeOutThread(delay);
			wsTimeOutThread.start();
		}
		else
			wsTimeOutThread = null;
	}

	/**
	 * Never started as a thread in this class. It serves as the monitor that parks request methods
	 * and as the holder of the reply code in result.
	 */
	public class WebStorageListener extends Thread {

		/**
		 * Reply code read after each wait. 4000 is the only value every request method accepts,
		 * and WSTimeOutThread writes 4004 before resuming. It is not reset between requests, so it
		 * keeps the last written code until the next write.
		 */
		public int result = 4001;

		/**
		 * Set by a resume and taken by the wait it ends, so a resume that arrives before the caller
		 * reaches pauseWebStorageData is kept. getIntent clears it as each request is sent.
		 */
		private boolean resumed = false;

		/**
		 * Blocks on this object's monitor until resumed is true, looping so a spurious wakeup
		 * waits again. It then consumes the flag, so the next request must wait for its own
		 * resume. InterruptedException propagates, and each request method wraps it in
		 * WebStorageException.
		 */
		public synchronized void pauseWebStorageData() throws InterruptedException {
			while (!resumed)
				wait();
			resumed = false;
		}

		/**
		 * Stops the current timer's loop, records the resume and wakes one waiting thread. A
		 * resume with no waiter stays in resumed until the next pause consumes it or getIntent
		 * clears it.
		 */
		public synchronized void resumeWebStorageData() {
			wsTimeOutThread.onTerminate();
			resumed = true;
			notify();
		}
	}

	public void setUserInfo(int nServiceType, String userId) {
		this.serviceType = nServiceType;
		this.userId = userId;
	}

	/**
	 * Both tokens go out as AUTHTOKEN1 and AUTHTOKEN2 in every later request Intent; either may be
	 * null.
	 */
	public void setAuthToken(String authToken1, String authToken2) {
		this.authToken1 = authToken1;
		this.authToken2 = authToken2;
	}

	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Treats null, empty and getRootPath's "/" as the root. For example, "" and "/" return true,
	 * while "/docs" returns false.
	 */
	private boolean isRootPath(String path) {
		if ( path == null )
			return true;

		if(path.length() == 0)
			return true;

		if(path.equals(getRootPath()))
			return true;	

		return false;
	}

	/**
	 * Builds the base Intent for a request by looking up the service class for serviceType,
	 * clearing any pending resume, and adding the package name, request category and account
	 * extras. nType 0 to 3 picks the init, account, file or sync category, and other values leave
	 * FM_ACTION null. Callers here pass 1 for login and logout and 2 for file operations, then add
	 * REQUEST and their own extras before starting the service.
	 */
	private Intent getIntent(Context context, int nType) {
		String intentAction = null;

		// Kept in the field so cancelAction can later address the same service class.
		action = WebStorageAPI.getInstance().WSActionList.get(serviceType);
		// A resume left over from an earlier request does not end this one's wait.
		synchronized (wsListener) {
			wsListener.resumed = false;
		}
		
		CoLog.e("webstorage debug", "WebStorageData getIntent action " + action);
		Intent intent = null;
		try {
			// The name must resolve to a class, because the Intent names the service component
			// explicitly.
			intent = new Intent(context, Class.forName(action));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		intent.putExtra("com.obtavex.g.webstorage.FM_PACKAGE", context.getApplicationContext()
				.getPackageName());
		switch (nType) {
		case 0:
			intentAction = "com.obtavex.g.webstorage.FM_INIT_ACTION";
			break;
		case 1:
			intentAction = "com.obtavex.g.webstorage.FM_ACCOUNT_ACTION";
			break;
		case 2:
			intentAction = "com.obtavex.g.webstorage.FM_FILE_ACTION";
			break;
		case 3:
			intentAction = "com.obtavex.g.webstorage.FM_SYNC_ACTION";
			break;
		}
		intent.putExtra("com.obtavex.g.webstorage.FM_ACTION", intentAction);
		intent.putExtra("com.obtavex.g.webstorage.SERVICE", serviceType);
		intent.putExtra("com.obtavex.g.webstorage.LOGINID", userId);
		intent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN1", authToken1);
		intent.putExtra("com.obtavex.g.webstorage.AUTHTOKEN2", authToken2);
		// dropboxKey is null here when setApiKey was never called.
		intent.putStringArrayListExtra("com.obtavex.g.webstorage.DROPBOX_KEY", dropboxKey);
		intent.putExtra("com.obtavex.g.webstorage.VERSION", version);

		return intent;
	}

	/**
	 * login
	 */
	public void login(Context context, String loginId, String password, int serviceType) throws WebStorageException {
		// Sends account request 1000 with the password and waits for the reply. A timer is armed
		// only when WSUseOauth is false for the service; otherwise the wait lasts until some
		// resume. Results 4004, 4001 and any other non-4000 code each throw WebStorageException
		// with the code as message.
		m_bCancel = false;
		setUserInfo(serviceType, loginId);

		Intent intent = getIntent(context, 1);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1000);
		intent.putExtra("com.obtavex.g.webstorage.PASSWORD", password);
		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData login send intent");
		CoLog.i("webstorage debug", "serviceType : " + serviceType + " / this.serviceType : " + this.serviceType);
		CoLog.i("webstorage debug", "userId :  " + loginId + "/ this.userId : " + this.userId);

		try {
			// Worked trace: AddTimeOutChecker(60) sleeps once for each nTimerCnt from 0 through
			// 60, so 4004 is written after about 61 seconds if no reply came first.
			if( !WebStorageAPI.getInstance().WSUseOauth.get(serviceType)) 
				AddTimeOutChecker(60);
			wsListener.pauseWebStorageData();

			CoLog.d("webstorage debug", "WebStorageData login wsListener.result : " + wsListener.result);
			if(wsListener.result == 4004) {
				throw new WebStorageException(Integer.toString(4004));
			}
			else if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} 
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		} 
	}
	
	/**
	 * logout
	 */
	public void logout(Context context, String loginId, String password, int serviceType) throws WebStorageException {
		// Same flow as login with request code 1001, except that m_bCancel is left as it was.
		setUserInfo(serviceType, loginId);

		Intent intent = getIntent(context, 1);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1001);
		intent.putExtra("com.obtavex.g.webstorage.PASSWORD", password);
		context.startService(intent);

		try {
			if( !WebStorageAPI.getInstance().WSUseOauth.get(serviceType)) 
				AddTimeOutChecker(60);
			wsListener.pauseWebStorageData();
			if(wsListener.result == 4004) {
				throw new WebStorageException(Integer.toString(4004));
			}
			else if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} 
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		} 
	}

	/**
	 * get fileItems
	 */
	public void getFileList(Context context, String fileId, String path, ArrayList<FmFileItem> items) throws WebStorageException {
		// Lists one folder. Root-like paths become "/" with a null id, request 1002 is sent,
		// fileInfoList is cleared, and a 50-tick timer bounds the wait. On 4000 each entry becomes
		// an FmFileItem appended to items, which is not cleared first. A null fileInfoList at that
		// point raises NullPointerException, which is rethrown as WebStorageException.
		m_bCancel = false;
		// Example: getFileList(ctx, "abc", "", items) sends PATH "/" and FILEID null, and every
		// resulting item then gets an empty parent id.
		if (isRootPath(path)) {
			path = getRootPath();
			fileId = getRootId();
		}

		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1002);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData getFileList send intent");
		CoLog.i("webstorage debug", "packageName : " + context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", " fileId : " + fileId);
		CoLog.i("webstorage debug", " path : " + path);

		// Unlike in login, this timer is armed whatever WSUseOauth says, and it fires after about
		// 51 seconds.
		AddTimeOutChecker(50);
		try {
			if(fileInfoList != null)
				fileInfoList.clear();

			wsListener.pauseWebStorageData();

			CoLog.d("webstorage debug", "WebStorageData getFileList wsListener.result : " + wsListener.result);
			if(wsListener.result == 4008) {
				 throw new WebStorageException(Integer.toString(4008));
			}
			else if(wsListener.result == 4004) {
				throw new WebStorageException(Integer.toString(4004));
			}
			else if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else {
				// Recovers the service index by comparing action, ignoring case, with each
				// WSActionList entry. The first match wins, and WS_LOCAL remains when none
				// matches. Since action came from WSActionList.get(serviceType), the result is
				// serviceType or an earlier entry with the same name.
				int nServiceType = WSDefine.ServiceType.WS_LOCAL;
				for (int i = 0; i < WebStorageAPI.getInstance().WSActionList.size(); i++) {
					if(action.equalsIgnoreCase(WebStorageAPI.getInstance().WSActionList.get(i) )) {
						nServiceType = i;
						break;
					}
				}
				
				// iterate over a copy, the service may update the list meanwhile
				@SuppressWarnings("unchecked")
				Iterator<FileInfoParcel> it = ((ArrayList<FileInfoParcel>) fileInfoList.clone()).iterator();
				CoLog.i("webstorage debug", " get list file");
				while(it.hasNext()) {
					FileInfo fileInfoData = it.next().getFileInfo();
					FmFileItem item = new FmFileItem();
					item.m_strFileId = fileInfoData.id;
					item.m_bIsFolder = fileInfoData.isFolder;
					item.mStorageType = FmStorageType.WEBSTORAGE;
					item.m_strPath = fileInfoData.parentPath;
					item.m_nSize = fileInfoData.size;
					item.serviceType = nServiceType;
					item.m_nUpdateTime = fileInfoData.updateTime;
					// Folders keep the raw name. Files go through setName with the name and
					// cutFileName's result, the same value setUploadFileItem stores as m_strExt.
					if (item.m_bIsFolder)
						item.m_strName = fileInfoData.name;
					else
						item.setName(fileInfoData.name, WebStorageAPI.cutFileName(fileInfoData.name));
					// A null or empty folder id, as the root yields, is stored as "" rather than
					// null.
					if(fileId == null || fileId.length() == 0)
						item.m_strParentFileId = "";
					else
						item.m_strParentFileId = fileId;
					// A null contentSrc is stored as "", so later readers of the item see a
					// non-null string.
					if(fileInfoData.contentSrc == null || fileInfoData.contentSrc.length() == 0)
						item.contentSrc = "";
					else
						item.contentSrc = fileInfoData.contentSrc;

                    // Runs after setName has settled the name and extension, so getFullFileName
                    // and m_strExt reflect them.
                    item.m_nExtType = FmFileUtil.getExtType(item.getFullFileName());
                    item.setExtType(item.m_strExt);

					CoLog.i("webstorage debug", "fileInfo : " + fileInfoData.name + " / " + fileInfoData.exportFormat);
					CoLog.i("webstorage debug","file : " + item.m_strName + " / " + item.m_strExt + " / ");
					items.add(item);
				}
			} 
		} catch (InterruptedException e) {
			CoLog.e("webstorage debug", " get list InterruptedException");
			throw new WebStorageException(e);
		} catch (NullPointerException e) {
			CoLog.e("webstorage debug", " get list NullPointerException");
			throw new WebStorageException(e);
		}
		CoLog.d("webstorage debug", " get list end");
	}

	/**
	 * downloadFile.
	 */
	public void downloadFile(Context context, FmFileItem item, String newFilePath) throws WebStorageException {
		// Asks the service with request 1005 to fetch item to newFilePath, passing its id,
		// absolute path, contentSrc and extension. No timer is armed and the path is not
		// normalized for the root, so the call blocks until some resume arrives. Any code other
		// than 4000 throws.
		m_bCancel = false;

		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1005);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", item.m_strFileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", item.getAbsolutePath());
		intent.putExtra("com.obtavex.g.webstorage.FILE_PATH", newFilePath);
		intent.putExtra("com.obtavex.g.webstorage.CONTENT_SOURCE", item.contentSrc);
		intent.putExtra("com.obtavex.g.webstorage.EXT", item.m_strExt);		
		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData downloadFile send intent ");
		CoLog.i("webstorage debug", "packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "PATH : " +item.getAbsolutePath());
		CoLog.i("webstorage debug", "newFilePath : " +newFilePath);
		CoLog.i("webstorage debug", "contentSrc : " +item.contentSrc);
		CoLog.i("webstorage debug", "Ext : " +item.m_strExt);

		try {
			wsListener.pauseWebStorageData();

			CoLog.d("webstorage debug", "WebStorageData downloadFile wsListener.result : " + wsListener.result);
			if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} 
		} catch (InterruptedException e) {
			CoLog.e("webstorage debug", "WebStorageData downloadFile occur exception");
			throw new WebStorageException(e);
		} 
	}

	/**
	 * uploadFile
	 * */
	public void uploadFile(Context context, FmFileItem item, String new_filePath) throws WebStorageException {
		// Sends request 1006 to put the local file new_filePath into the folder item, normalizing
		// a root-like folder path to "/" with a null id, and arms no timer. On 4000 with
		// uploadFileInfo present, WebStorageAPI.uploadFileItem is rebuilt with item.m_strFileId as
		// parent, which is the id before root normalization.
		m_bCancel = false;
		String path = item.getAbsolutePath();
		String fileId = item.m_strFileId;

		if (isRootPath(path)) {
			path = getRootPath();
			fileId = getRootId();
		}

		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1006);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		intent.putExtra("com.obtavex.g.webstorage.FILE_PATH", new_filePath);

		context.startService(intent);
		
		CoLog.d("webstorage debug", "WebStorageData uploadFile send intent");
		CoLog.i("webstorage debug", "packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "FileId : " +fileId);
		CoLog.i("webstorage debug", "path : " +path);
		CoLog.i("webstorage debug", "filepath : " +new_filePath);

		try {
			wsListener.pauseWebStorageData();

			CoLog.d("webstorage debug", "WebStorageData uploadFile wsListener.result : " + wsListener.result);

			// Both branches build the same exception. 4001, 4005, 4006 and every other non-4000
			// code therefore reach the caller alike, with the code as message.
			if (wsListener.result == 4001
					|| wsListener.result == 4005
					|| wsListener.result == 4006) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else {
				if(uploadFileInfo != null && uploadFileInfo.getFileInfo() != null) {
					setUploadFileItem(uploadFileInfo.getFileInfo(), item.m_strFileId);
				}
			}
		} catch (InterruptedException e) {
			CoLog.e("webstorage debug", "WebStorageData uploadFile occur exception ");
			throw new WebStorageException(e);
		}
	}

	/**
	 * updateFile
	 * */
	public void updateFile(Context context, FmFileItem targetFile , FmFileItem sourceFile) throws WebStorageException {
		// Sends request 1016 with the source's id as FILEID, the target's id as TARGETID, and the
		// source's absolute path as FILE_PATH. Only the target path is normalized for the root;
		// the id is not. On 4000 WebStorageAPI.uploadFileItem is rebuilt with
		// targetFile.m_strFileId as parent. Its log lines are labelled uploadFile.
		m_bCancel = false;
		String path = targetFile.getAbsolutePath();
		String fileId = sourceFile.m_strFileId;

		if (isRootPath(path)) {
			path = getRootPath();
		}

		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1016);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.TARGETID", targetFile.m_strFileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		intent.putExtra("com.obtavex.g.webstorage.FILE_PATH", sourceFile.getAbsolutePath());

		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData uploadFile send intent");
		CoLog.i("webstorage debug", "packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "FileId : " +fileId);
		CoLog.i("webstorage debug", "path : " +path);
		CoLog.i("webstorage debug", "filepath : " +sourceFile.getAbsolutePath());

		try {
			wsListener.pauseWebStorageData();

			CoLog.d("webstorage debug", "WebStorageData uploadFile wsListener.result : " + wsListener.result);

			if (wsListener.result == 4001
					|| wsListener.result == 4005
					|| wsListener.result == 4006) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else {
				if(uploadFileInfo != null && uploadFileInfo.getFileInfo() != null) {
					setUploadFileItem(uploadFileInfo.getFileInfo(), targetFile.m_strFileId);
				}
			}
		} catch (InterruptedException e) {
			CoLog.e("webstorage debug", "WebStorageData uploadFile occur exception ");
			throw new WebStorageException(e);
		}
	}


	/**
	 * createFolder
	 */
	public void createFolder(Context context, String fileId, String path, String fodlerPath) throws WebStorageException {
		// Sends request 1003 with the parent folder, root-normalized as in getFileList, and the
		// new folder path as PATH2, then waits with no timer. Only 4000 returns normally.
		m_bCancel = false;

		if (isRootPath(path)) {
			path = getRootPath();
			fileId = getRootId();
		}

		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1003);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		intent.putExtra("com.obtavex.g.webstorage.PATH2", fodlerPath);

		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData createFolder send intent");
		CoLog.i("webstorage debug", "packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "FileId : " +fileId);
		CoLog.i("webstorage debug", "targetPath : " +path);
		CoLog.i("webstorage debug", "newFolderPath : " +fodlerPath);

		try {
			wsListener.pauseWebStorageData();

			CoLog.d("webstorage debug", "WebStorageData createFolder wsListener.result : " + wsListener.result);
			if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} 
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		} 
	}

	/**
	 * delete
	 */
	public void delete(Context context, String fileId, String path, boolean isFolder) throws WebStorageException {
		// Request 1004 with the id, the path and the isFolder flag, all sent as given, with no
		// root normalization and no timer.
		m_bCancel = false;

		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1004);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		intent.putExtra("com.obtavex.g.webstorage.ISFOLDER", isFolder);

		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData delete send intent");
		CoLog.i("webstorage debug", "packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "FileId : " +fileId);
		CoLog.i("webstorage debug", "deletePath : " +path);
		CoLog.i("webstorage debug", "isFolder : " +isFolder);

		try {
			wsListener.pauseWebStorageData();
			CoLog.d("webstorage debug", "WebStorageData delete wsListener.result : " + wsListener.result);

			if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			}
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		} 
	}

	/**
	 * rename
	 */
	public void rename(Context context, String fileId, String path, String newPath, boolean isFolder) throws WebStorageException {
		// Request 1007. The old path goes as PATH and the new one as PATH2, both as given, with
		// the isFolder flag.
		m_bCancel = false;

		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1007);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		intent.putExtra("com.obtavex.g.webstorage.PATH2", newPath);
		intent.putExtra("com.obtavex.g.webstorage.ISFOLDER", isFolder);

		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData rename send intent");
		CoLog.i("webstorage debug", "packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "FileId : " +fileId);
		CoLog.i("webstorage debug", "targetPath : " +path);
		CoLog.i("webstorage debug", "renamePath : " +newPath);
		CoLog.i("webstorage debug", "isFolder : " +isFolder);

		try {
			wsListener.pauseWebStorageData();
			CoLog.d("webstorage debug", "WebStorageData rename wsListener.result : " + wsListener.result);

			if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			}
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		} 
	}

	/**
	 * Request 1009. It returns nothing, so the caller learns the outcome only as normal return or
	 * WebStorageException. It does not reset m_bCancel.
	 */
	public void isEmpty(Context context, String fileId, String path) throws WebStorageException {
		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1009);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData isEmpty send intent");
		CoLog.i("webstorage debug","packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "FileId : " +fileId);
		CoLog.i("webstorage debug", "path : " +path);

		try {
			wsListener.pauseWebStorageData();

			CoLog.d("webstorage debug", "WebStorageData isEmpty wsListener.result : " + wsListener.result);
			if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} 
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		} 
	}

	/**
	 * Request 1008 with the keyword and path; on 4000 each fileInfoList entry becomes an
	 * FmFileItem appended to items. Unlike getFileList, it arms no timer and normalizes no path.
	 * It also iterates fileInfoList itself rather than a copy, copies contentSrc as is, and sets
	 * neither a parent id nor an ext type.
	 */
	public void search(Context context, String searchKeyword, String path, ArrayList<FmFileItem> items) throws WebStorageException {
		m_bCancel = false;
		
		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1008);
		intent.putExtra("com.obtavex.g.webstorage.SEARCH_TEXT", searchKeyword);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData search send intent");
		CoLog.i("webstorage debug","packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "keyword : " +searchKeyword);
		CoLog.i("webstorage debug", "path : " +path);

		try {
			// Emptied before waiting, as in getFileList, so a listing before does not mix in.
			if(fileInfoList != null)
				fileInfoList.clear();

			wsListener.pauseWebStorageData();
			CoLog.d("webstorage debug", "WebStorageData search wsListener.result : " + wsListener.result);

			if(wsListener.result == 4008) {
				throw new WebStorageException(Integer.toString(4008));
			}
			else if(wsListener.result == 4004) {
				throw new WebStorageException(Integer.toString(4004));
			}
			else if (wsListener.result == 4001) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} 
			else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} 
			else {
				// Same service-index lookup as in getFileList.
				int nServiceType = WSDefine.ServiceType.WS_LOCAL;
				for (int i = 0; i < WebStorageAPI.getInstance().WSActionList.size(); i++) {
					if(action.equalsIgnoreCase(WebStorageAPI.getInstance().WSActionList.get(i) )) {
						nServiceType = i;
						break;
					}
				}
				for(FileInfoParcel data : fileInfoList) {
					FileInfo fileInfoData = data.getFileInfo();
					FmFileItem item = new FmFileItem();
					item.m_strFileId = fileInfoData.id;
					item.m_bIsFolder = fileInfoData.isFolder;
					item.mStorageType = FmStorageType.WEBSTORAGE;
					item.m_strPath = fileInfoData.parentPath;
					item.m_nSize = fileInfoData.size;
					item.serviceType = nServiceType;
					item.m_nUpdateTime = fileInfoData.updateTime;
					item.contentSrc = fileInfoData.contentSrc;

					if (item.m_bIsFolder)
						item.m_strName = fileInfoData.name;
					else
						item.setName(fileInfoData.name, WebStorageAPI.cutFileName(fileInfoData.name));

					CoLog.i("webstorage debug", "add fileInfo : " + fileInfoData.name + " / " + fileInfoData.exportFormat);
					CoLog.i("webstorage debug","add file : " + item.m_strName + " / " + item.m_strExt + " / ");

					items.add(item);
				}
			} 
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		} catch ( NullPointerException e ){
			throw new WebStorageException(e);
		}
	}

	/**
	 * get property
	 */
	public void getProperty(Context context, String fileId, String path, WebFileProperty property) throws WebStorageException {
		// Request 1010. On 4000 it copies folderCount, fileCount and size from this object's
		// property field into the caller's object. A 4001 result throws WebStorageException with
		// no message, while other non-4000 codes carry the code. A null property argument ends as
		// WebStorageException through the NullPointerException catch.
		m_bCancel = false;

		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1010);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", path);
		context.startService(intent);

		CoLog.d("webstorage debug", "WebStorageData getProperty send intent");
		CoLog.i("webstorage debug", "packageName : " +context.getApplicationContext().getPackageName());
		CoLog.i("webstorage debug", "fileId : " +fileId);
		CoLog.i("webstorage debug", "targetPath : " +path);

		try {
			wsListener.pauseWebStorageData();
			CoLog.d("webstorage debug", "WebStorageData getProperty wsListener.result : " + wsListener.result);

			if (wsListener.result == 4001) {
				throw new WebStorageException();
			} else if (wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			} else {
				// The parameter shadows the field, so this.property is the source; passing
				// this.property itself makes the copy a no-op.
				property.folderCount = this.property.folderCount;
				property.fileCount = this.property.fileCount;
				property.size = this.property.size;
				CoLog.i("webstorage debug", "property" 
						+ " folderCount : " + property.folderCount 
						+ " fileCount : " + property.fileCount 
						+ " size : " + property.size  );
			} 
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		} catch ( NullPointerException e ){
			throw new WebStorageException(e);
		}
	}

	/**
	 * A null root id; getFileList turns it into an empty parent id on each item it builds.
	 */
	private String getRootId() {
		return null;
	};

	/**
	 * The string isRootPath compares against, besides null and empty.
	 */
	private String getRootPath() {
		return "/";
	};

	/**
	 * Does not block: the service's reply wakes the caller of the cancelled request with 4001. It uses action as left
	 * by the last getIntent, so at least one request must have run first. With action null,
	 * Class.forName throws NullPointerException.
	 */
	public void cancelAction(Context context) throws WebStorageException {
		m_bCancel = true;
		
		Intent intent = null;
		try {
			intent = new Intent(context, Class.forName(action));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Built directly rather than through getIntent, so it carries no account, token, key or
		// version extras and leaves any pending resume in place.
		intent.putExtra("com.obtavex.g.webstorage.FM_PACKAGE", context.getApplicationContext().getPackageName());
		intent.putExtra("com.obtavex.g.webstorage.FM_ACTION", "com.obtavex.g.webstorage.FM_BASE_ACTION");
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1012);
		context.startService(intent); 
		
		CoLog.d("webstorage debug", "WebStorageData cancelAction send intent cancel");
	}	
	
	/*
	 * converter
	 * */
	public String encodeTitle(String fileName) {
		return null;
	}

	public String decodeTitle(String fileName) {
		return null;
	}
	
	/**
	 * Request 1014 copying fileId at oldPath to targetId and newPath, with the size. Codes other
	 * than 4000 and 4001 throw with the code as message, and 4001 throws with no message. On 4000
	 * with copyFileInfo present, WebStorageAPI.copyFileItem is rebuilt with targetId as parent. No
	 * timer is armed and m_bCancel is not reset.
	 */
	public void copy(Context context, String fileId, String oldPath,
			long size, String targetId, String newPath) throws WebStorageException {
		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1014);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", oldPath);
		intent.putExtra("com.obtavex.g.webstorage.TARGETID", targetId);
		intent.putExtra("com.obtavex.g.webstorage.PATH2", newPath);
		intent.putExtra("com.obtavex.g.webstorage.SIZE", size);
		
		context.startService(intent);
		try {
			wsListener.pauseWebStorageData();
			
			if (wsListener.result != 4001 && wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			}
			if(wsListener.result == 4001) {
				throw new WebStorageException();
			}
			if(copyFileInfo != null && copyFileInfo.getFileInfo() != null) {
				setCopyFileItem(copyFileInfo.getFileInfo(), targetId);
			}
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		}
	}
	
	/**
	 * Request 1015 with the same result handling as copy, but nothing is rebuilt on success and
	 * isFolder is sent instead of a size.
	 */
	public void move(Context context, String fileId, String oldPath,
			String targetId, String newPath, boolean isFolder) throws WebStorageException {
		
		Intent intent = getIntent(context, 2);
		intent.putExtra("com.obtavex.g.webstorage.REQUEST", 1015);
		intent.putExtra("com.obtavex.g.webstorage.FILEID", fileId);
		intent.putExtra("com.obtavex.g.webstorage.PATH", oldPath);
		intent.putExtra("com.obtavex.g.webstorage.TARGETID", targetId);
		intent.putExtra("com.obtavex.g.webstorage.PATH2", newPath);
		intent.putExtra("com.obtavex.g.webstorage.ISFOLDER", isFolder);
		
		context.startService(intent);
		try {
			wsListener.pauseWebStorageData();
			if (wsListener.result != 4001 && wsListener.result != 4000) {
				throw new WebStorageException(Integer.toString(wsListener.result));
			}
			if(wsListener.result == 4001) {
				throw new WebStorageException();
			}
		} catch (InterruptedException e) {
			throw new WebStorageException(e);
		}
	}
	
	public SimpleTreeNode getEntryTree() {
		return null;
	}

	public void refreshEntryTree() throws WebStorageException {
	}

	public int uploadFile(SimpleTreeNode item, File uploadFile) throws WebStorageException {
		return 0;
	}

	public String downloadFile(SimpleTreeNode item, String path) throws WebStorageException {
		return null;
	}
	
	/**
	 * Rebuilds the static WebStorageAPI.uploadFileItem from the reply's FileInfo. It takes the
	 * account and service type from this object's fields rather than from the action lookup that
	 * getFileList uses. The name from cutExtension is replaced by the branch below: folders keep
	 * the full name, and files go through setName as in getFileList. A null or empty parent id
	 * becomes "".
	 */
	private void setUploadFileItem(FileInfo fileInfoData, String parentFileId) {
		WebStorageAPI.uploadFileItem = new FmFileItem();
		WebStorageAPI.uploadFileItem.m_strAccountId = userId;
		WebStorageAPI.uploadFileItem.m_strFileId = fileInfoData.id;
		if(parentFileId == null || parentFileId.length() == 0)
			WebStorageAPI.uploadFileItem.m_strParentFileId = "";
		else
			WebStorageAPI.uploadFileItem.m_strParentFileId = parentFileId;
		WebStorageAPI.uploadFileItem.m_bIsFolder = fileInfoData.isFolder;
		WebStorageAPI.uploadFileItem.mStorageType = FmStorageType.WEBSTORAGE;
		WebStorageAPI.uploadFileItem.m_nSize = fileInfoData.size;
		WebStorageAPI.uploadFileItem.serviceType = serviceType;
		WebStorageAPI.uploadFileItem.m_nUpdateTime = fileInfoData.updateTime;
		WebStorageAPI.uploadFileItem.contentSrc = fileInfoData.contentSrc;
		WebStorageAPI.uploadFileItem.m_strPath = fileInfoData.parentPath;
		WebStorageAPI.uploadFileItem.m_strName = WebStorageAPI.cutExtension(fileInfoData.name);
		WebStorageAPI.uploadFileItem.m_strExt = WebStorageAPI.cutFileName(fileInfoData.name);
		if (WebStorageAPI.uploadFileItem.m_bIsFolder)
			WebStorageAPI.uploadFileItem.m_strName = fileInfoData.name;
		else
			WebStorageAPI.uploadFileItem.setName(fileInfoData.name, WebStorageAPI.cutFileName(fileInfoData.name));

		WebStorageAPI.uploadFileItem.m_strPath = fileInfoData.parentPath;
	}
	
	/**
	 * Same steps as setUploadFileItem, but the result goes into WebStorageAPI.copyFileItem; copy
	 * passes targetId as the parent id.
	 */
	private void setCopyFileItem(FileInfo fileInfoData, String parentFileId) {
		WebStorageAPI.copyFileItem = new FmFileItem();
		WebStorageAPI.copyFileItem.m_strAccountId = userId;
		WebStorageAPI.copyFileItem.m_strFileId = fileInfoData.id;
		if(parentFileId == null || parentFileId.length() == 0)
			WebStorageAPI.copyFileItem.m_strParentFileId = "";
		else
			WebStorageAPI.copyFileItem.m_strParentFileId = parentFileId;
		WebStorageAPI.copyFileItem.m_bIsFolder = fileInfoData.isFolder;
		WebStorageAPI.copyFileItem.mStorageType = FmStorageType.WEBSTORAGE;
		WebStorageAPI.copyFileItem.m_nSize = fileInfoData.size;
		WebStorageAPI.copyFileItem.serviceType = serviceType;
		WebStorageAPI.copyFileItem.m_nUpdateTime = fileInfoData.updateTime;
		WebStorageAPI.copyFileItem.contentSrc = fileInfoData.contentSrc;
		WebStorageAPI.copyFileItem.m_strPath = fileInfoData.parentPath;
		WebStorageAPI.copyFileItem.m_strName = WebStorageAPI.cutExtension(fileInfoData.name);
		WebStorageAPI.copyFileItem.m_strExt = WebStorageAPI.cutFileName(fileInfoData.name);
		if (WebStorageAPI.copyFileItem.m_bIsFolder)
			WebStorageAPI.copyFileItem.m_strName = fileInfoData.name;
		else
			WebStorageAPI.copyFileItem.setName(fileInfoData.name, WebStorageAPI.cutFileName(fileInfoData.name));

		WebStorageAPI.copyFileItem.m_strPath = fileInfoData.parentPath;
	}

	/**
	 * Counts one-second sleeps and, once past MAX_TIMER, writes 4004 into wsListener.result and
	 * resumes the waiter. onTerminate only clears isRun, so a stopped timer leaves at its next
	 * loop check without firing, up to one second later.
	 */
	private class WSTimeOutThread extends Thread {

		int nTimerCnt = 0;
		int MAX_TIMER = 10;

		boolean isRun = false;

		public WSTimeOutThread(int delay) {
			MAX_TIMER = delay;
			isRun = true;
		}

		public void run() {
			while(isRun) {
				// The test is <=, so a delay d gives d+1 sleeps. For d = 50, passes with counts 0
				// through 50 sleep, and the pass that sees 51 times out after about 51 seconds.
				if(nTimerCnt <= MAX_TIMER) { // one tick per second
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupt only logs; the tick is still counted.
						e.printStackTrace();
					}
					nTimerCnt++;
				}
				else {
					CoLog.e("webstorage debug", "WebStorageData timeout!");
					wsListener.result = 4004;
					// resumeWebStorageData calls onTerminate on whichever timer the field holds,
					// which is this one unless AddTimeOutChecker has since replaced it.
					wsListener.resumeWebStorageData();
					nTimerCnt = 0;
					break;
				}
			}
			onTerminate();
		}

		private void onTerminate() {
			isRun = false;
		}

	}
	
	/**
	 * Receives progress sizes; setDownloadProgressListener stores one instance and
	 * onDownloadProgress forwards to it.
	 */
	public interface DownloadProgressListener {
		public void onDownloadProgress(long size); 
	}
	
	public void setDownloadProgressListener(
			DownloadProgressListener listener) {
		// Replaces any earlier listener; passing null turns forwarding off.
		mDownloadProgressListener = listener;
	}	
	
	/**
	 * Does nothing when no listener is set, so callers need not check first.
	 */
	public void onDownloadProgress(long size) {
		if ( mDownloadProgressListener != null )
			mDownloadProgressListener.onDownloadProgress(size);
	}	
	
	/**
	 * Sent as the VERSION extra on every later request; it is null until set.
	 */
	public void setVersion( String ver){
		version = ver;		
	}
	
	/**
	 * Replaces dropboxKey with a new two-element list, key first and then secret. getIntent sends
	 * it as DROPBOX_KEY on every later request.
	 */
	public void setApiKey( String key, String key_secret){
		dropboxKey = new ArrayList<String>();
		dropboxKey.add(key);
		dropboxKey.add(key_secret);
	}
}
