/*
 * Keeps an ongoing notification with a cast remote-control layout in step with the cast session.
 * onCreate registers a data-cast consumer on the shared PoChromeCastManager. Receiver messages and
 * status changes then rebuild the notification through build, while start commands supply the
 * document, toggle visibility or stop the session. build always fills mNotification before any
 * startForeground call uses it, and promotion to foreground happens only while mVisible is true. A
 * disconnect cancels the notification and stops the service, and onDestroy detaches the consumer
 * and unregisters the receiver.
 */
package com.obtavex.e.chromecast.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import com.google.android.gms.cast.CastDevice;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.LogUtils;
import com.privenex.common.notification.NotiFactory;
import com.privenex.office.link.R;
import com.privenex.util.DeviceUtil;
import com.obtavex.e.chromecast.PoChromeCastData;
import com.obtavex.e.chromecast.PoChromeCastManager;
import com.obtavex.e.chromecast.PoDataCastConsumer;
import com.obtavex.g.FmFileIcon;
import com.obtavex.g.FmFileTypeMap;
import com.obtavex.g.FmFileUtil;
import com.obtavex.g.driveapi.utils.PoLinkConvertUtils;

public class DocCastNotificationService extends Service {
    
    /**
     * One id is shared by startForeground and cancel, so both act on the same notification.
     */
    private static int NOTIFICATION_ID = 0x1000; 
    private static final String TAG = LogUtils.makeLogTag(DocCastNotificationService.class);
    /** The namespace of the app's messages with the cast receiver. */
    public static final String CAST_NAMESPACE = "urn:x-cast:polarisoffice.com.pochromecast";

    /**
     * Set as the action of the launch intent built in build, which carries the cast data under
     * "castdata".
     */
    public static final String ACTION_LAUNCH_CHOMRE_CAST = "com.obtavex.e.chromecast.notification.ACTION_LAUNCH_CHOMRE_CAST";
    
    private PoChromeCastManager  mCastManager;
    private PoChromeCastData mCastData;
    private Notification mNotification;
    /**
     * Gates the button pending intents in build; below this API level the layout gets no click
     * handlers.
     */
    boolean mIsIcsOrAbove = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    /**
     * Resolved by class name on the first build and then reused for the rest of the service's
     * life.
     */
    private Class<?> mTargetActivity;
    private PoDataCastConsumer mConsumer;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Starts false, so nothing goes to the foreground until an ACTION_VISIBILITY command sets it.
     */
    private boolean mVisible;
    private int mStatus;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start commands and cast
        // callbacks.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
 
        mBroadcastReceiver = new BroadcastReceiver() {
             @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        
        // Registered here and paired with unregisterReceiver in onDestroy.
        registerReceiver(mBroadcastReceiver, filter);
        mCastManager = PoChromeCastManager.getInstance();
        mCastManager.getDataCastManager(this);
        
        // stopSelf only requests the stop, so the rest of onCreate still runs and the consumer is
        // still added; onDestroy removes it again.
        if(!mCastManager.isConnected()) {
           stopSelf();
        }
        
        mConsumer = new PoDataCastConsumer() {
            @Override
            public void onApplicationDisconnected(int errorCode) {
                stopSelf();
            };
            
            @Override
            public void onDisconnected() {
                super.onDisconnected();
                removeNotification();
                stopSelf();
            }
            
            @Override
            public void onApplicationStatusChanged(String applicationStatus) {
                // The status text itself is not parsed; a non-null value only triggers a fresh
                // query of the manager's status.
                if(applicationStatus == null)
                {
                    return;
                }
                
                int status = mCastManager.getDocCastStatus();
                onRemoteMediaPlayerStatusUpdated(status);
            }
            
            @Override
            public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
                
                // Messages on any other namespace are ignored.
                if( !namespace.equals(CAST_NAMESPACE) )
                {
                    return;
                }

                // The payload after the prefix is either the ready marker, which clears the
                // notification, or a file name. Example: "iframesetting_newlyloaded_Report.docx"
                // gives "Report.docx" as fileName and "docx" for the doctype lookup.
                if(message.contains("iframesetting_newlyloaded_")) {
                    String initMsg = message.replace("iframesetting_newlyloaded_" , "");
                    if(initMsg.equals("Polaris Office Chromecast Ready"))
                    {
                        removeNotification();
                    }
                    else
                    {
                        mCastData = new PoChromeCastData();
                        mCastData.fileName = initMsg;
                        String fileExt = FmFileUtil.getFileExtString( mCastData.fileName );
                        mCastData.doctype = FmFileUtil.convertFileType( FmFileTypeMap.getFileType( fileExt ) );
                        
                        if ( mCastData != null ) {
                            try {
                                build(mCastData);
                            } 
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Promotion waits for both visibility and a successfully built
                            // notification; a build that threw leaves mNotification as it was.
                            if(mVisible && mNotification != null) {
                                startForeground(NOTIFICATION_ID, mNotification);
                            }
                        }
                    }
                }
            }
        };
        mCastManager.addDataCastConsumer(mConsumer);
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.obtavex.e.chromecast.action.ACTION_CHANGEDOC".equals(action)) {
                // Replaces the current cast data wholesale; a missing extra leaves null and skips
                // the rebuild.
                mCastData = intent.getParcelableExtra("castdata");
                
                if ( mCastData != null ) {
                    try {
                        build(mCastData);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    
                    if(mVisible && mNotification != null) {
                        startForeground(NOTIFICATION_ID, mNotification);
                    }
                }
            } 
            else if ("com.obtavex.e.chromecast.action.ACTION_STOP".equals(action)) {
                stopApplication();
            }
            else if("com.obtavex.e.chromecast.action.ACTION_VISIBILITY".equals(action)) {
                // The extra defaults to false, and false takes the stopForeground(true) branch,
                // which also removes the notification.
                mVisible = intent.getBooleanExtra("visible", false);
                if(mVisible && mNotification != null) {
                    startForeground(NOTIFICATION_ID, mNotification);
                }
                else {
                    stopForeground(true);
                }
            }
        }
        
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so for example the last ACTION_CHANGEDOC is rebuilt.
        return START_REDELIVER_INTENT;
    }
    
    private void removeNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID);
    }
    
    /**
     * Status 100 drops foreground and the notification. Status 1000 rebuilds from the last cast
     * data and re-promotes when visible. Any other value is only recorded in mStatus.
     */
    private void onRemoteMediaPlayerStatusUpdated(int status) {
        mStatus = status;
        if(status == 100) {
            stopForeground(true);
        }
        else if(status == 1000) {
            try {
                // mCastData may still be null here; build then leaves the icon unset and falls
                // back to the fixed title.
                build(mCastData);
                if(mVisible) {
                    startForeground(NOTIFICATION_ID, mNotification);
                }
            } 
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        if(mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);
        if(mCastManager != null && mConsumer != null) {
            mCastManager.removeDataCastConsumer(mConsumer);
            mCastManager = null;
        }
    }
    /**
     * Callers ignore the returned views and use mNotification, which this method replaces on every
     * call. Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
     * extras, so a tap always carries the latest cast data.
     */
    private RemoteViews build(PoChromeCastData cast) throws CastException, TransientNetworkDisconnectionException, NoConnectionException, ClassNotFoundException {
        if(mTargetActivity == null) {
            // Tablets get the dialog-style activity; the choice is made once and cached in
            // mTargetActivity.
            if(DeviceUtil.isTablet(this)) {
                mTargetActivity = Class.forName("com.obtavex.e.chromecast.uicontroller.ChromeCastDialogActivity");
            }
            else{
                mTargetActivity = Class.forName("com.obtavex.e.chromecast.uicontroller.ChromeCastActivity");
            }
        }

        final String packageName = getApplicationContext().getPackageName();
        // The app's launcher intent is reused with its action replaced, so the tap opens the app's
        // launch activity carrying the cast extras.
        Intent targetIntent = this.getPackageManager().getLaunchIntentForPackage(packageName);
        targetIntent.setAction(ACTION_LAUNCH_CHOMRE_CAST);
        targetIntent.putExtra("castdata", cast);
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        RemoteViews notificationTemplate = new RemoteViews(getPackageName(), R.layout.doccast_custom_notification);
        if ( mIsIcsOrAbove ) {
            addPendingIntents(notificationTemplate);
        }
        
        if ( cast != null ) {
            notificationTemplate.setImageViewResource(R.id.iconView, FmFileIcon.getFileResID( FmFileUtil.getFileExtFromPath( cast.fileName ) ));
        }
        notificationTemplate.setTextViewText(R.id.titleView,
                (cast == null)?"PolarisOffice":PoLinkConvertUtils.removePoFormatExtension(FmFileUtil.getFileName(cast.fileName)));
        // The subtitle is a formatted string with the connected device's name substituted in.
        notificationTemplate.setTextViewText(R.id.subTitleView, getResources().getString(R.string.string_connecting_to_device, mCastManager.getDeviceName()));

        mNotification = NotiFactory.createChromeCastNotification(this, notificationTemplate, contentIntent);
        mNotification.contentView = notificationTemplate;

        return notificationTemplate;
    }
    
    /**
     * Each button gets its own broadcast limited to this package; these are the actions
     * DocCastIntentReceiver dispatches on. All use request code 0, but their distinct actions keep
     * the five PendingIntents from replacing one another.
     */
    private void addPendingIntents(RemoteViews remoteViews) {
        Intent move_up = new Intent("com.obtavex.e.chromecast.action.ACTION_MOVE_UP");
        move_up.setPackage(getPackageName());
        PendingIntent moveUpPendingIntent = PendingIntent.getBroadcast(this, 0, move_up, 0);
        Intent move_down = new Intent("com.obtavex.e.chromecast.action.ACTION_MOVE_DOWN");
        move_down.setPackage(getPackageName());
        PendingIntent moveDownPendingIntent = PendingIntent.getBroadcast(this, 0, move_down, 0);
        
        Intent move_left = new Intent("com.obtavex.e.chromecast.action.ACTION_MOVE_LEFT");
        move_left.setPackage(getPackageName());
        PendingIntent moveLeftPendingIntent = PendingIntent.getBroadcast(this, 0, move_left, 0);
        Intent move_right = new Intent("com.obtavex.e.chromecast.action.ACTION_MOVE_RIGHT");
        move_right.setPackage(getPackageName());
        PendingIntent moveRightPendingIntent = PendingIntent.getBroadcast(this, 0, move_right, 0);
        
        Intent stop = new Intent("com.obtavex.e.chromecast.action.ACTION_STOP");
        stop.setPackage(getPackageName());
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(this, 0, stop, 0);
        
        remoteViews.setOnClickPendingIntent(R.id.moveupView, moveUpPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.movedownView, moveDownPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.moveleftView, moveLeftPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.moverightView, moveRightPendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.removeView, stopPendingIntent);
    }

    private void stopApplication() {
        try {
            // Any disconnect failure is swallowed so that stopSelf always runs.
            mCastManager.disconnect();
        } 
        catch (Exception e) {   }
        stopSelf();
    }
}
