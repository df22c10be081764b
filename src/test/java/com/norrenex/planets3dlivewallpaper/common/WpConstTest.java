/*
 * Checks the two start-up steps of WpConst on the shared preference file. One fills in defaults;
 * the other carries values over from the app's older preference file. The migration test runs the
 * defaults first and then sets a user value. It shows that migration copies old values over
 * defaults but leaves the user's own value in place, and copies only on its first run.
 */
package com.norrenex.planets3dlivewallpaper.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WpConstTest {
    private final Context m_Context = RuntimeEnvironment.getApplication();
    private final SharedPreferences m_Pref = m_Context.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);

    @Test
    public void defaultsFillOnlyMissingKeys() {
        // A value present before the defaults run; the defaults must leave it as it is.
        m_Pref.edit().putInt("key_animation_speed_scheme", 22).commit();

        // The reads below use the getter type each key was written with, because SharedPreferences
        // throws ClassCastException when the types differ.
        WpConst.setDefaultPrefsMobile(m_Context);

        assertEquals(22, m_Pref.getInt("key_animation_speed_scheme", 0));
        assertEquals(3, m_Pref.getInt("key_sstore_sun_speed_scheme", 0));
        assertEquals("0", m_Pref.getString("key_sstore_camera_view_scheme", null));
        assertFalse(m_Pref.getBoolean("key_sstore_orbital_view_top_scheme", true));
        assertEquals(true, m_Pref.getBoolean("key_allow_draw_neptune_scheme", false));
    }

    @Test
    public void migrationCarriesOldValuesOnceAndKeepsTheUsersOwn() {
        // The older file is named after the package plus _preferences, which is the name of
        // Android's default preference file.
        SharedPreferences oldPref = m_Context.getSharedPreferences(m_Context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        oldPref.edit()
                .putString("key_earth_color_scheme", "5")
                .putBoolean("key_allow_draw_mars_scheme", false)
                .putInt("key_sky_brightness_scheme", 17)
                .commit();
        WpConst.setDefaultPrefsMobile(m_Context);
        // Written after the defaults to act as the user's own choice: migration must keep 4 and
        // not copy the old 17.
        m_Pref.edit().putInt("key_sky_brightness_scheme", 4).commit();

        WpConst.migratePrefs(m_Context);

        assertEquals("5", m_Pref.getString("key_earth_color_scheme", null));
        assertFalse(m_Pref.getBoolean("key_allow_draw_mars_scheme", true));
        assertEquals(4, m_Pref.getInt("key_sky_brightness_scheme", 0));

        // A second migration ignores later changes to the older file, so the old "1" never
        // replaces the "5" copied the first time.
        oldPref.edit().putString("key_earth_color_scheme", "1").commit();
        WpConst.migratePrefs(m_Context);
        assertEquals("5", m_Pref.getString("key_earth_color_scheme", null));
    }
}
