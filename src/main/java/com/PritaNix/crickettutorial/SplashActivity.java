package com.PritaNix.crickettutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. A pushed video's Play hands on itemID and category, which open the player marked
 * external so that Back leads to the list; anything else opens the list.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Intent next;
        // Both extras must be present; if only one is given, the list opens instead.
        if (intent.getStringExtra("itemID") != null && intent.getStringExtra("category") != null) {
            next = new Intent(this, VideoPlayer2.class);
            next.putExtra("itemID", intent.getStringExtra("itemID"));
            next.putExtra("category", intent.getStringExtra("category"));
            next.putExtra("external", "true");
        } else {
            next = new Intent(this, VideoMainActivity.class);
        }
        startActivity(next);
        // Finishing keeps the splash out of the back stack, so Back from the next screen never
        // returns to it.
        finish();
    }
}
