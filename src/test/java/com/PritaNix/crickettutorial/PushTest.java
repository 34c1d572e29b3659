/*
 * Drives the app's push-message path end to end under Robolectric. Each test builds a GCM receive
 * broadcast, lets the receiver run on the main looper, then runs the service it started directly
 * and reads back the notification posted under the service's fixed id. The tests check what that
 * notification opens, through the saved intents of its pending intents, and, for video messages,
 * what the database row holds. Deliveries within one test run in order against the same database
 * and notification manager, so later checks see what earlier messages left behind.
 */
package com.PritaNix.crickettutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import downloadpage.DownloadPageServer;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * A fresh folder per test, used as the root the local image server serves from.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These fields are built per test instance, so each test uses the application Robolectric set
     * up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final DatabaseHandler db = new DatabaseHandler(app);

    /** Delivers a GCM message through the receiver to the service it starts, and returns what it posts. */
    private Notification deliver(String messageType, String type, String appUrl, String largeIcon) {
        // Title and text are derived from the type, so type 1 yields "Title 1" and "Text 1", which
        // the big-text assertions match; null appUrl or largeIcon extras come back as null from
        // getStringExtra.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("message_type", messageType).putExtra("type", type).putExtra("title", "Title " + type)
                .putExtra("text", "Text " + type).putExtra("app_url", appUrl).putExtra("large_icon", largeIcon);
        app.sendBroadcast(message);
        // Broadcasts are dispatched on the main looper, so idling it runs the receiver, and that
        // is what starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        // If the receiver started no service this is null, and the next line fails with a
        // NullPointerException rather than an assertion message.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service's work loop logs before each five-second sleep; an interrupt cuts the sleep short.
        ShadowLog.stream = new PrintStream(OutputStream.nullOutputStream()) {
            @Override
            public void println(String line) {
                if (line.contains("Working...")) {
                    Thread.currentThread().interrupt();
                }
            }
        };
        // The service is created but not started; onHandleIntent runs on this thread so the log
        // hook above can interrupt its sleeps, and it finishes before the notification is read.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Clearing the stream keeps the interrupting hook away from later log calls.
        ShadowLog.stream = null;
        // Null when the service posted nothing under that id, which the send-error test relies on.
        return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    /**
     * Reads the intent a pending intent was built from, so a test can check its target class and
     * extras without firing it.
     */
    private static Intent opens(PendingIntent pendingIntent) {
        return shadowOf(pendingIntent).getSavedIntent();
    }

    /**
     * With title "Cover drive", the JSON carries server id 77 and category "3", the values later
     * looked up as serverId=77 and as the category extra.
     */
    private static String record(String title) {
        return "{\"id\":\"77\",\"title\":\"" + title + "\",\"image\":\"i.jpg\",\"content\":\"About it\","
                + "\"category\":\"3\",\"embed\":\"e\",\"url\":\"code77\",\"published_at\":\"2026-01-01\"}";
    }

    @Test
    public void type4StoresOrUpdatesTheRecordAndOffersPlay() {
        Notification posted = deliver("gcm", "4", record("Cover drive"), null);
        // The row is found by server id; its local _id is what the Play intent must carry as
        // itemID.
        String id = db.queryValue("select _id from records where serverId=77");
        assertEquals("Cover drive", db.queryValue("select title from records where _id=" + id));
        assertEquals("Play", posted.actions[0].title);
        Intent play = opens(posted.actions[0].actionIntent);
        assertEquals(SplashActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(id, play.getStringExtra("itemID"));
        assertEquals("3", play.getStringExtra("category"));

        // With VideoMainActivity as the top activity of the only running task, the second
        // delivery's content intent targets VideoPlayer2 directly instead of SplashActivity.
        ActivityManager.RunningTaskInfo front = new ActivityManager.RunningTaskInfo();
        front.topActivity = new ComponentName(app, VideoMainActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(front));
        posted = deliver("gcm", "4", record("Cover drive, part 2"), null);
        // Server id 77 again: the row keeps its _id and the count stays 1, so a repeat updates in
        // place and only the title changes.
        assertEquals(id, db.queryValue("select _id from records where serverId=77"));
        assertEquals("1", db.queryValue("select count(*) from records"));
        assertEquals("Cover drive, part 2", db.queryValue("select title from records where _id=" + id));
        play = opens(posted.contentIntent);
        assertEquals(VideoPlayer2.class.getName(), play.getComponent().getClassName());
        assertEquals(id, play.getStringExtra("itemID"));
    }

    @Test
    public void textPictureInstallRateAndFallbackMessages() throws Exception {
        // The icon sits at icons/large.png, so the server's two-segment file path gives the URL
        // base + "file/icons/large.png".
        new File(folder.getRoot(), "icons").mkdirs();
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), new File(folder.getRoot(), "icons/large.png").toPath());
        DownloadPageServer images = new DownloadPageServer(folder.getRoot());
        String icon = images.start() + "file/icons/large.png";

        // A video message came first: the text message's splash carries none of its item.
        deliver("gcm", "4", record("Cover drive"), null);
        // Type 1 is posted in big-text style; its splash intent asks for an update and carries no
        // itemID, even though a video record was stored just before.
        Notification text = deliver("gcm", "1", null, null);
        assertEquals("Text 1", shadowOf(text).getBigText().toString());
        Intent splash = opens(text.contentIntent);
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals("true", splash.getStringExtra("update"));
        assertNull(splash.getStringExtra("itemID"));

        // For type 2, appUrl holds a package name, which the Install action turns into a market
        // details URI; the icon URL must be reachable for the big picture to be set.
        Notification picture = deliver("gcm", "2", "com.example.drills", icon);
        assertNotNull(shadowOf(picture).getBigPicture());
        assertEquals("Install", picture.actions[0].title);
        assertEquals("market://details?id=com.example.drills", opens(picture.actions[0].actionIntent).getDataString());
        // Stopping here leaves any later image URL on this server unanswered.
        images.stop();

        // Type 3 gets no appUrl, and its Rate Us action targets the app's own package; an icon
        // value that is not a URL still leaves a notification with actions.
        Notification rate = deliver("gcm", "3", null, "not a url");
        assertEquals("Rate Us", rate.actions[0].title);
        assertEquals("market://details?id=com.PritaNix.crickettutorial", opens(rate.actions[0].actionIntent).getDataString());

        // An unknown type, 9 here, falls back to the plain text notification that opens
        // SplashActivity.
        Notification fallback = deliver("gcm", "9", null, null);
        assertEquals("Text 9", shadowOf(fallback).getBigText().toString());
        assertEquals(SplashActivity.class.getName(), opens(fallback.contentIntent).getComponent().getClassName());

        // No server answers this URL here, so the image fetch fails; the notification is still
        // posted, just without a big picture.
        Notification noPicture = deliver("gcm", "2", "com.example.drills", "http://127.0.0.1:1/missing.png");
        assertNull(shadowOf(noPicture).getBigPicture());
    }

    @Test
    public void sendErrorsAndDeletionsPostNothing() {
        // deliver still asserts that the service was started, so this checks that the service is
        // reached for these two message types yet posts nothing.
        assertNull(deliver("send_error", "1", null, null));
        assertNull(deliver("deleted_messages", "1", null, null));
    }
}
