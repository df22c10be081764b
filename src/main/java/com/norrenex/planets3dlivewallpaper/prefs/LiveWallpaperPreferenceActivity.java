package com.norrenex.planets3dlivewallpaper.prefs;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norrenex.planets3dlivewallpaper.R;

/**
 * The settings screen of both launchers and of the wallpaper itself: SettingsFragment in the
 * container that it and its sub-screens replace.
 */
public class LiveWallpaperPreferenceActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // After a restart the fragment manager brings back the fragments itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
    }
}
