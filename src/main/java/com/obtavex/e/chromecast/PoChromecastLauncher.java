/*
 * Decides from a file's extension whether it can be cast and, on launch, packs the file into a
 * PoChromeCastData, asks the device to load it, updates the notification service and opens the
 * controller screen for a result.
 */
package com.obtavex.e.chromecast;

import android.app.Activity;
import android.content.Intent;

import com.obtavex.d.chromecast.PoChromeCastChannel;
import com.obtavex.g.FmFileItem;
import com.obtavex.g.FmFileTypeMap;
import com.obtavex.g.FmFileUtil;
import com.obtavex.e.chromecast.notification.DocCastNotificationService;
import com.privenex.util.DeviceUtil;

/**
 * A screen's access to casting: whether a file can be cast, and its launch, which sends the
 * document to the connected device, starts the cast notification and opens the controller screen
 * for this device's class.
 */
public class PoChromecastLauncher {

    private final Activity mActivity;
    private FmFileItem mWillLaunchCastItem;

    public PoChromecastLauncher(Activity activity) {
        mActivity = activity;
        // Only makes sure the manager singleton exists; the returned object is not kept.
        PoChromeCastManager.getInstance().getDataCastManager(activity);
    }

    private static int docType(String fileName) {
        // Extension, then file type, then cast document type; 0 marks a file that checkChromeCast
        // refuses.
        return FmFileUtil.convertFileType(FmFileTypeMap.getFileType(FmFileUtil.getFileExtString(fileName)));
    }

    /** A file can be cast while a device is connected, when it is a document the receiver shows. */
    public boolean checkChromeCast(FmFileItem fileItem) {
        return PoChromeCastManager.getInstance().isConnected() && docType(fileItem.getFullFileName()) != 0;
    }

    public void launchChromeCast(FmFileItem fileItem) {
        PoChromeCastData castData = new PoChromeCastData();
        castData.fileId = fileItem.m_strFileId;
        castData.fileName = fileItem.getFullFileName();
        castData.doctype = docType(castData.fileName);
        launchChromeCast(castData);
    }

    public void launchChromeCast(PoChromeCastData castData) {
        // When no device is connected this message is dropped silently, while the service and the
        // controller still start.
        PoChromeCastManager.getInstance().sendMessage("load:" + castData.fileName);
        // The visibility intent goes first, then the document change carrying castData under
        // "castdata".
        mActivity.startService(new Intent("com.obtavex.e.chromecast.action.ACTION_VISIBILITY")
                .setClass(mActivity, DocCastNotificationService.class).putExtra("visible", true));
        mActivity.startService(new Intent("com.obtavex.e.chromecast.action.ACTION_CHANGEDOC")
                .setClass(mActivity, DocCastNotificationService.class).putExtra("castdata", castData));
        // The controller is named by a string, so renaming either class breaks this launch without
        // a compile error.
        String controller = DeviceUtil.isTablet(mActivity) ? "ChromeCastDialogActivity" : "ChromeCastActivity";
        Intent intent = new Intent().setClassName(mActivity, "com.obtavex.e.chromecast.uicontroller." + controller).putExtra("castdata", castData);
        // The result comes back to the activity's onActivityResult under
        // REQ_CHROMECAST_CONTROLLER.
        mActivity.startActivityForResult(intent, PoChromeCastChannel.REQ_CHROMECAST_CONTROLLER);
    }

    public void setWillLaunchCastItem(FmFileItem willLaunchCastItem) {
        // Holds a file for a later launch; getWillLaunchCastItem returns it unchanged.
        mWillLaunchCastItem = willLaunchCastItem;
    }

    public FmFileItem getWillLaunchCastItem() {
        return mWillLaunchCastItem;
    }

    public void registChromeCastChannel(Activity activity, PoChromeCastChannel castChannel) {
        PoChromeCastManager.getInstance().addChannel(castChannel);
    }

    public void unregistChromeCastChannel(PoChromeCastChannel castChannel) {
        PoChromeCastManager.getInstance().removeChannel(castChannel);
    }
}
