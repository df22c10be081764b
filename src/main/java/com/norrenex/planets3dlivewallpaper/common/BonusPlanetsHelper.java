/*
 * Reads and writes per-planet preferences: whether each planet id 0 through 8 is enabled, which
 * planet the desktop scene shows, and long values stored under named keys. Two filters build lists
 * of enabled planets from WpConst.AVAILABLE_ALL_PLANETS. One packs ids into a reused buffer padded
 * with -1, and the other returns a new array of exact length. The instance owns both buffers and
 * rewrites them on each call. Writes go to WpConst.PREFERENCE_FILE through the context given at
 * construction.
 */
package com.norrenex.planets3dlivewallpaper.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.norrenex.lib_ui_base.common.FilteredRandomFloat;

public class BonusPlanetsHelper
{
    // Buffer for the enabled planets list.
    private final int[] m_iTmpPlanetsList;

    /**
     * Advanced ten times by InitRandom during construction.
     */
    private final FilteredRandomFloat m_Rand;

    /**
     * Scratch copy for GetAllAvailablePlanets2, where 1000 marks a disabled planet.
     */
    private final int[] m_iTmpList;


    private final Context m_Context;


    public BonusPlanetsHelper(Context context)
    {
        m_Context = context;
        m_iTmpPlanetsList = new int[WpConst.AVAILABLE_ALL_PLANETS.length];
        m_Rand = new FilteredRandomFloat();
        m_iTmpList = new int[WpConst.AVAILABLE_ALL_PLANETS.length];

        InitRandom();
    }

    /**
     * Advances the random generator a few steps.
     */
    private void InitRandom()
    {
        // Draws and discards the first ten values from m_Rand.
        for (int i = 0; i < 10; i++)
        {
            m_Rand.NextFloat();
        }
    }


    /**
     * @param bByCode If bByCode = true then this method depends on planet enabled or not maps.
     * @return whole list of planets or only enabled planets
     */
    public int[] GetAllAvailablePlanets(SharedPreferences pref, boolean bByCode)
    {
        // With bByCode true, only planets whose preference allows them are returned; with false,
        // the full constant list is returned.
        if (bByCode)
        {
            // Advanced planets schemes selection by user choice
            int iID = 0;

            // Reset all items to -1
            for (int i = 0; i < WpConst.AVAILABLE_ALL_PLANETS.length; i++)
            {
                // The buffer is shared between calls, so without this reset, ids left over from an
                // earlier call with more enabled planets would remain after the new ones.
                m_iTmpPlanetsList[i] = -1;
            }

            // Select only enabled planets
            for (int i = 0; i < WpConst.AVAILABLE_ALL_PLANETS.length; i++)
            {
                int idx = WpConst.AVAILABLE_ALL_PLANETS[i];
                // Enabled ids are packed from index 0: with a list {0, 1, 2} where only 1 is
                // disabled, the buffer becomes {0, 2, -1}.
                if (IsPlanetEnabled(idx, pref))
                {

                    m_iTmpPlanetsList[iID] = idx;

                    iID++;
                }
            }

            // The shared buffer itself is returned, not a copy; callers end their scan at the
            // first -1, and the next call overwrites it.
            return m_iTmpPlanetsList;

        } else
        {
            // Allow all planets
            return WpConst.AVAILABLE_ALL_PLANETS;
        }

    }


    /**
     * Copies the full list, marks disabled ids as 1000 while counting enabled ones, then packs the
     * survivors into a new array of exact size. With {0, 1, 2} and 1 disabled, the scratch list
     * becomes {0, 1000, 2}, the count is 2 and the result is {0, 2}. If none are enabled, the
     * result is an empty array. Ids equal to 1000 would be dropped.
     */
    public int[] GetAllAvailablePlanets2(SharedPreferences pref)
    {
        for (int i = 0; i < WpConst.AVAILABLE_ALL_PLANETS.length; i++)
        {
            m_iTmpList[i] = WpConst.AVAILABLE_ALL_PLANETS [i];
        }

        int iID = 0;
        for (int i = 0; i < m_iTmpList.length; i++)
        {
            if (IsPlanetEnabled(m_iTmpList[i], pref))
            {
                iID++;
            }
            else
            {
                m_iTmpList[i] = 1000;
            }
        }

        int[] iTmp = new int[iID];

        int iIdx = 0;
        for (int i = 0; i < m_iTmpList.length; i++)
        {
            if (m_iTmpList[i] != 1000)
            {
                iTmp[iIdx] = m_iTmpList[i];
                iIdx++;
            }
        }

        return iTmp;
    }


    /**
     * @param iPlanetID Planet ID To be checked for scheme enabled by user in settings
     * @return Method return state of planet enabled in settings.
     */
    public boolean IsPlanetEnabled(int iPlanetID, SharedPreferences chkPref)
    {
        // Check state of the scheme enabled by keys.
        switch (iPlanetID)
        {
            case 0:
                return chkPref.getBoolean("key_allow_draw_mercury_scheme", true);
            case 1:
                return chkPref.getBoolean("key_allow_draw_venus_scheme", true);
            case 2:
                return chkPref.getBoolean("key_allow_draw_earth_scheme", true);
            case 3:
                return chkPref.getBoolean("key_allow_draw_moon_scheme", true);
            case 4:
                return chkPref.getBoolean("key_allow_draw_mars_scheme", true);
            case 5:
                return chkPref.getBoolean("key_allow_draw_jupiter_scheme", true);
            case 6:
                return chkPref.getBoolean("key_allow_draw_saturn_scheme", true);
            case 7:
                return chkPref.getBoolean("key_allow_draw_uranus_scheme", true);
            case 8:
                return chkPref.getBoolean("key_allow_draw_neptune_scheme", true);

        }

        Log.d("+++++++++++++++", "FAIL IsPlanetEnabled: " +String.valueOf(iPlanetID));

        return false;
    }


    /**
     * @return Desktop selected planet id.
     */
    public int GetDesktopPlanetID()
    {
        // Create shared preferences
        SharedPreferences pref = m_Context.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);

        // Returns 2 when no desktop planet has been stored yet.
        return pref.getInt("CURRENT_DESKTOP_PLANET_IDX", 2);
    }

    /**
     * @return true if at least two planets are enabled
     */
    public boolean IsBonusPlanetsActivatedAndEnabled(SharedPreferences pref, boolean bByCode)
    {
        // Only the bByCode true path can return true. Because enabled ids are packed from index 0
        // and only ids 0 through 8 can be enabled, a non-negative value in slot 1 means at least
        // two planets are enabled. The length check covers a planet list of one entry.
        if (bByCode)
        {
            int[] iList = GetAllAvailablePlanets(pref, true);

            if (iList.length > 1)
            {
                // The second slot is filled only when a second planet is enabled
                if ((iList[1] >= 0))
                {
                    return true;
                }
            }
        }
        // Disable for default
        return false;
    }

    /**
     * @param iPlanetID Planet ID to be selected to a desktop scene.
     */
    public void SetDesktopPlanetID(int iPlanetID)
    {
        SharedPreferences pref = m_Context.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // apply() is asynchronous on disk, but GetDesktopPlanetID called right after sees the new
        // id through the same in-process preferences object.
        editor.putInt("CURRENT_DESKTOP_PLANET_IDX", iPlanetID);

        editor.apply();
    }


    /**
     * @param key Key of preference to be selected.
     * @param val Value to be stored under the key.
     */
    public void SetPlanetTime(String key, long val)
    {
        SharedPreferences pref = m_Context.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        // Stores a long under any key the caller gives; nothing here limits which keys are
        // written.
        editor.putLong(key, val);

        editor.apply();

    }

    public void purchaseComplete()
    {
        // The same write MainActivityTV makes in SaveAllPlanetsUnlockedState.
        SetPlanetTime("PLANET_IDX_NIBIRU", 100);
    }


}
