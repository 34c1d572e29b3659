/*
 * End-to-end tests of VideoPlayer2 against a local DownloadPageServer, whose folder each test
 * fills through serve with the qualities it wants. The server's base address is saved as the local
 * imageurl setting before every test. Each test stores records, opens the player through
 * Jobs.openPlayer and waits for playback or a visible state. It then checks what the app wrote to
 * the records table and what it shows: source resolution and quality fallback, lifecycle,
 * controls, the end-of-video panel, the next-video choice, retry, favourites and page parsing.
 */
package com.PritaNix.crickettutorial;

import static com.PritaNix.crickettutorial.Jobs.addRecord;
import static com.PritaNix.crickettutorial.Jobs.column;
import static com.PritaNix.crickettutorial.Jobs.fragment;
import static com.PritaNix.crickettutorial.Jobs.openPlayer;
import static com.PritaNix.crickettutorial.Jobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import downloadpage.DownloadPageServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private DownloadPageServer server;
    private String base;

    @Before
    public void startPageServer() throws Exception {
        server = new DownloadPageServer(folder.getRoot());
        base = server.start();
        new Config(context).setLocal("imageurl", base);
    }

    @After
    public void stopPageServer() {
        server.stop();
    }

    /**
     * Writes a tiny file per quality under the video code's folder. For example, serve("low",
     * "36") makes low/36.mp4, so a test decides which qualities exist for each code.
     */
    private void serve(String code, String... itags) throws Exception {
        File dir = new File(folder.getRoot(), code);
        dir.mkdirs();
        for (String itag : itags) {
            Files.write(new File(dir, itag + ".mp4").toPath(), ("video " + code + " " + itag).getBytes());
        }
    }

    @Test
    public void opensStoredVideoResolvesSourcePlaysAndPrefetchesNext() throws Exception {
        serve("codeA", "22", "18", "36");
        serve("codeB", "36");
        // b has the same category and a lower serverId, which makes it the next video. Its source
        // is fetched ahead, as the last wait checks. The category 2 record is never picked.
        String a = addRecord(context, 10, "1", "codeA", "Cover drive");
        String b = addRecord(context, 9, "1", "codeB", "Pull shot");
        addRecord(context, 11, "2", "codeC", "Leg spin");

        ActivityController<VideoPlayer2> opened = openPlayer(a, "1");
        VideoPlayer2 player = opened.get();
        assertEquals("Cover drive", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());
        assertEquals("Cover drive explained", ((TextView) player.findViewById(R.id.videoDesc)).getText().toString());
        // The link shown is built from the record's videoId.
        assertEquals("https://www.youpak.com/watch?v=codeA", ((TextView) player.findViewById(R.id.videoURL)).getText().toString());

        VideoPlayer2.MainFragment fragment = fragment(player);
        waitFor(fragment::isPlaying);
        // With 22, 18 and 36 all served and no quality set, 36 is chosen. The resolved address is
        // stored in onlineVidSource for later openings.
        assertEquals(base + "file/codeA/36.mp4", column(context, a, "onlineVidSource"));
        // The player came after the surface: the controller is anchored over the video.
        assertEquals(player.findViewById(R.id.videoSurfaceContainer), fragment.controller.getParent());
        waitFor(() -> ShadowLog.getLogsForTag("Download Task").stream().anyMatch(log -> log.msg.startsWith("GCM -")));
        waitFor(() -> (base + "file/codeB/36.mp4").equals(column(context, b, "onlineVidSource")));

        // Home and back: the video plays again, under one bar.
        opened.pause().stop().start().resume();
        waitFor(fragment::isPlaying);
        ViewGroup container = player.findViewById(R.id.videoSurfaceContainer);
        assertEquals(container, fragment.controller.getParent());
        // Counting the controller views in the container shows that resuming did not add a second
        // bar.
        assertEquals(1, IntStream.range(0, container.getChildCount()).filter(i -> container.getChildAt(i) instanceof VideoControllerView).count());
    }

    @Test
    public void qualitySettingPicksTheSourceFallingBackToLowerOnes() throws Exception {
        serve("all", "22", "18", "36");
        serve("medLow", "18", "36");
        serve("low", "36");
        String a = addRecord(context, 1, "1", "low", "Only low");
        // The opened player only supplies a fragment for the ParseVideo runs below. Its own record
        // serves just the 36 file.
        VideoPlayer2.MainFragment fragment = fragment(openPlayer(a, "1").get());
        waitFor(fragment::isPlaying);
        // Each case sets a quality and expects the best one served at or below it: 22 falls back
        // to 18 and then 36, 18 falls back to 36, and 36 is taken as asked.
        assertEquals(base + "file/all/22.mp4", resolve(fragment, "all", "22"));
        assertEquals(base + "file/medLow/18.mp4", resolve(fragment, "medLow", "22"));
        assertEquals(base + "file/low/36.mp4", resolve(fragment, "low", "22"));
        assertEquals(base + "file/all/18.mp4", resolve(fragment, "all", "18"));
        assertEquals(base + "file/low/36.mp4", resolve(fragment, "low", "18"));
        assertEquals(base + "file/all/36.mp4", resolve(fragment, "all", "36"));
    }

    private String resolve(VideoPlayer2.MainFragment fragment, String code, String quality) {
        // commit writes at once, so the task started next already reads the new quality.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("video_quality", quality).commit();
        // A fresh record per call keeps each case's stored source apart from the others.
        String id = addRecord(context, 50, "9", code, code);
        ParseVideo parse = new ParseVideo(fragment);
        // The arguments are the page address for the code, the new record's _id, "0" and the video
        // code, in that order.
        parse.execute(base + "vid/" + code + "/", id, "0", code);
        // The result is read from the database, so the test waits until the task has finished and
        // stored it.
        waitFor(() -> parse.getStatus() == AsyncTask.Status.FINISHED);
        return column(context, id, "onlineVidSource");
    }

    @Test
    public void aStoredSourceIsPlayedWithoutThePage() throws Exception {
        serve("kept", "36");
        // gone has no folder on the server, so playing at all proves the stored onlineVidSource
        // was used without resolving a page. Playback also sets is_seen to "1".
        String a = addRecord(context, 10, "1", "gone", "Cover drive");
        ContentValues source = new ContentValues();
        source.put("onlineVidSource", base + "file/kept/36.mp4");
        new DatabaseHandler(context).update("records", source, "_id=" + a);

        VideoPlayer2.MainFragment fragment = fragment(openPlayer(a, "1").get());
        waitFor(fragment::isPlaying);
        assertEquals("1", column(context, a, "is_seen"));
    }

    @Test
    public void controlsDriveThePlayer() throws Exception {
        // A tap on the video before there is a source leaves the screen as it is.
        VideoPlayer2 unresolved = openPlayer(addRecord(context, 5, "3", "unserved", "No source"), "3").get();
        // Waits until the player logs that it has no URL, so the tap below lands while no source
        // exists. The test passes if nothing throws.
        waitFor(() -> ShadowLog.getLogsForTag("videoplayer2").stream().anyMatch(log -> "Video URL not provided".equals(log.msg)));
        unresolved.findViewById(R.id.videoPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        serve("codeA", "36");
        VideoPlayer2 player = openPlayer(addRecord(context, 10, "1", "codeA", "Cover drive"), "1").get();
        VideoPlayer2.MainFragment fragment = fragment(player);
        waitFor(fragment::isPlaying);
        VideoControllerView controller = fragment.controller;

        controller.findViewById(R.id.pause).performClick();
        assertFalse(fragment.isPlaying());
        controller.findViewById(R.id.pause).performClick();
        assertTrue(fragment.isPlaying());

        SeekBar seekBar = controller.findViewById(R.id.mediacontroller_progress);
        // The listener is called directly with fromUser true, as a drag would: 500 of 1000 over
        // 60000 ms seeks to 30000.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 500, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30000, fragment.getCurrentPosition());

        // The full-screen button turns the screen to landscape and then back to portrait.
        controller.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        controller.findViewById(R.id.fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

        // A tap on the video hides the bar when it shows and shows it when hidden.
        player.findViewById(R.id.videoPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isShowing());
        player.findViewById(R.id.videoPlay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isShowing());
    }

    @Test
    public void atTheEndShowsTheInterstitialAndNextVideoThenReplaysOrOpensIt() throws Exception {
        serve("codeA", "36");
        Config config = new Config(context);
        // The ad unit ids are read from the local settings. With both set, a banner goes into the
        // ad container and the interstitial is loaded.
        config.setLocal("admobFooter", "footer-unit");
        config.setLocal("admobFullscreen", "fullscreen-unit");
        String a = addRecord(context, 10, "1", "codeA", "Cover drive");
        String title = "Pull shot against short pitched fast bowling off the back foot";
        String next = addRecord(context, 9, "1", "codeB", title);
        addRecord(context, 8, "1", "codeC", "Hook shot");
        // Next is the highest serverId below the current 10 within category 1, so the 9 in
        // category 1 wins over 8, over 20 and over the 9 in category 2.
        addRecord(context, 20, "1", "codeD", "Sweep");
        addRecord(context, 9, "2", "codeE", "Yorker");

        VideoPlayer2 player = openPlayer(a, "1").get();
        assertTrue(((ViewGroup) player.findViewById(R.id.ad)).getChildAt(0) instanceof AdView);
        assertNotNull(((MyApplication) context).getDefaultTracker());
        VideoPlayer2.MainFragment fragment = fragment(player);
        waitFor(fragment::isPlaying);
        // The looper is moved past the 60000 ms every source reports, so playback runs to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        // Reaching the end counted one period in addPeriod.
        assertEquals(1, config.getInterval("addPeriod"));
        assertEquals(View.VISIBLE, player.findViewById(R.id.nextVideoAction).getVisibility());
        // Long titles are cut to their first 48 characters in the panel.
        assertEquals(title.substring(0, 48), ((TextView) player.findViewById(R.id.nextVidTitle)).getText().toString());
        assertNotNull(((ImageView) player.findViewById(R.id.nextVideo)).getDrawable());

        // Replay hides the next-video panel and starts again from the beginning.
        player.findViewById(R.id.replay).performClick();
        assertEquals(View.INVISIBLE, player.findViewById(R.id.nextVideoAction).getVisibility());
        assertTrue(fragment.isPlaying());
        assertTrue(fragment.getCurrentPosition() < 1000);

        // The building view opens the next record in a new player and finishes this one.
        player.findViewById(R.id.building).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayer2.class.getName(), opened.getComponent().getClassName());
        assertEquals(next, opened.getStringExtra("itemID"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void nextFallsBackToARandomUnseenVideoAndASingleVideoStillPlays() throws Exception {
        serve("codeA", "36");
        VideoPlayer2 player = openPlayer(addRecord(context, 10, "1", "codeA", "Cover drive"), "1").get();
        VideoPlayer2.MainFragment fragment = fragment(player);
        waitFor(fragment::isPlaying);

        // Cover drive is now seen, so the only unseen record is in another category with a higher
        // serverId.
        addRecord(context, 30, "2", "codeE", "Yorker");
        // With no lower serverId left in the same category, the choice falls back to an unseen
        // video from any category, and Yorker is the only candidate.
        fragment.showNextVideoDB(false);
        assertEquals("Yorker", ((TextView) player.findViewById(R.id.nextVidTitle)).getText().toString());
    }

    @Test
    public void aSourceThatFailsToLoadOffersTryAgain() throws Exception {
        serve("codeA", "36");
        // The player's data source throws for that address, so preparing fails and the try-again
        // panel appears.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(base + "file/codeA/36.mp4")),
                new IOException("unreachable"));
        VideoPlayer2 player = openPlayer(addRecord(context, 10, "1", "codeA", "Cover drive"), "1").get();
        waitFor(() -> player.findViewById(R.id.tryAgainAction).getVisibility() == View.VISIBLE);

        // Resetting clears the failure but also the media info, so both are set again before
        // retrying.
        ShadowMediaPlayer.resetStaticState();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        player.findViewById(R.id.retryButton).performClick();
        // Retry resolves and prepares again; once it plays, the panel is hidden.
        waitFor(fragment(player)::isPlaying);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.tryAgainAction).getVisibility());
    }

    @Test
    public void favouriteTogglesTheRecordTheWordAndTheBackground() {
        String a = addRecord(context, 10, "1", "codeA", "Cover drive");
        VideoPlayer2 player = openPlayer(a, "1").get();
        Button favourite = player.findViewById(R.id.favBtn);
        assertEquals(context.getString(R.string.favourite), favourite.getText().toString());

        // The first click sets favourite to "1", swaps the label and the background, and sets
        // updateFav to "1".
        favourite.performClick();
        assertEquals("1", column(context, a, "favourite"));
        assertEquals(context.getString(R.string.make_favourite), favourite.getText().toString());
        assertEquals(R.drawable.button_bg_active, shadowOf(favourite.getBackground()).getCreatedFromResId());
        assertEquals("1", new Config(context).getLocal("updateFav"));

        // The second click puts the record, the label and the background back.
        favourite.performClick();
        assertEquals("0", column(context, a, "favourite"));
        assertEquals(context.getString(R.string.favourite), favourite.getText().toString());
        assertEquals(R.drawable.button_bg, shadowOf(favourite.getBackground()).getCreatedFromResId());
    }

    @Test
    public void parseVideoUrlTakesTheLastTypedLinksSrcElseNull() throws Exception {
        // Port 0 lets the system choose a free port.
        HttpServer pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pages.createContext("/", exchange -> {
            byte[] body = (exchange.getRequestURI().getPath().equals("/typed")
                    ? "<a type=video/mp4 src=first.mp4></a><a href=x></a><a type=video/mp4 src=last.mp4></a>"
                    : "<a href=plain></a>").getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        pages.start();
        String url = "http://127.0.0.1:" + pages.getAddress().getPort();
        // Of the two links with a type, the last one wins, and the plain link in between is
        // ignored.
        assertEquals("last.mp4", new ParseVideoUrl().getVideoSourceURL(url + "/typed"));
        // The text "null", not a null reference, comes back when no typed link is found.
        assertEquals("null", new ParseVideoUrl().getVideoSourceURL(url + "/plain"));
        pages.stop(0);
        // After the server stops, the failed fetch gives the same "null" text.
        assertEquals("null", new ParseVideoUrl().getVideoSourceURL(url + "/typed"));
    }
}
