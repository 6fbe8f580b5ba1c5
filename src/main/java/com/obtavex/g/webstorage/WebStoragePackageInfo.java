/*
 * Lists the supported web storage services, one constant each, with display name, icon resource,
 * cloud type, service action string and an OAuth flag. WebStorageRegister walks values() and
 * appends each entry to the lists of WebStorageAPI, so adding a constant here adds a service.
 */
package com.obtavex.g.webstorage;

import com.privenex.common.constants.EStorageType;
import com.privenex.office.link.R;

public enum WebStoragePackageInfo
{
	/**
	 * Declaration order is the order in which services are appended to the WebStorageAPI lists, so
	 * reordering constants shifts their list positions.
	 */
	GoogleDrive ( "Google Drive" , R.drawable.pop_icon_googledrive, EStorageType.GoogleDrive.ordinal(), "com.obtavex.g.webstorage.polink.google.WSGoogleService", false	),
	Amazon      ( "Amazon Drive" , R.drawable.icon_amazon_n        , EStorageType.AmazonCloud.ordinal(), "com.obtavex.g.webstorage.polink.amazoncloud.WSACDService", true	),
	Box         ( "Box"          , R.drawable.pop_icon_box         , EStorageType.Box.ordinal()        , "com.obtavex.g.webstorage.polink.boxnet.WSBoxnetService"    , true	),
	DropBox     ( "Dropbox"      , R.drawable.pop_icon_dropbox     , EStorageType.DropBox.ordinal()    , "com.obtavex.g.webstorage.polink.dropbox.WSDropboxService"  , true	),
	OneDrive    ( "OneDrive"     , R.drawable.icon_skydrive_n      , EStorageType.OneDrive.ordinal()   , "com.obtavex.g.webstorage.polink.onedrive.WSOneDriveService", true	),
	SugarSync   ( "SugarSync"    , R.drawable.icon_sugarsync_n     , EStorageType.SugarSync.ordinal()  , "com.obtavex.g.webstorage.polink.sugarsync.WSSugarSyncService", true	),
	WebDAV      ( "WebDAV"       , R.drawable.pop_icon_webdav      , EStorageType.WebDAV.ordinal()     , "com.obtavex.g.webstorage.polink.webdav.WSWebDAVService"    , false	);

	private String WS_NAME;     // webstorage Service name.
	private int    WS_ICON1;    // web storage Service icon.
	/**
	 * Holds the ordinal of the matching EStorageType constant, so reordering that enum changes
	 * these values.
	 */
	private int    WS_CLOUD_TYPE;
	private String WS_ACTION;   // webstorage Service action string.
	/**
	 * False only for Google Drive and WebDAV among the constants above.
	 */
	private boolean WS_IS_USE_OAUTH; // OAuth 사용 여부

	WebStoragePackageInfo( String name, int iconRes, int cloudType, String action, boolean isUseOAuth )
	{
		this.WS_NAME        = name;
		this.WS_ICON1       = iconRes;
		this.WS_CLOUD_TYPE  = cloudType;
		this.WS_ACTION      = action;
		this.WS_IS_USE_OAUTH = isUseOAuth;
	}

	public String getWSName()
	{
		return WS_NAME;
	}
	public int getIconRes()
	{
		return WS_ICON1;
	}
	public int getCloudType()
	{
		return WS_CLOUD_TYPE;
	}
	public String getWSAction()
	{
		return WS_ACTION;
	}
	public boolean isUseOAuth()
	{
		return WS_IS_USE_OAUTH;
	}
}
