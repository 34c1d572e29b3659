/*
 * Robolectric tests of how the app is entered: from the launcher through SplashActivity to the
 * list and on to a tapped video; from a pushed video's extras to the player and back to the list;
 * and the settings summaries. Records are written straight into the database through
 * Jobs.addRecord, so each test sets up its own data.
 */
package com.PritaNix.crickettutorial;

import static com.PritaNix.crickettutorial.Jobs.addRecord;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds SplashActivity with the given intent, checks that it finished itself and returns the
     * intent it started, which shows where the launch led.
     */
    private static Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void launcherOpensTheListWhichListsNewestFirstAndOpensTheTappedVideo() {
        // serverId 10 against 9 puts Pull shot first even though it is inserted second.
        addRecord(context, 9, "1", "codeA", "Cover drive");
        String pull = addRecord(context, 10, "2", "codeB", "Pull shot");
        Intent next = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals(VideoMainActivity.class.getName(), next.getComponent().getClassName());

        VideoMainActivity list = Robolectric.buildActivity(VideoMainActivity.class, next).setup().get();
        ListView rows = list.getListView();
        // Robolectric gives the ListView no layout pass, so its rows are made here before
        // getChildAt can find them.
        shadowOf(rows).populateItems();
        assertEquals("Pull shot", ((TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Cover drive", ((TextView) rows.getChildAt(1)).getText().toString());

        shadowOf(rows).performItemClick(0);
        Intent player = shadowOf(list).getNextStartedActivity();
        assertEquals(VideoPlayer2.class.getName(), player.getComponent().getClassName());
        // itemID carries the _id that addRecord returned, not the serverId.
        assertEquals(pull, player.getStringExtra("itemID"));
        assertEquals("2", player.getStringExtra("category"));

        // The menu is built by calling onCreateOptionsMenu directly on a RoboMenu.
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        MenuItem settings = menu.getItem(0);
        assertEquals("Settings", settings.getTitle().toString());
        list.onOptionsItemSelected(settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aPushedVideoOpensThePlayerMarkedExternalAndBackLeadsToTheList() {
        String id = addRecord(context, 9, "1", "codeA", "Cover drive");
        // Both extras being present is what sends SplashActivity to the player instead of the
        // list.
        Intent next = launch(new Intent(context, SplashActivity.class).putExtra("itemID", id).putExtra("category", "1"));
        assertEquals(VideoPlayer2.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("itemID"));

        VideoPlayer2 player = Robolectric.buildActivity(VideoPlayer2.class, next).setup().get();
        assertEquals("Cover drive", ((TextView) player.findViewById(R.id.videoTitle)).getText().toString());
        // Because the intent was marked external, Back starts the list and finishes the player.
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(VideoMainActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
        assertTrue(player.isFinishing());
    }

    @Test
    public void settingsSummariesFollowChanges() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // A summary shows the chosen entry's label, while the stored value stays the code, as the
        // check of "22" below shows.
        assertEquals("Recommended", settings.videoQuality.getSummary().toString());
        settings.videoQuality.setValue("22");
        assertEquals("HD Quality 720p (if available)", settings.videoQuality.getSummary().toString());
        assertEquals("22", PreferenceManager.getDefaultSharedPreferences(context).getString("video_quality", null));
        settings.sdCard.setText("Drills");
        // The summary shows a full path that ends with the folder name typed.
        assertTrue(settings.sdCard.getSummary().toString().endsWith("/Drills"));
    }
}
