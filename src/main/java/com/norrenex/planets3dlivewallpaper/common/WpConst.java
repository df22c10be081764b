/*
 * Constants shared by the screens, BonusPlanetsHelper and the renderer: the one preference file
 * that every part reads and writes, the planet ids, the textures, and the start-up helpers that fill that file
 * with the defaults of the phone preference screens and carry over the settings of an earlier
 * version. The helpers read the preference XMLs themselves, so they also run on the render
 * thread, which has no Looper.
 */
package com.norrenex.planets3dlivewallpaper.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.norrenex.planets3dlivewallpaper.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Holds only static members, so the two start-up helpers share nothing but the preference file. On
 * a fresh file they give the same result in either order. Run first, migratePrefs copies each old
 * value and setDefaultPrefsMobile then fills only the keys still missing. Run second, migratePrefs
 * replaces each written default with the old value.
 */
public class WpConst
{
    /**
     * Both helpers open this name with MODE_PRIVATE. Renaming it leaves stored settings in the old
     * file: setDefaultPrefsMobile would fill the new file with defaults, and migratePrefs reads
     * only the package's default preference file.
     */
    public static final String PREFERENCE_FILE = "planets3d_settings";

    /**
     * Planet ids: 0 Mercury, 1 Venus, 2 Earth, 3 Moon, 4 Mars, 5 Jupiter, 6 Saturn, 7 Uranus,
     * 8 Neptune.
     */
    public static final int[] AVAILABLE_ALL_PLANETS = {0, 1, 2, 3, 4, 5, 6, 7, 8};

    /*
     * Textures that MainWallpaperRenderer hands to the bodies: each array is the mipmap chain of one
     * image in res/drawable-nodpi (see TextureHelper), the _LOW arrays for the low-resolution mode.
     */
    public static final int[] PLANET_SKY_TEXTURE_ID_PNG = {R.drawable.tex_sky};
    /**
     * Every texture array holds a single resource id, so each mipmap chain has one level. A _LOW
     * array pairs with the full-resolution array of the same stem just above it.
     */
    public static final int[] PLANET_SKY_TEXTURE_ID_LOW_PNG = {R.drawable.tex_sky_low};
    public static final int[] PLANET_MERCURY_MAP_TEXTURE_ID = {R.drawable.tex_mercury_map};
    public static final int[] PLANET_MERCURY_MAP_TEXTURE_ID_LOW = {R.drawable.tex_mercury_map_low};
    public static final int[] PLANET_MERCURY_BUMP_TEXTURE_ID = {R.drawable.tex_mercury_bump};
    public static final int[] PLANET_MERCURY_BUMP_TEXTURE_ID_LOW = {R.drawable.tex_mercury_bump_low};
    /**
     * An _ALPHA array is a separate image beside the map, bump, cloud or ring texture of the same
     * stem.
     */
    public static final int[] PLANET_MERCURY_BUMP_ALPHA_TEXTURE_ID = {R.drawable.tex_mercury_bump_alpha};
    public static final int[] PLANET_MERCURY_BUMP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_mercury_bump_alpha_low};
    public static final int[] PLANET_VENUS_MAP_TEXTURE_ID = {R.drawable.tex_venus_map};
    public static final int[] PLANET_VENUS_MAP_TEXTURE_ID_LOW = {R.drawable.tex_venus_map_low};
    public static final int[] PLANET_VENUS_BUMP_TEXTURE_ID = {R.drawable.tex_venus_bump};
    public static final int[] PLANET_VENUS_BUMP_TEXTURE_ID_LOW = {R.drawable.tex_venus_bump_low};
    public static final int[] PLANET_VENUS_BUMP_ALPHA_TEXTURE_ID = {R.drawable.tex_venus_bump_alpha};
    public static final int[] PLANET_VENUS_BUMP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_venus_bump_alpha_low};
    public static final int[] PLANET_VENUS_CLOUD_TEXTURE_ID = {R.drawable.tex_venus_cloud};
    public static final int[] PLANET_VENUS_CLOUD_TEXTURE_ID_LOW = {R.drawable.tex_venus_cloud_low};
    public static final int[] PLANET_VENUS_CLOUD_ALPHA_TEXTURE_ID = {R.drawable.tex_venus_cloud_alpha};
    public static final int[] PLANET_VENUS_CLOUD_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_venus_cloud_alpha_low};
    public static final int[] PLANET_EARTH_MAP_TEXTURE_ID = {R.drawable.tex_earth_map};
    public static final int[] PLANET_EARTH_MAP_TEXTURE_ID_LOW = {R.drawable.tex_earth_map_low};
    public static final int[] PLANET_EARTH_MAP_ALPHA_TEXTURE_ID = {R.drawable.tex_earth_map_alpha};
    public static final int[] PLANET_EARTH_MAP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_earth_map_alpha_low};
    public static final int[] PLANET_EARTH_MAP_NIGHT_TEXTURE_ID = {R.drawable.tex_earth_map_night};
    public static final int[] PLANET_EARTH_MAP_NIGHT_TEXTURE_ID_LOW = {R.drawable.tex_earth_map_night_low};
    public static final int[] PLANET_EARTH_BUMP_TEXTURE_ID = {R.drawable.tex_earth_bump};
    public static final int[] PLANET_EARTH_BUMP_TEXTURE_ID_LOW = {R.drawable.tex_earth_bump_low};
    public static final int[] PLANET_EARTH_BUMP_ALPHA_TEXTURE_ID = {R.drawable.tex_earth_bump_alpha};
    public static final int[] PLANET_EARTH_BUMP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_earth_bump_alpha_low};
    public static final int[] PLANET_EARTH_CLOUD_TEXTURE_ID = {R.drawable.tex_earth_cloud};
    public static final int[] PLANET_EARTH_CLOUD_TEXTURE_ID_LOW = {R.drawable.tex_earth_cloud_low};
    public static final int[] PLANET_EARTH_CLOUD_ALPHA_TEXTURE_ID = {R.drawable.tex_earth_cloud_alpha};
    public static final int[] PLANET_EARTH_CLOUD_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_earth_cloud_alpha_low};
    public static final int[] PLANET_MOON_MAP_TEXTURE_ID = {R.drawable.tex_moon_map};
    public static final int[] PLANET_MOON_MAP_TEXTURE_ID_LOW = {R.drawable.tex_moon_map_low};
    public static final int[] PLANET_MOON_BUMP_TEXTURE_ID = {R.drawable.tex_moon_bump};
    public static final int[] PLANET_MOON_BUMP_TEXTURE_ID_LOW = {R.drawable.tex_moon_bump_low};
    public static final int[] PLANET_MOON_BUMP_ALPHA_TEXTURE_ID = {R.drawable.tex_moon_bump_alpha};
    public static final int[] PLANET_MOON_BUMP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_moon_bump_alpha_low};
    public static final int[] PLANET_MARS_MAP_TEXTURE_ID_PNG = {R.drawable.tex_mars_map};
    public static final int[] PLANET_MARS_MAP_TEXTURE_ID_LOW_PNG = {R.drawable.tex_mars_map_low};
    public static final int[] PLANET_MARS_BUMP_TEXTURE_ID_PNG = {R.drawable.tex_mars_bump};
    public static final int[] PLANET_MARS_BUMP_TEXTURE_ID_LOW_PNG = {R.drawable.tex_mars_bump_low};
    public static final int[] PLANET_MARS_BUMP_ALPHA_TEXTURE_ID_PNG = {R.drawable.tex_mars_bump_alpha};
    public static final int[] PLANET_MARS_BUMP_ALPHA_TEXTURE_ID_LOW_PNG = {R.drawable.tex_mars_bump_alpha_low};
    public static final int[] PLANET_JUPITER_MAP_TEXTURE_ID = {R.drawable.tex_jupiter_map};
    public static final int[] PLANET_JUPITER_MAP_TEXTURE_ID_LOW = {R.drawable.tex_jupiter_map_low};
    public static final int[] PLANET_JUPITER_MAP_ALPHA_TEXTURE_ID = {R.drawable.tex_jupiter_map_alpha};
    public static final int[] PLANET_JUPITER_MAP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_jupiter_map_alpha_low};
    public static final int[] PLANET_JUPITER_BUMP_TEXTURE_ID = {R.drawable.tex_jupiter_bump};
    public static final int[] PLANET_JUPITER_BUMP_TEXTURE_ID_LOW = {R.drawable.tex_jupiter_bump_low};
    public static final int[] PLANET_SATURN_MAP_TEXTURE_ID = {R.drawable.tex_saturn_map};
    public static final int[] PLANET_SATURN_MAP_TEXTURE_ID_LOW = {R.drawable.tex_saturn_map_low};
    public static final int[] PLANET_SATURN_MAP_ALPHA_TEXTURE_ID = {R.drawable.tex_saturn_map_alpha};
    public static final int[] PLANET_SATURN_MAP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_saturn_map_alpha_low};
    public static final int[] PLANET_SATURN_BUMP_TEXTURE_ID = {R.drawable.tex_saturn_bump};
    public static final int[] PLANET_SATURN_BUMP_TEXTURE_ID_LOW = {R.drawable.tex_saturn_bump_low};
    public static final int[] PLANET_SATURN_RING_TEXTURE_ID = {R.drawable.tex_saturn_ring};
    public static final int[] PLANET_SATURN_RING_TEXTURE_ID_LOW = {R.drawable.tex_saturn_ring_low};
    public static final int[] PLANET_SATURN_RING_ALPHA_TEXTURE_ID = {R.drawable.tex_saturn_ring_alpha};
    public static final int[] PLANET_SATURN_RING_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_saturn_ring_alpha_low};
    public static final int[] PLANET_URANUS_MAP_TEXTURE_ID = {R.drawable.tex_uranus_map};
    public static final int[] PLANET_URANUS_MAP_TEXTURE_ID_LOW = {R.drawable.tex_uranus_map_low};
    public static final int[] PLANET_URANUS_MAP_ALPHA_TEXTURE_ID = {R.drawable.tex_uranus_map_alpha};
    public static final int[] PLANET_URANUS_MAP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_uranus_map_alpha_low};
    public static final int[] PLANET_URANUS_BUMP_TEXTURE_ID = {R.drawable.tex_uranus_bump};
    public static final int[] PLANET_URANUS_BUMP_TEXTURE_ID_LOW = {R.drawable.tex_uranus_bump_low};
    public static final int[] PLANET_URANUS_RING_TEXTURE_ID = {R.drawable.tex_uranus_ring};
    public static final int[] PLANET_URANUS_RING_TEXTURE_ID_LOW = {R.drawable.tex_uranus_ring_low};
    public static final int[] PLANET_URANUS_RING_ALPHA_TEXTURE_ID = {R.drawable.tex_uranus_ring_alpha};
    public static final int[] PLANET_URANUS_RING_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_uranus_ring_alpha_low};
    public static final int[] PLANET_NEPTUNE_MAP_TEXTURE_ID = {R.drawable.tex_neptune_map};
    public static final int[] PLANET_NEPTUNE_MAP_TEXTURE_ID_LOW = {R.drawable.tex_neptune_map_low};
    public static final int[] PLANET_NEPTUNE_MAP_ALPHA_TEXTURE_ID = {R.drawable.tex_neptune_map_alpha};
    public static final int[] PLANET_NEPTUNE_MAP_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_neptune_map_alpha_low};
    public static final int[] PLANET_NEPTUNE_BUMP_TEXTURE_ID = {R.drawable.tex_neptune_bump};
    public static final int[] PLANET_NEPTUNE_BUMP_TEXTURE_ID_LOW = {R.drawable.tex_neptune_bump_low};
    public static final int[] PLANET_NEPTUNE_RING_TEXTURE_ID = {R.drawable.tex_neptune_ring};
    public static final int[] PLANET_NEPTUNE_RING_TEXTURE_ID_LOW = {R.drawable.tex_neptune_ring_low};
    public static final int[] PLANET_NEPTUNE_RING_ALPHA_TEXTURE_ID = {R.drawable.tex_neptune_ring_alpha};
    public static final int[] PLANET_NEPTUNE_RING_ALPHA_TEXTURE_ID_LOW = {R.drawable.tex_neptune_ring_alpha_low};
    /**
     * The small moon and small earth arrays and the sun arrays below have no _LOW counterpart.
     */
    public static final int[] PLANET_SMALL_MOON_TEXTURE_ID_PNG = {R.drawable.tex_small_moon};
    public static final int[] PLANET_SMALL_EARTH_TEXTURE_ID_PNG = {R.drawable.tex_small_earth};
    public static final int[] SUN_SHINE_0_TEXTURE_ID = {R.drawable.tex_sun_shine_0};
    public static final int[] SUN_SHINE_3_TEXTURE_ID = {R.drawable.tex_sun_shine_3};
    public static final int[] SUN_SHINE_8_TEXTURE_ID = {R.drawable.tex_sun_shine_8};
    public static final int[] SUN_STAR_TEXTURE_ID = {R.drawable.tex_sun_star};
    public static final int[] SUN_DISK_TEXTURE_ID = {R.drawable.tex_sun_disk};
    public static final int[] SUN_DISK_ALPHA_TEXTURE_ID = {R.drawable.tex_sun_disk_alpha};
    public static final int[] SUN_GLOW_TEXTURE_ID = {R.drawable.tex_sun_glow};
    public static final int[] SUN_GLOW_ALPHA_TEXTURE_ID = {R.drawable.tex_sun_glow_alpha};
    public static final int[] SUN_RAY_0_TEXTURE_ID = {R.drawable.tex_sun_ray_0};
    public static final int[] SUN_RAY_1_TEXTURE_ID = {R.drawable.tex_sun_ray_1};

    /**
     * Set in PREFERENCE_FILE once migratePrefs has run.
     */
    private static final String KEY_PREFS_MIGRATED = "key_sstore_prefs_migrated";

    /**
     * readDefaults looks up android:key and android:defaultValue under this namespace. An
     * attribute that resolves to another namespace is not found, so its preference gets no
     * default.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * readDefaults parses these files in this order. A key that appears in two of them takes the
     * later file's default, since HashMap.put replaces the earlier entry. A screen not listed here
     * gets no defaults written and is never compared during migration.
     */
    private static final int[] PHONE_PREFERENCE_XMLS = {
            R.xml.preferences,
            R.xml.lockscreen_scheme_settings,
            R.xml.graphics_scheme_settings,
            R.xml.night_side_scheme_settings,
            R.xml.color_correction_scheme_settings,
            R.xml.orbital_view_scheme_settings,
            R.xml.interactions_scheme_settings,
            R.xml.planet_list_scheme_settings
    };

    /**
     * Writes the default of every phone preference into PREFERENCE_FILE where the key has no
     * value yet, so what the user set stays.
     */
    public static void setDefaultPrefsMobile(Context context)
    {
        // Same file and mode as migratePrefs, so both helpers read and write one set of values.
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // readDefaults parses every XML again on each call. If a file fails to parse, only the
        // keys it had not yet yielded are missing from the map.
        for (Map.Entry<String, Object> entry : readDefaults(context).entrySet())
        {
            // The check is against the stored file, so any stored value survives, even one equal
            // to the default. On a fresh install every key found in the XMLs is written.
            if (!pref.contains(entry.getKey()))
                putValue(editor, entry.getKey(), entry.getValue());
        }
        // apply updates the in-memory preferences at once and writes to disk in the background. A
        // migratePrefs call right after this therefore already sees these defaults.
        editor.apply();
    }

    /**
     * Once, copies the settings that an earlier version kept in the app's default preference file
     * into PREFERENCE_FILE. An old value takes the place of a missing one or of the default that
     * setDefaultPrefsMobile wrote, never of a value the user has set.
     */
    public static void migratePrefs(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        // Once the flag is stored, later calls return without reading the old file, even if it has
        // gained values since.
        if (pref.getBoolean(KEY_PREFS_MIGRATED, false))
            return;

        // The package name plus "_preferences" is the name of the app's default preference file.
        // If that file does not exist, getAll is empty and the only effect is that the flag gets
        // set.
        SharedPreferences oldPref = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        Map<String, Object> defaults = readDefaults(context);
        // Snapshot taken before any edit, so the comparisons below see the values as they were
        // stored when the call began.
        Map<String, ?> current = pref.getAll();
        SharedPreferences.Editor editor = pref.edit();
        for (Map.Entry<String, ?> entry : oldPref.getAll().entrySet())
        {
            Object value = current.get(entry.getKey());
            // Example: a seek bar default of Integer 50 is stored. If the old file holds 70, the
            // current 50 equals the default and is replaced by 70; a current 60 is kept. equals
            // also compares types, so a stored Integer 5 never matches a String "5" default.
            if (value == null || value.equals(defaults.get(entry.getKey())))
                putValue(editor, entry.getKey(), entry.getValue());
        }
        // The flag goes into the same editor as the copied values, so one apply stores them
        // together. An exception thrown before this line leaves the flag unset, and the next call
        // tries again.
        editor.putBoolean(KEY_PREFS_MIGRATED, true);
        editor.apply();
    }

    /**
     * Key and default of every preference in the phone XMLs, typed as its preference stores it:
     * an int for a SeekBarPreference, a String for a ListPreference, a boolean for a switch.
     */
    private static Map<String, Object> readDefaults(Context context)
    {
        // Stays empty if every file fails; then setDefaultPrefsMobile writes nothing, and
        // migratePrefs fills only missing keys, because value.equals(null) is false.
        Map<String, Object> defaults = new HashMap<>();
        for (int xmlId : PHONE_PREFERENCE_XMLS)
        {
            // The resource parser is AutoCloseable and is closed after each file. The catch is per
            // file, so keys read before a failure stay in the map.
            try (XmlResourceParser parser = context.getResources().getXml(xmlId))
            {
                // The first next() moves past START_DOCUMENT. Elements without both a key and a
                // default, such as screens and categories, are skipped below.
                while (parser.next() != XmlResourceParser.END_DOCUMENT)
                {
                    if (parser.getEventType() != XmlResourceParser.START_TAG)
                        continue;
                    String key = parser.getAttributeValue(ANDROID_NS, "key");
                    // Integer.parseInt throws on any default that is not a plain decimal number.
                    // That ends the reading of this file in the catch below.
                    String defaultValue = parser.getAttributeValue(ANDROID_NS, "defaultValue");
                    if (key == null || defaultValue == null)
                        continue;
                    // The tag name is matched by suffix, so both "SeekBarPreference" and
                    // "androidx.preference.SeekBarPreference" count as seek bars.
                    String tag = parser.getName();
                    // "MultiSelectListPreference" also ends with "ListPreference", so its default
                    // is stored as a String. Any other tag falls through to Boolean.parseBoolean,
                    // which yields false for every text except "true" in any case.
                    if (tag.endsWith("SeekBarPreference"))
                        defaults.put(key, Integer.parseInt(defaultValue));
                    else if (tag.endsWith("ListPreference"))
                        defaults.put(key, defaultValue);
                    else
                        defaults.put(key, Boolean.parseBoolean(defaultValue));
                }
            }
            catch (Exception e)
            {
                // The failure is logged and the loop moves on to the next XML; nothing is rethrown
                // to the caller.
                Log.e("Error:", "WpConst.readDefaults() FAIL", e);
            }
        }
        return defaults;
    }

    /**
     * The cast to Set<String> is unchecked. Values read from SharedPreferences hold only strings
     * in a set.
     */
    @SuppressWarnings("unchecked")
    private static void putValue(SharedPreferences.Editor editor, String key, Object value)
    {
        // A value of any type not listed here leaves its key unwritten, without an error.
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else if (value instanceof Long)
            editor.putLong(key, (Long) value);
        else if (value instanceof Float)
            editor.putFloat(key, (Float) value);
        else if (value instanceof String)
            editor.putString(key, (String) value);
        else if (value instanceof Set)
            editor.putStringSet(key, (Set<String>) value);
    }
}
