/*
 * Inflates the graphics settings XML over values stored out of range and checks that each seek bar
 * preference takes its minimum, maximum and suffix from the XML and clamps what it reads into that
 * range.
 */
package com.norrenex.planets3dlivewallpaper.prefs;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.norrenex.planets3dlivewallpaper.R;
import com.norrenex.planets3dlivewallpaper.common.WpConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {

    @Test
    public void takesRangeAndSuffixFromXmlAndClampsStoredValues() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // 50 lies above the sun speed maximum of 10 and 1 below the animation speed minimum of 5;
        // both are written before inflation so the preferences read them as they load.
        activity.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                .putInt("key_sstore_sun_speed_scheme", 50)
                .putInt("key_animation_speed_scheme", 1)
                .commit();
        PreferenceManager manager = new PreferenceManager(activity);
        // Must name the same file the values were written to, or the inflated preferences would
        // read defaults.
        manager.setSharedPreferencesName(WpConst.PREFERENCE_FILE);
        PreferenceScreen screen = manager.inflateFromResource(activity, R.xml.graphics_scheme_settings, null);

        SeekBarPreference sunSpeed = screen.findPreference("key_sstore_sun_speed_scheme");
        assertEquals(0, sunSpeed.getMinValue());
        assertEquals(10, sunSpeed.getMaxValue());
        // The stored 50 is clamped down to the maximum, 10.
        assertEquals(10, sunSpeed.getValue());

        SeekBarPreference animationSpeed = screen.findPreference("key_animation_speed_scheme");
        assertEquals(5, animationSpeed.getMinValue());
        assertEquals(30, animationSpeed.getMaxValue());
        // The stored 1 is raised to the minimum, 5.
        assertEquals(5, animationSpeed.getValue());

        sunSpeed.performClick();
        TextView valueText = ShadowDialog.getLatestDialog().findViewById(R.id.seekbar_value);
        SeekBar seekBar = ShadowDialog.getLatestDialog().findViewById(R.id.seekbar);
        // The label shows the clamped value, then a space and the suffix from the XML.
        assertEquals("10 x", valueText.getText().toString());
        // The dialog's bar gets the same upper bound, 10, as the preference.
        assertEquals(10, seekBar.getMax());
    }
}
