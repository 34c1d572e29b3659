/*
 * Shows every row of records as a single-line list ordered by serverId from highest to lowest. A
 * tap opens VideoPlayer2 with the tapped row's _id and category. The options menu has one item,
 * and it opens SettingsActivity.
 */
package com.PritaNix.crickettutorial;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

/**
 * Lists the stored videos by title, newest serverId first. A tap opens the player for that record.
 */
public class VideoMainActivity extends ListActivity {

    private DatabaseHandler dbHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbHelper = new DatabaseHandler(this);
        // select * brings in the _id column, which SimpleCursorAdapter needs.
        Cursor cursor = dbHelper.query("select * from records order by serverId DESC");
        setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{"title"}, new int[]{android.R.id.text1}, 0));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // The adapter's item at a position is its cursor, moved to that row, so the columns read
        // next belong to the tapped video.
        Cursor cursor = (Cursor) getListAdapter().getItem(position);
        Intent intent = new Intent(this, VideoPlayer2.class);
        intent.putExtra("itemID", cursor.getString(cursor.getColumnIndex("_id")));
        intent.putExtra("category", cursor.getString(cursor.getColumnIndex("category")));
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(R.string.settings);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item opens settings, since only one is added.
        startActivity(new Intent(this, SettingsActivity.class));
        return true;
    }
}
