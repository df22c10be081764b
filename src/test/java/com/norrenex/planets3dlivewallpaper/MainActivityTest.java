/*
 * Drives the phone launcher activity under Robolectric and checks its six list rows with their day
 * or night icons, the intent each row or the splash image starts, the help dialog, and the
 * preferences present after start-up. The field initialisers set up a fresh activity for each
 * test, because JUnit makes a new instance per test method. The helpers below read rows from that
 * activity's list and collect the intents its clicks start.
 */
package com.norrenex.planets3dlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrenex.planets3dlivewallpaper.common.WpConst;
import com.norrenex.planets3dlivewallpaper.gllivewallpaper.MainWallpaperService;
import com.norrenex.planets3dlivewallpaper.prefs.LiveWallpaperPreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity m_Activity = Robolectric.setupActivity(MainActivity.class);
    private final ListView m_List = m_Activity.findViewById(R.id.mylist);

    /**
     * Checks the label text and icon resource of each row in list order. The icons array must hold
     * one id per label, or the loop runs past its end.
     */
    private void assertRows(int[] icons) {
        String[] labels = {"Rate the app", "Set wallpaper", "Settings", "Help", "Website", "More wallpapers"};
        assertEquals(labels.length, m_List.getAdapter().getCount());
        for (int i = 0; i < labels.length; i++) {
            android.view.View row = m_List.getAdapter().getView(i, null, m_List);
            assertEquals(labels[i], ((TextView) row.findViewById(R.id.label)).getText().toString());
            ImageView icon = row.findViewById(R.id.icon);
            // The drawable's shadow records the resource id it was loaded from, which is what
            // tells the day and night variants apart.
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }

    /**
     * Clicks a row using a real row view, then idles the main looper so work posted by the click
     * runs before the next started intent is taken. The result is null if the click started
     * nothing.
     */
    private Intent click(int position) {
        m_List.performItemClick(m_List.getAdapter().getView(position, null, m_List), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(m_Activity).getNextStartedActivity();
    }

    /**
     * The wallpaper picker must use the live-wallpaper change action, with this app's service as
     * the preselected component.
     */
    private static void assertWallpaperPicker(Intent intent) {
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(MainWallpaperService.class.getName(),
                intent.<ComponentName>getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT).getClassName());
    }

    @Test
    public void showsSixRowsWithDayIcons() {
        assertRows(new int[] {R.drawable.picto_like_l, R.drawable.picto_walp_l, R.drawable.picto_sett_l,
                R.drawable.picto_help_l, R.drawable.picto_web_l, R.drawable.picto_more_l});
    }

    /**
     * The night qualifier puts Robolectric's configuration into night mode, so the rows resolve
     * the night icon set.
     */
    @Test
    @Config(qualifiers = "night")
    public void showsNightIconsAtNight() {
        assertRows(new int[] {R.drawable.picto_like_dc, R.drawable.picto_walp_dc, R.drawable.picto_sett_dc,
                R.drawable.picto_help_dc, R.drawable.picto_web_dc, R.drawable.picto_more_dc});
    }

    @Test
    public void rowsOpenTheirPages() {
        assertEquals("market://details?id=com.norrenex.planets3dlivewallpaper", click(0).getDataString());
        assertWallpaperPicker(click(1));
        assertEquals(LiveWallpaperPreferenceActivity.class.getName(), click(2).getComponent().getClassName());
        // Row 3, Help, is left out here because it shows a dialog instead of starting an activity;
        // the help test below covers it.
        assertEquals("https://www.sample-site.example/", click(4).getDataString());
        assertEquals("market://dev?id=DEVELOPER_ID", click(5).getDataString());
    }

    @Test
    public void splashImageAsksForTheWallpaperPicker() {
        m_Activity.findViewById(R.id.imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertWallpaperPicker(shadowOf(m_Activity).getNextStartedActivity());
    }

    @Test
    public void helpWindowOpensAndItsCloseButtonDismissesIt() {
        click(3);
        // getLatestDialog returns the last dialog shown in this test, which is the one the help
        // row's click has just shown.
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        assertEquals("How do I use it?", ((TextView) help.findViewById(R.id.TextView_QMessage2)).getText().toString());
        help.findViewById(R.id.ButtonClose).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    public void writesThePhoneMarkerAndTheDefaults() {
        SharedPreferences pref = m_Activity.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
        // The fallback -1 makes the check fail if the key was never written, since the stored
        // value is 0.
        assertEquals(0, pref.getInt("key_sstore_planets_is_tv", -1));
        assertEquals(15, pref.getInt("key_animation_speed_scheme", 0));
    }
}
