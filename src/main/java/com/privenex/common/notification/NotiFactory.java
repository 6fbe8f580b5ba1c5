/*
 * Builds the app's notifications; here, the ongoing notification shown while a document is cast,
 * which carries a caller-supplied layout.
 */
package com.privenex.common.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

import com.privenex.office.link.R;

/** The app's notifications. */
public class NotiFactory {

    private static final String CHANNEL_CHROMECAST = "chromecast";

    /** The ongoing notification of the document being cast, with its own layout. */
    public static Notification createChromeCastNotification(Context context, RemoteViews views, PendingIntent contentIntent) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Registered on every call; creating a channel that already exists with that id leaves its
        // settings as the user set them. Low importance means no sound.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_CHROMECAST,
                context.getString(R.string.string_chrome_cast), NotificationManager.IMPORTANCE_LOW));
        // Ongoing, so the user cannot swipe it away; the content intent runs when it is tapped.
        return new Notification.Builder(context, CHANNEL_CHROMECAST).setSmallIcon(android.R.drawable.ic_menu_slideshow)
                .setContent(views).setContentIntent(contentIntent).setOngoing(true).build();
    }
}
