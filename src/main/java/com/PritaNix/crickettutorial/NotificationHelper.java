/*
 * Shows one ongoing download notification with a percentage line, updates it in place and removes
 * it. createNotification must run first, since it creates the manager, notification, title and
 * content intent that progressUpdate reuses and completed needs. All three post or cancel under
 * the same id 310, so each update replaces the previous text.
 */
package com.PritaNix.crickettutorial;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Helper class for showing, updating and canceling the ongoing
 * video download notification.
 */
public class NotificationHelper {

    private NotificationManager mNotificationManager;
    private Context mContext;
    private int NOTIFICATION_ID = 310;
    private Notification mNotification;
    private PendingIntent mContentIntent;
    private CharSequence mContentTitle;

    public NotificationHelper(Context context) {
        mContext = context;
    }

    @SuppressWarnings("deprecation")
    public void createNotification() {
        String ns = Context.NOTIFICATION_SERVICE;
        mNotificationManager = (NotificationManager) mContext.getSystemService(ns);

        int icon = android.R.drawable.stat_sys_download;
        CharSequence tickerText = "Downloading video for share and offline use..";
        long when = System.currentTimeMillis();

        mNotification = new Notification(icon, tickerText, when);

        mContentTitle = mContext.getString(R.string.app_name) + " Downloading..";
        CharSequence contentText = "0% complete";

        Intent notificationIntent = new Intent();
        // Wraps an empty intent so the notification has a content intent; it names no activity to
        // open.
        mContentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

        mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);

        // Ongoing, so the user cannot swipe it away; only completed removes it.
        mNotification.flags = Notification.FLAG_ONGOING_EVENT;

        mNotificationManager.notify(NOTIFICATION_ID, mNotification);

    }

    public void progressUpdate(int percentageComplete) {
        // Example: 45 gives "45% complete"; the value is shown as given, not clamped to 0–100.
        CharSequence contentText = percentageComplete + "% complete";
        mNotification.setLatestEventInfo(mContext, mContentTitle, contentText, mContentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mNotification);
    }

    public void completed() {
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
