/*
 * Turns an incoming cloud message into a posted notification on a worker thread. onHandleIntent
 * checks the message type, and only an ordinary data message is processed: after a fixed delay
 * loop, sendNotification reads the extras title, text, type, app_url and large_icon, downloads the
 * large image through getBitmapFromURL, and styles the notification by type. Type 4 also stores
 * the record carried as JSON in app_url in the local records table, and uses isAppInForeground to
 * choose which activity the notification opens. The wake lock taken by the receiver is released at
 * the end of onHandleIntent, whatever the message type.
 */
package com.PritaNix.crickettutorial;

import android.app.ActivityManager;
import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {

    private static final String TAG = "GcmIntentService";
    /**
     * Every message is posted under this one id, so a new notification replaces the previous one
     * instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
    /**
     * Set in sendNotification on each call before it is used to post.
     */
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super(TAG);
    }


    /**
     * Runs on the service's worker thread, one intent at a time, so the sleep loop below delays
     * later messages, not the main thread.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // An empty bundle skips all handling, but the wake lock is still released below.
        if (!extras.isEmpty()) { // has effect of unparcelling Bundle
            /**
             * Filter messages based on message type. Since it is likely that
             * GCM will be extended in the future with new message types, just
             * ignore any message types you're not interested in, or that you
             * don't recognize.
             **/
            if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
                    .equals(messageType)) {

            } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
                    .equals(messageType)) {
                // This loop represents the service doing some work.
                    for (int i = 0; i < 5; i++) {
                    // Five passes of a five-second sleep hold each data message for about 25
                    // seconds before its notification is posted; an interrupt only cuts the
                    // current sleep short.
                    Log.i(TAG,
                            "Working... " + (i + 1) + "/5 @ "
                                    + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                    }
                }
                Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

                // Post a notification on GCM
                sendNotification(extras);
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    // Put the message into a notification and post it.
    private void sendNotification(Bundle extras) {
        // app_url carries a different payload per type: a package name for type 2 and a JSON
        // record for type 4.
        String appurl = extras.getString("app_url");
        String LargeIcon = extras.getString("large_icon");
        // type must be present and a decimal integer string; a missing or non-numeric value throws
        // here, before any notification is built.
        int notificationType = Integer.valueOf(extras.getString("type").toString());
        Log.e(TAG, "Icon:" + LargeIcon);
        // The image is fetched for every type before the switch; a null result means it could not
        // be loaded.
        Bitmap bitmap = getBitmapFromURL(LargeIcon);
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        // Request code 0 means every posted notification shares this one PendingIntent for
        // SplashActivity. FLAG_CANCEL_CURRENT drops the one a video message left with its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, SplashActivity.class).putExtra("update", "true"), PendingIntent.FLAG_CANCEL_CURRENT);

        // Title and text come straight from the extras; the style and tap action are added per
        // type below.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setContentTitle(extras.getString("title"))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setAutoCancel(true)
                .setContentText(extras.getString("text"));

        // Falls back from the notification sound to the ringtone and then the alarm sound; if all
        // three are unset, sound stays null.
        Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (sound == null) {
            sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            if (sound == null) {
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            }
        }

        // Unknown types, including 0 and negatives, reach default and get the same big-text layout
        // and SplashActivity tap as type 1.
        switch (notificationType) {
            case 1:
                mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(extras.getString("text")));
                mBuilder.setContentIntent(contentIntent);
                break;
            // Big picture with an Install button; both the button and a tap on the body open the
            // store page for the package named in app_url.
            case 2:
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .setBigContentTitle(extras.getString("title"))
                                .setSummaryText(extras.getString("text"))
                );
                // A null app_url is concatenated as the text id=null.
                Uri newAppuri = Uri.parse("market://details?id="+appurl);
                Intent AppLinkToMarket = new Intent(Intent.ACTION_VIEW, newAppuri);
                // Request code 0 is reused, but an ACTION_VIEW intent with a market URI does not
                // match the SplashActivity intent, so it gets its own PendingIntent;
                // FLAG_UPDATE_CURRENT refreshes one with the same URI that is still pending.
                PendingIntent newAppIntent = PendingIntent.getActivity(this, 0,
                        AppLinkToMarket,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(android.R.drawable.stat_sys_download, "Install", newAppIntent);
                mBuilder.setContentIntent(newAppIntent);
                break;
            case 3:

                // The Rate Us button opens this app's own store page, while a tap on the body
                // still opens SplashActivity through contentIntent.
                Uri uri = Uri.parse("market://details?id=" + this.getApplication().getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                PendingIntent ratingIntent = PendingIntent.getActivity(this, 0,
                        myAppLinkToMarket, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.addAction(android.R.drawable.btn_star_big_on, "Rate Us", ratingIntent);
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(extras.getString("text")));
                break;
            case 4:
                // Both keep these defaults if the JSON cannot be parsed, so the Play intent then
                // carries a null itemID and an empty category.
                String itemID=null;
                String savedCategoryID="";
                Log.e(TAG, "Record : "+appurl);
                try {
                    // app_url is parsed as a JSON object whose id, title, image, content,
                    // category, embed, url and published_at keys fill the records columns; any
                    // missing key throws JSONException and skips the database step.
                    JSONObject jsonObj = new JSONObject(appurl);
                    ContentValues map = new ContentValues();
                    map.put("serverId", jsonObj.getString("id"));
                    map.put("title", jsonObj.getString("title"));
                    map.put("image", jsonObj.getString("image"));
                    map.put("textlong", jsonObj.getString("content"));
                    map.put("category", jsonObj.getString("category"));
                    map.put("embed", jsonObj.getString("embed"));
                    map.put("videoId",jsonObj.getString("url"));
                    map.put("pub_date", jsonObj.getString("published_at"));
                    // Captured before the database work, so the category survives even if the
                    // insert or update fails.
                    savedCategoryID =jsonObj.getString("category");
                    Log.e(TAG,"Noti Data:"+map.toString());

                   try {
                       DatabaseHandler dbHelper = new DatabaseHandler(GcmIntentService.this);
                       // serverId is the key for insert-or-update; sqlEscapeString quotes the
                       // value and doubles embedded single quotes, so an id of 42 becomes
                       // serverId='42'.
                       Cursor itemExist = dbHelper.query("select _id from records where serverId=" + DatabaseUtils.sqlEscapeString(jsonObj.getString("id")));
                       if (itemExist.getCount() == 0) {
                           // itemID takes the value dbHelper.insert returns, as text.
                           itemID = String.valueOf(dbHelper.insert("records", map));
                           Log.e(TAG, "Insert of " + itemID+" & Cat : "+savedCategoryID);
                       } else {
                           itemExist.moveToFirst();
                           // For an existing record the local _id from the query is reused, and
                           // the row is overwritten with the new fields.
                           itemID = String.valueOf(itemExist.getInt(0));
                           dbHelper.update("records", map, "serverId=" + DatabaseUtils.sqlEscapeString(map.getAsString("serverId")));
                           Log.e(TAG, "Update of " + itemID+" & Cat : "+savedCategoryID);
                       }
                       itemExist.close();
                   }catch (Exception e){
                       Log.e(TAG,"Exception:"+e);
                   }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Intent resultIntent;
                // In the foreground a tap goes straight to VideoPlayer2, otherwise through
                // SplashActivity, with the same itemID and category extras either way.
                if(isAppInForeground(GcmIntentService.this)) {
                    resultIntent = new Intent(GcmIntentService.this,VideoPlayer2.class);
                    resultIntent.putExtra("itemID",itemID);
                    resultIntent.putExtra("category", savedCategoryID);
                } else {
                    resultIntent = new Intent(GcmIntentService.this,SplashActivity.class);
                    resultIntent.putExtra("itemID",itemID);
                    resultIntent.putExtra("category", savedCategoryID);
                }

                // FLAG_CANCEL_CURRENT drops any earlier PendingIntent matching this target, so the
                // new itemID and category extras are the ones delivered.
                PendingIntent videoIntent = PendingIntent.getActivity(GcmIntentService.this, 0,
                        resultIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                                .bigPicture(bitmap)
                                .setBigContentTitle(extras.getString("title"))
                                .setSummaryText(extras.getString("text"))
                );

                // The Play button and a tap on the notification fire the same PendingIntent.
                mBuilder.addAction(android.R.drawable.ic_media_play, "Play", videoIntent);
                mBuilder.setContentIntent(videoIntent);

                break;
            default:
                /**Fall back to text notification**/
                mBuilder.setContentIntent(contentIntent);
                mBuilder.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(extras.getString("text")));
                break;
        }
        //Notification
        mBuilder.setSound(sound);
        // Repeated here so auto-cancel holds for every type; a tap dismisses the notification.
        mBuilder.setAutoCancel(true);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    // Loads the image for a big notification; null if it can't be loaded
    public Bitmap getBitmapFromURL(String strURL) {
        // Stays null on any IOException, such as a malformed or unreachable URL, and BitmapFactory
        // also returns null for data it cannot decode.
        Bitmap bitmap = null;
        try {
            URL url = new URL(strURL);
            // No timeout is set.
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // The whole response is decoded in one call, at full size.
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    //Check if app is running in foreground or background
    public static boolean isAppInForeground(Context context) {
        // Asks only for the single most recent task and treats the app as foreground when that
        // task's top activity belongs to this package.
        List<ActivityManager.RunningTaskInfo> task = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        // An empty task list counts as background.
        return !task.isEmpty() && task.get(0).topActivity.getPackageName().equalsIgnoreCase(context.getPackageName());
    }
}
