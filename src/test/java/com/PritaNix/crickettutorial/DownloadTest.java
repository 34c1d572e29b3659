/*
 * Tests the download button of VideoPlayer2 against a local DownloadPageServer that serves the
 * same 200000 random bytes as quality 36 for codeA and codeB. Before each test the server's base
 * address is saved as the local imageurl setting, and the app resolves sources from there. A
 * download is judged by notification 310, by the downloadedVid column and by a byte-for-byte
 * comparison of the saved file. One test stores a file up front, and in that case the button
 * shares the video instead of fetching it.
 */
package com.PritaNix.crickettutorial;

import static com.PritaNix.crickettutorial.Jobs.addRecord;
import static com.PritaNix.crickettutorial.Jobs.column;
import static com.PritaNix.crickettutorial.Jobs.fragment;
import static com.PritaNix.crickettutorial.Jobs.openPlayer;
import static com.PritaNix.crickettutorial.Jobs.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import downloadpage.DownloadPageServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);
    private final byte[] video = new byte[200000];
    private DownloadPageServer server;

    @Before
    public void startPageServer() throws Exception {
        // The fixed seed makes every run write the same bytes, so a failure can be reproduced.
        new Random(7).nextBytes(video);
        for (String code : new String[]{"codeA", "codeB"}) {
            new File(folder.getRoot(), code).mkdirs();
            // Only the 36 file exists, so the source the player resolves is this file whatever the
            // quality setting.
            Files.write(new File(folder.getRoot(), code + "/36.mp4").toPath(), video);
        }
        server = new DownloadPageServer(folder.getRoot());
        // start returns the base address, and the player reads it from the local imageurl setting.
        new Config(context).setLocal("imageurl", server.start());
    }

    @After
    public void stopPageServer() {
        server.stop();
    }

    private File downloaded(String id) {
        // The path is built from the stored name, so it points at what the app recorded rather
        // than at a name the test assumes.
        return new File(Environment.getExternalStorageDirectory() + "/crickettutorial/" + column(context, id, "downloadedVid"));
    }

    @Test
    public void downloadWritesTheFileWithProgressAndStoresItsName() throws Exception {
        String a = addRecord(context, 10, "1", "codeA", "Cover drive");
        String b = addRecord(context, 20, "2", "codeB", "Pull shot");
        VideoPlayer2 player = openPlayer(a, "1").get();
        // The button downloads the resolved source, so the test first waits for playback, by which
        // point the source is known.
        waitFor(fragment(player)::isPlaying);

        player.findViewById(R.id.downloadBtn).performClick();
        // An ongoing notification 310 shows that the click started the download at once.
        assertTrue(shadowOf(shadowOf(notifications).getNotification(310)).isOngoing());
        // A task at a time, so that each progress update is seen before the notification goes.
        List<String> progress = new ArrayList<>();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        // The loop ends when the record gets its file name or after 20 seconds.
        while (column(context, a, "downloadedVid").isEmpty() && System.currentTimeMillis() < end) {
            // An empty main queue means the background copy is still going, so the test sleeps
            // briefly instead of spinning.
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                Notification shown = shadowOf(notifications).getNotification(310);
                if (shown != null) {
                    progress.add(shadowOf(shown).getContentText().toString());
                }
            }
        }
        assertTrue(progress.contains("100% complete"));
        // Once the name is stored, the finished download's notification has been removed.
        assertNull(shadowOf(notifications).getNotification(310));
        assertArrayEquals(video, Files.readAllBytes(downloaded(a).toPath()));

        // The file is there: a second tap fetches nothing.
        player.findViewById(R.id.downloadBtn).performClick();
        // No notification means the second click started no new download.
        assertNull(shadowOf(notifications).getNotification(310));

        // Another video downloads beside it.
        VideoPlayer2 other = openPlayer(b, "2").get();
        waitFor(fragment(other)::isPlaying);
        other.findViewById(R.id.downloadBtn).performClick();
        waitFor(() -> !column(context, b, "downloadedVid").isEmpty());
        assertArrayEquals(video, Files.readAllBytes(downloaded(b).toPath()));
    }

    @Test
    public void aDownloadedVideoPlaysFromStorageAndIsShared() throws Exception {
        // noPage has no folder on the server, so the video can only play from the file in storage.
        String a = addRecord(context, 10, "1", "noPage", "Cover drive");
        File file = new File(Environment.getExternalStorageDirectory(), "crickettutorial/saved.mp4");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), video);
        ContentValues stored = new ContentValues();
        stored.put("downloadedVid", "saved.mp4");
        // DatabaseHandler.update takes the where clause as plain text, so the _id is put into it
        // directly.
        new DatabaseHandler(context).update("records", stored, "_id=" + a);

        VideoPlayer2 player = openPlayer(a, "1").get();
        waitFor(fragment(player)::isPlaying);
        Button share = player.findViewById(R.id.downloadBtn);
        // With a stored file, the download button carries the share label.
        assertEquals(context.getString(R.string.share), share.getText().toString());

        share.performClick();
        Intent chooser = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared stream is the file's URI under crickettutorial, and the title comes from the
        // record.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Cover drive", send.getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void downloadBeforeTheSourceIsKnownStartsOncePlaybackStarts() throws Exception {
        String a = addRecord(context, 10, "1", "codeA", "Cover drive");
        VideoPlayer2 player = openPlayer(a, "1").get();

        // A tap before the source is resolved only shows a wait toast and starts no download.
        player.findViewById(R.id.downloadBtn).performClick();
        assertEquals("Please Wait..", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(notifications).getNotification(310));

        waitFor(fragment(player)::isPlaying);
        // The earlier tap is kept: once playback begins, the download runs without a second click.
        waitFor(() -> !column(context, a, "downloadedVid").isEmpty());
        assertArrayEquals(video, Files.readAllBytes(downloaded(a).toPath()));
    }
}
