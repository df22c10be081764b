/*
 * Checks BonusPlanetsHelper against the per-planet draw switches in the shared preference file,
 * and against its stored desktop planet. The test writes switches straight into the same
 * preference file the helper is given. The helper's answers therefore follow whatever that file
 * holds at the time of each call.
 */
package com.norrenex.planets3dlivewallpaper.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BonusPlanetsHelperTest {
    private final Context m_Context = RuntimeEnvironment.getApplication();
    private final SharedPreferences m_Pref = m_Context.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
    private final BonusPlanetsHelper m_Helper = new BonusPlanetsHelper(m_Context);

    /**
     * Turns all nine switches off, then turns on the given indices, which follow the names order
     * from 0 for mercury to 8 for neptune. commit writes synchronously, so the helper's next read
     * sees the change.
     */
    private void enableOnly(int... planets) {
        String[] names = {"mercury", "venus", "earth", "moon", "mars", "jupiter", "saturn", "uranus", "neptune"};
        SharedPreferences.Editor editor = m_Pref.edit();
        for (String name : names)
            editor.putBoolean("key_allow_draw_" + name + "_scheme", false);
        for (int planet : planets)
            editor.putBoolean("key_allow_draw_" + names[planet] + "_scheme", true);
        editor.commit();
    }

    @Test
    public void listsFollowTheSwitches() {
        // With no switch written yet, every planet counts as enabled and the padded list equals
        // the full constant.
        assertArrayEquals(WpConst.AVAILABLE_ALL_PLANETS, m_Helper.GetAllAvailablePlanets(m_Pref, true));

        enableOnly(1, 4, 8);
        // The padded form always keeps nine slots: enabled ids come first in index order and the
        // rest are -1. For switches 1, 4 and 8 that gives {1, 4, 8} followed by six -1 values,
        // while GetAllAvailablePlanets2 returns just {1, 4, 8}.
        assertArrayEquals(new int[] {1, 4, 8, -1, -1, -1, -1, -1, -1}, m_Helper.GetAllAvailablePlanets(m_Pref, true));
        assertArrayEquals(new int[] {1, 4, 8}, m_Helper.GetAllAvailablePlanets2(m_Pref));
        // With false as the second argument the switches are ignored and the full list comes back.
        assertArrayEquals(WpConst.AVAILABLE_ALL_PLANETS, m_Helper.GetAllAvailablePlanets(m_Pref, false));
        assertTrue(m_Helper.IsBonusPlanetsActivatedAndEnabled(m_Pref, true));
        assertFalse(m_Helper.IsBonusPlanetsActivatedAndEnabled(m_Pref, false));

        enableOnly(6);
        assertArrayEquals(new int[] {6, -1, -1, -1, -1, -1, -1, -1, -1}, m_Helper.GetAllAvailablePlanets(m_Pref, true));
        // A single enabled planet gives false here, where three enabled planets gave true.
        assertFalse(m_Helper.IsBonusPlanetsActivatedAndEnabled(m_Pref, true));

        enableOnly();
        assertArrayEquals(new int[0], m_Helper.GetAllAvailablePlanets2(m_Pref));
        // With every switch off, index 9, one past the nine names, also reads as not enabled.
        assertFalse(m_Helper.IsPlanetEnabled(9, m_Pref));
    }

    @Test
    public void desktopPlanetIsStoredInThePreferenceFile() {
        // 2 is what is read before any desktop planet is set. Setting a planet writes the
        // CURRENT_DESKTOP_PLANET_IDX key in the same preference file.
        assertEquals(2, m_Helper.GetDesktopPlanetID());
        m_Helper.SetDesktopPlanetID(7);
        assertEquals(7, m_Helper.GetDesktopPlanetID());
        assertEquals(7, m_Pref.getInt("CURRENT_DESKTOP_PLANET_IDX", 0));
    }
}
