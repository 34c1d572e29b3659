/*
 * Fetches an embed page and returns the src attribute of the last anchor that has a type
 * attribute. The result is the literal string "null" when the fetch fails or no such anchor
 * exists, and an empty string when that anchor has no src.
 */
package com.PritaNix.crickettutorial;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ParseVideoUrl {

    private String videoSourceURL;
    private String TAG;


    public void ParseVideoURL(Context _context){}

    public String getVideoSourceURL(String embedURL){
        try {
            videoSourceURL = "null";

            Log.e(TAG, "Embed:" + embedURL);

            try {
                Document doc = Jsoup.connect(embedURL).get();
                Elements links = doc.select("a[type]");
                if (links.size() > 0) {
                    for (int i = 0; i < links.size(); i++) {
                        videoSourceURL = links.get(i).attr("src");
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return videoSourceURL;
    }

}
