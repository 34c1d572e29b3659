/*
 * Shows the general preferences and keeps two summaries in step with stored values. The activity
 * listens to the default shared preferences from onCreate until onDestroy, and every change reruns
 * updateUI, which rebuilds the folder path summary and maps the video_quality code to a label.
 */
package com.PritaNix.crickettutorial;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

public class SettingsActivity extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String TAG;
    ListPreference videoQuality;
    EditTextPreference sdCard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_general);

        videoQuality = (ListPreference)findPreference("video_quality");
        sdCard =(EditTextPreference)findPreference("video_folder");

        // Set up a listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // Set summaries to the current values
        updateUI();
    }

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, so the destroyed activity stops receiving changes.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Log.e(TAG,"Shared Pref Changed : ("+key+" - "+sharedPreferences.getString(key, "NULLKA"));
        updateUI();
    }

    private void updateUI(){
        // The folder defaults to the app name, giving the external storage path, a slash and
        // app_name when video_folder is unset.
        sdCard.setSummary(Environment.getExternalStorageDirectory()+
                "/"+PreferenceManager.getDefaultSharedPreferences(this).getString("video_folder",getString(R.string.app_name)));
            String summery;
            // The stored value must be a decimal string; 22 and 18 get their own labels, while 36
            // and any other number read Recommended.
            int videoQualitySpinnerValue = Integer.valueOf(PreferenceManager.getDefaultSharedPreferences(this).getString("video_quality", "36"));
            switch (videoQualitySpinnerValue){
                case 22:
                    summery = "HD Quality 720p (if available)";
                    break;
                case 18:
                    summery = "Medium Quality 360p";
                    break;
                case 36:
                    summery = "Recommended";
                    break;
                default:
                    summery = "Recommended";
            }

        videoQuality.setSummary(summery);
    }
}
