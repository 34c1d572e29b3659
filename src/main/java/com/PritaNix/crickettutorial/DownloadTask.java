/*
 * Downloads one video on a background thread into a file named from the record _id. Progress is
 * reported to a notification that NotificationHelper creates before the work starts and closes
 * afterwards. doInBackground returns the file name on success, or null after deleting the partial
 * file. onPostExecute runs back on the main thread and writes that name into the record's
 * downloadedVid column only when it is not null. dbId is set in doInBackground and read in
 * onPostExecute, so the second argument must always be given.
 */
package com.PritaNix.crickettutorial;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Fetches a video into external storage's crickettutorial folder, where VideoPlayer2 looks for
 * downloads, and stores the file's name in the record. Expects two args: the source URL and the
 * record _id.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {
    private String TAG = "Download Task";
    private Context context;
    private NotificationHelper notificationHelper;
    private String dbId;

    public DownloadTask(Context context) {
        this.context = context;
        notificationHelper = new NotificationHelper(context);
    }

    protected void onPreExecute() {
        notificationHelper.createNotification();
    }

    @Override
    protected String doInBackground(String... args) {
        dbId = args[1];
        // For record _id 12 the file is video_12.mp4, so a later download for the same record
        // writes over the same file.
        String fileName = "video_" + dbId + ".mp4";
        File file = new File(Environment.getExternalStorageDirectory() + "/crickettutorial/", fileName);
        try {
            URLConnection connection = new URL(args[0]).openConnection();
            // This is -1 when the server sends no length; the length > 0 check then skips every
            // progress update while the copy still runs.
            int length = connection.getContentLength();
            file.getParentFile().mkdirs();
            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            long total = 0;
            int count, percent = -1;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                total += count;
                // The notification is updated only when the whole percentage changes.
                if (length > 0 && total * 100 / length != percent) {
                    // total is a long, so total * 100 does not overflow on large files. For a
                    // length of 200000 and a total of 8192, 819200 / 200000 gives 4, so 4 is
                    // published.
                    percent = (int) (total * 100 / length);
                    publishProgress(percent);
                }
            }
            output.close();
            input.close();
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "Download failed: " + e);
            // A partial file would otherwise be left behind for the failed download.
            file.delete();
            return null;
        }
    }

    protected void onProgressUpdate(Integer... progress) {
        notificationHelper.progressUpdate(progress[0]);
    }

    protected void onPostExecute(String fileName) {
        // The notification is closed whether the download worked or not.
        notificationHelper.completed();
        if (fileName != null) {
            ContentValues map = new ContentValues();
            map.put("downloadedVid", fileName);
            // dbId is bound as the _id argument, so only that record gets the name.
            new DatabaseHandler(context).getWritableDatabase().update("records", map, "_id=?", new String[]{dbId});
        }
    }
}
