/*
 * Runs the TV launcher activity under Robolectric and checks three things: its three list rows,
 * the screen each row starts, and the TV marker it writes to the shared preference file.
 */
package com.norrenex.planets3dlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenex.planets3dlivewallpaper.common.WpConst;
import com.norrenex.planets3dlivewallpaper.daydream.DaydreamPreview;
import com.norrenex.planets3dlivewallpaper.prefs.LiveWallpaperPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTVTest {

    @Test
    public void showsThreeRowsThatOpenPreviewAndSettingsAndMarksTv() {
        // setupActivity drives the activity through create, start and resume, so the list is
        // already filled when the test reads it.
        MainActivityTV activity = Robolectric.setupActivity(MainActivityTV.class);
        ListView list = activity.findViewById(R.id.mylist);

        String[] labels = {"Preview", "Set screensaver", "Settings"};
        assertEquals(labels.length, list.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            // Each row view is built straight from the adapter with no recycled view, and its
            // label is found through the shared label id.
            TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.label);
            assertEquals(labels[i], label.getText().toString());
        }

        // performItemClick fires the list's click listener for that position. The started intent
        // is then taken off Robolectric's queue, so each check sees only its own click's intent.
        list.performItemClick(null, 0, 0);
        assertEquals(DaydreamPreview.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // No TV daydream settings here, so the system settings open.
        list.performItemClick(null, 1, 1);
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        list.performItemClick(null, 2, 2);
        assertEquals(LiveWallpaperPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Opening the TV launcher stores 100 under this key, where the phone launcher's test
        // expects 0.
        assertEquals(100, activity.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE).getInt("key_sstore_planets_is_tv", 0));
    }
}
