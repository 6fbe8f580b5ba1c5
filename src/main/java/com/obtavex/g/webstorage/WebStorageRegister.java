/*
 * Sets up web storage support for a context. Construction first fills the WebStorageAPI lists from
 * WebStoragePackageInfo, then registers a WebStorageDataReceiver with that context; release
 * unregisters it from the same context.
 */
package com.obtavex.g.webstorage;

import android.content.Context;

import com.obtavex.g.FmWebStorageAccount;
import com.obtavex.g.porting.DeviceConfig;

public class WebStorageRegister
{
	private final String TAG = WebStorageRegister.class.getSimpleName();

	private Context mContext;
	private WebStorageDataReceiver mWebStorageDataReceiver;

	public WebStorageRegister( Context context )
	{
		mContext = context;

		// The lists are filled before the receiver is registered.
		initWebStorage();

		mWebStorageDataReceiver = new WebStorageDataReceiver();
		mContext.registerReceiver( mWebStorageDataReceiver, mWebStorageDataReceiver.getIntentFilter() );
	}

	public void release()
	{
		if ( mWebStorageDataReceiver != null )
		{
			mContext.unregisterReceiver( mWebStorageDataReceiver );
		}
	}

	// ----------------------------------------------------------
	// 지원하는 webstorage들을 초기화함.
	// ----------------------------------------------------------
	/** [WebStoragePackageInfo] 에서 Web Storage 를 추가할 수 있다. */
	private void initWebStorage()
	{
		WebStoragePackageInfo[] storages = WebStoragePackageInfo.values();
		for( WebStoragePackageInfo item : storages )
		{
			String wsName = item.getWSName();
			int wsIcon1   = item.getIconRes();
			int cloudType = item.getCloudType();
			String wsAction = item.getWSAction();
			boolean useOAuth = item.isUseOAuth();

			// The five lists are appended together so one index refers to one service; the name
			// check skips services already listed, and entries with a null name or action are
			// skipped.
			if( wsName != null && wsAction != null && !WebStorageAPI.getInstance().WSNameList.contains( wsName ) )
			{
				WebStorageAPI.getInstance().WSNameList.add( wsName );
				WebStorageAPI.getInstance().WSIcon1List.add( wsIcon1 );
				WebStorageAPI.getInstance().WSActionList.add( wsAction );
				WebStorageAPI.getInstance().WSUseOauth.add( useOAuth );
				WebStorageAPI.getInstance().WSCloudType.add( cloudType );
			}

			// Called for every entry, including those already listed.
			FmWebStorageAccount.DefineWebStorageServiceType( wsName );
		}

		// Runs once, after all services have been listed.
		DeviceConfig.GoogleDrive.manageAccount( mContext );
	}
}
