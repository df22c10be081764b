/*
 * Robolectric tests that drive the preference activity through the fragment it shows. start builds
 * the activity and stores it in the field that every other helper reads, so each test calls it
 * first. screen runs pending main-looper work and returns whatever fragment currently fills the
 * settings container, and open clicks a preference and returns the screen that replaces it. The
 * tests cover navigation from the phone and TV roots and back, the seek bar dialog's OK and
 * Cancel, the rule that keeps one orbital view switch on, picking a lock screen image, and the
 * planet switches.
 */
package com.norrenex.planets3dlivewallpaper.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.norrenex.planets3dlivewallpaper.R;
import com.norrenex.planets3dlivewallpaper.common.WpConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperPreferenceActivityTest {
    private LiveWallpaperPreferenceActivity m_Activity;

    private LiveWallpaperPreferenceActivity start() {
        // setupActivity runs the activity through create, start and resume, so the root fragment
        // is already added.
        m_Activity = Robolectric.setupActivity(LiveWallpaperPreferenceActivity.class);
        return m_Activity;
    }

    private PreferenceFragmentCompat screen() {
        // Fragment replacements run as posted main-looper tasks; without idling, the lookup would
        // still return the previous screen.
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragmentCompat) m_Activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private PreferenceFragmentCompat open(String buttonKey) {
        // If the key is not on the current screen, findPreference returns null and the click
        // throws, failing the test.
        screen().findPreference(buttonKey).performClick();
        return screen();
    }

    private SharedPreferences pref() {
        return m_Activity.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    @Test
    public void eachButtonOfThePhoneRootOpensItsScreenAndBackReturns() {
        start();
        // Each row pairs a button key on the root with a key that must exist on the screen that
        // button opens.
        String[][] screens = {
                {m_Activity.getString(R.string.key_sstore_lockscreen_pref_scheme), "key_sstore_use_lockscreen_scheme"},
                {m_Activity.getString(R.string.key_sstore_graphics_pref_scheme), "key_sstore_sun_speed_scheme"},
                {m_Activity.getString(R.string.key_color_correction_list_scheme), "key_earth_color_scheme"},
                {m_Activity.getString(R.string.key_sstore_orbital_view_scheme), "key_sstore_camera_view_scheme"},
                {m_Activity.getString(R.string.key_interactions_list_scheme), "key_allow_interactions_doubletap_scheme"},
                {m_Activity.getString(R.string.key_planet_list_scheme), "key_allow_draw_mars_scheme"}};
        for (String[] screen : screens) {
            assertTrue(screen() instanceof SettingsFragment);
            assertNotNull(screen[1], open(screen[0]).findPreference(screen[1]));
            // Back pops the opened screen, and the next pass checks that the root is shown again.
            m_Activity.getOnBackPressedDispatcher().onBackPressed();
        }
        assertTrue(screen() instanceof SettingsFragment);
        // The autochange interval entry is absent from the phone root, while the TV test finds it
        // on the TV root.
        assertNull(screen().findPreference("key_autochange_interval_scheme"));

        // The night side screen sits two levels deep: graphics first, then night side from within
        // it.
        open(m_Activity.getString(R.string.key_sstore_graphics_pref_scheme));
        assertNotNull(open(m_Activity.getString(R.string.key_sstore_night_side_pref_scheme)).findPreference("key_sstore_show_night_side_only_earth_scheme"));
    }

    @Test
    public void theTvRootShowsTheTvSettings() {
        // The UI mode is set before start so the activity sees a television when it chooses its
        // root screen.
        shadowOf((UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        start();
        assertNotNull(screen().findPreference("key_autochange_interval_scheme"));
        assertNull(screen().findPreference(m_Activity.getString(R.string.key_sstore_lockscreen_pref_scheme)));
        assertNotNull(open(m_Activity.getString(R.string.key_planet_list_scheme)).findPreference("key_allow_draw_moon_scheme"));
    }

    @Test
    public void seekBarDialogSavesTheDraggedValueOnOkAndKeepsItOnCancel() {
        start();
        SeekBarPreference sunSpeed = open(m_Activity.getString(R.string.key_sstore_graphics_pref_scheme)).findPreference("key_sstore_sun_speed_scheme");

        sunSpeed.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar seekBar = dialog.findViewById(R.id.seekbar);
        // Calls the listener directly, as a user drag to 7 would, since Robolectric does not drag
        // the bar.
        sunSpeed.onProgressChanged(seekBar, 7, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the button click before the stored value is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, pref().getInt("key_sstore_sun_speed_scheme", 0));

        sunSpeed.performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        sunSpeed.onProgressChanged(dialog.findViewById(R.id.seekbar), 2, true);
        // Cancel discards the drag to 2: both the stored value and the preference's own value stay
        // at 7.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, pref().getInt("key_sstore_sun_speed_scheme", 0));
        assertEquals(7, sunSpeed.getValue());
    }

    @Test
    public void theLastOrbitalViewSwitchOnCannotBeTurnedOff() {
        start();
        PreferenceFragmentCompat orbital = open(m_Activity.getString(R.string.key_sstore_orbital_view_scheme));
        SwitchPreference left = orbital.findPreference("key_sstore_orbital_view_left_scheme");
        SwitchPreference right = orbital.findPreference("key_sstore_orbital_view_right_scheme");
        SwitchPreference bottom = orbital.findPreference("key_sstore_orbital_view_bottom_scheme");

        // Left and right start on and turn off with one click each, leaving bottom as the only one
        // on; its click is refused, so it stays checked and stays stored as true.
        left.performClick();
        right.performClick();
        assertFalse(left.isChecked());
        assertFalse(right.isChecked());
        bottom.performClick();
        assertTrue(bottom.isChecked());
        assertTrue(pref().getBoolean("key_sstore_orbital_view_bottom_scheme", false));
    }

    @Test
    public void lockScreenImageIsPickedCopiedAndStored() throws Exception {
        start();
        PreferenceFragmentCompat lockScreen = open(m_Activity.getString(R.string.key_sstore_lockscreen_pref_scheme));
        SwitchPreference useImage = lockScreen.findPreference("key_sstore_use_lockscreen_scheme");

        useImage.performClick();
        // Turning the switch on starts a chooser for a result, and the chooser carries the actual
        // pick intent in EXTRA_INTENT.
        Intent chooser = shadowOf(m_Activity).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Unchecked here so the final isChecked check shows that handling the result turned it on.
        useImage.setChecked(false);
        File picked = new File(m_Activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            // Four bytes, so the copy's length can be checked as exactly 4.
            out.write(new byte[] {1, 2, 3, 4});
        }
        // Delivers the picker's result to the activity as if the user had chosen this file.
        shadowOf(m_Activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Uri stored = Uri.parse(pref().getString("key_sstore_lockscreen_image_scheme", "0"));
        // The image is copied into the files directory under a fixed name, not referenced at its
        // cache path.
        assertEquals(new File(m_Activity.getFilesDir(), "Planets3dWlpImage.png").getPath(), stored.getPath());
        assertEquals(4, new File(stored.getPath()).length());
        assertTrue(pref().getBoolean("key_sstore_lockscreen_changed_scheme", false));
        assertTrue(useImage.isChecked());

        // A stored "0", as read back from the file, means no image: the picker opens again.
        pref().edit().putString("key_sstore_lockscreen_image_scheme", new String("0")).commit();
        // Unchecked again so the next click is a turn-on, which runs the check of the stored
        // image.
        useImage.setChecked(false);
        useImage.performClick();
        // A second chooser start shows that "0" was treated as no image.
        assertNotNull(shadowOf(m_Activity).getNextStartedActivityForResult());
    }

    @Test
    public void planetSwitchesAreEnabledWithCleanTitles() {
        start();
        PreferenceFragmentCompat planets = open(m_Activity.getString(R.string.key_planet_list_scheme));
        // Each key is built from the lowercased name, e.g. "Moon" gives
        // key_allow_draw_moon_scheme, and each title must equal the name exactly.
        String[] names = {"Mercury", "Venus", "Earth", "Moon", "Mars", "Jupiter", "Saturn", "Uranus", "Neptune"};
        for (String name : names) {
            Preference planet = planets.findPreference("key_allow_draw_" + name.toLowerCase() + "_scheme");
            assertTrue(planet.isEnabled());
            assertEquals(name, planet.getTitle().toString());
        }
    }
}
