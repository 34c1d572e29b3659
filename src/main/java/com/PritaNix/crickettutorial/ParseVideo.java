/*
 * Resolves a playable video address in the background and stores it on a local record.
 * doInBackground loads an embed page with Jsoup, collects one link per quality tag from its list
 * items and picks one according to the video_quality setting. onPostExecute, only while the player
 * fragment is still alive, writes the chosen address into the records row and, when asked to play,
 * hands it to the fragment's player and sends a view-count request. Arguments are passed by
 * position to execute.
 */
package com.PritaNix.crickettutorial;

import android.app.Fragment;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

class ParseVideo extends AsyncTask<String, Integer, String> {
    private Fragment _context;
    /**
     * Weak so a finished task does not keep a closed fragment alive; onPostExecute does nothing
     * once it is gone.
     */
    private WeakReference<VideoPlayer2.MainFragment> fragmentWeakRef;
    private DatabaseHandler dbHelper;
    private String TAG = "Download Task";
    private String dbIdForSave;
    private int currentPrograss = 0;
    /**
     * Stays empty if doInBackground fails before reading its arguments, so playback is never
     * started then.
     */
    private String playOrnot= "";

    private String videoID= null;
    private String videoSourceURL,hdvid,medVid,lowVid;

    private AQuery aq;

    private Config config;

    public ParseVideo(VideoPlayer2.MainFragment _activity) {
        fragmentWeakRef = new WeakReference<VideoPlayer2.MainFragment>(_activity);
        dbHelper= new DatabaseHandler(_activity.getActivity().getApplicationContext());
        config = new Config(_activity.getActivity());
        aq = new AQuery(_activity.getActivity());
    }

    @Override
    protected String doInBackground(String... Urls) {
        try {
            // Expected order: embed page URL, records _id to update, "1" to start playback, and
            // the video id used for the view count.
            String URL = Urls[0];
            dbIdForSave =Urls[1];
            playOrnot =Urls[2];
            videoID =Urls[3];
            Log.e(TAG, "Embed:" + URL);

            try {
                Document doc = Jsoup.connect(URL).get();
                // Each li is expected to hold an .itag element with a quality tag and a .dl link;
                // when several items share a tag, the last one wins.
                Elements listItems = doc.select("li");

                Log.e(TAG,config.getSettings("video_quality","36")+"Found li" + listItems.size());

                // With no li items, videoSourceURL is never set and stays null, and that null is
                // what gets written to the record.
                if (listItems.size() > 0) {
                    videoSourceURL = "";
                    for (int i = 0; i < listItems.size(); i++) {
                        // matches with a plain digit pattern needs the whole tag text to equal it,
                        // so 220 does not count as 22.
                        if (listItems.get(i).select(".itag").text().matches("22")) {
                            Log.e(TAG, "Source Type:" + listItems.get(i).select(".itag").text());
                            hdvid = listItems.get(i).select(".dl").attr("href");
                            Log.e(TAG, "720p Url found");
                        }
                        if (listItems.get(i).select(".itag").text().matches("18")) {
                            Log.e(TAG, "Source Type:" + listItems.get(i).select(".itag").text());
                            medVid = listItems.get(i).select(".dl").attr("href");
                            Log.e(TAG, "480p Url found");
                        }
                        if (listItems.get(i).select(".itag").text().matches("36")) {
                            Log.e(TAG, "Source Type:" + listItems.get(i).select(".itag").text());
                            lowVid = listItems.get(i).select(".dl").attr("href");
                            Log.e(TAG, "240p Url found");
                        }
                    }
                    // Preference 22 prefers hd, then medium, then low; e.g. a page offering only
                    // tags 18 and 36 yields medVid.
                    if (config.getSettings("video_quality","36").matches("22")) {
                        if (hdvid != null) {
                            videoSourceURL = hdvid;
                        } else if (medVid != null) {
                            videoSourceURL = medVid;
                        } else {
                            videoSourceURL = lowVid;
                        }
                    }
                    // For the default 36, or any other value, neither block runs and the empty
                    // string falls through to lowVid below.
                    if (config.getSettings("video_quality","36").matches("18")) {
                        if (medVid != null) {
                            videoSourceURL = medVid;
                        } else {
                            videoSourceURL = lowVid;
                        }
                    }
                    if (videoSourceURL ==null || videoSourceURL.matches("")){
                        videoSourceURL = lowVid;
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }


    protected void onPreExecute(){
        currentPrograss =0;
        Log.e(TAG,"Parse Video");
    }

    protected void onPostExecute(String result) {
        if (fragmentWeakRef.get() != null){
            ContentValues map = new ContentValues();
            map.put("onlineVidSource",videoSourceURL);
            // dbIdForSave is appended unquoted, so it must be the numeric _id.
            dbHelper.update("records", map, "_id=" + dbIdForSave);
            // Any value other than "1" only stores the address for later use.
            if(playOrnot.matches("1")) {
                Log.e(TAG, "Start Player on Fragment");
            fragmentWeakRef.get().createMediaPlayer(videoSourceURL);
            //Count Video View
                String url = "http://stats.viewcounter.example/counts/YOUR_APP_ID/" + videoID;
                Log.e(TAG, "Count View:" + url);
                aq.ajax(url, String.class, new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String json, AjaxStatus status) {
                        Log.e(TAG,"GCM -" + json );
                    }
                });
            } else {
                Log.e(TAG,"Save url for next video");
            }
        }
    }

    protected void onProgressUpdate(Integer... progress) {

        if( progress[0] > currentPrograss) {
            // Tracked progress runs 5 points ahead and is capped at 99; e.g. 40 after 0 gives 45,
            // then 43 is ignored and 46 gives 51.
            currentPrograss = ((progress[0] + 5) <=99)? progress[0] + 5 : 99;
            Log.e(TAG, "Downloading Prograss " + progress[0]);

        }

    }

}
