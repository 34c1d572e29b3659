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

    /**
     * Returns the src of the last a[type] element. It returns the literal string "null" when
     * nothing matches or the fetch fails.
     */
    public String method1(String embadURL){
        try {
            String URL = embadURL;
            videoSourceURL = "null";

            Log.e(TAG, "Embed:" + URL);

            try {
                Document doc = Jsoup.connect(URL).get();
                Elements newsHeadlines = doc.select("a[type]");
                if (newsHeadlines.size() > 0) {
                    for (int i = 0; i < newsHeadlines.size(); i++) {
                        // The loop keeps overwriting, so only the last element's src survives.
                        videoSourceURL = newsHeadlines.get(i).attr("src");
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
