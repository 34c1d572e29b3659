/*
 * Helpers shared by the tests. addRecord and column write and read the records table directly.
 * openPlayer starts VideoPlayer2 as the app would and feeds its surface callbacks. fragment finds
 * the player's MainFragment. waitFor drives the main looper until a condition holds, while
 * background threads do their work.
 */
package com.PritaNix.crickettutorial;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

/** What the tests share: stored records, a player opened as the app opens it, and waiting. */
final class Jobs {

    /**
     * Returns the new _id as text, ready for intent extras and where clauses. textlong is the
     * title plus " explained", which PlayerTest checks.
     */
    static String addRecord(Context context, int serverId, String category, String videoId, String title) {
        ContentValues values = new ContentValues();
        values.put("serverId", serverId);
        values.put("title", title);
        values.put("textlong", title + " explained");
        values.put("category", category);
        values.put("videoId", videoId);
        return String.valueOf(new DatabaseHandler(context).insert("records", values));
    }

    static String column(Context context, String id, String column) {
        // id and column are put into the SQL as text, so callers pass an _id from addRecord and a
        // real column name.
        return new DatabaseHandler(context).queryValue("select " + column + " from records where _id=" + id);
    }

    /**
     * Opens the player for a record and creates its surface as the window does, before the source
     * comes over the network: the app's tasks wait in AsyncTask's serial queue until then.
     */
    static ActivityController<VideoPlayer2> openPlayer(String id, String category) {
        // Every data source reports 60000 ms and prepares with no delay, so playback can start
        // without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        CountDownLatch surfaceCreated = new CountDownLatch(1);
        // This task holds the single thread of AsyncTask's serial executor until the latch opens,
        // so every task the activity queues during setup waits behind it.
        AsyncTask.execute(() -> {
            try {
                surfaceCreated.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        Intent intent = new Intent().putExtra("itemID", id).putExtra("category", category);
        ActivityController<VideoPlayer2> player = Robolectric.buildActivity(VideoPlayer2.class, intent).setup();
        SurfaceView surface = player.get().findViewById(R.id.videoPlay);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Robolectric creates no real surface, so each registered callback is called by hand.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Releasing the latch only now lets the queued tasks run after the surface exists, which
        // is the order the player tests depend on.
        surfaceCreated.countDown();
        return player;
    }

    static VideoPlayer2.MainFragment fragment(Activity player) {
        // The tag must match the one VideoPlayer2 uses when it adds the fragment.
        return (VideoPlayer2.MainFragment) player.getFragmentManager().findFragmentByTag("main_fragment");
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    static void waitFor(BooleanSupplier condition) {
        // After 20 seconds the helper fails the test rather than hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs everything due on the main looper, including results posted by background
            // tasks. The short sleep gives those threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs any work posted in the same pass as the change of condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Jobs() {
    }
}
