/*
 * Drives MainWallpaperRenderer directly on the test thread with a GLES20 shadow that records drawn
 * shaders and the use of deleted textures. It checks drawing, planet swaps, reloading after a
 * planet is destroyed, camera gestures, the economy delay and the lock-screen still image. Each
 * test writes its settings to the shared preference file before start, because the renderer takes
 * them up during its first frames, as the economy test shows. start calls the
 * GLSurfaceView.Renderer steps in the order a GL thread would: surface created, surface changed,
 * then frames.
 */
package com.norrenex.planets3dlivewallpaper.mainrender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.TextureMemMgr;
import com.norrenex.lib_ui_base.mainrender.Navigator;
import com.norrenex.planets3dlivewallpaper.R;
import com.norrenex.planets3dlivewallpaper.common.BonusPlanetsHelper;
import com.norrenex.planets3dlivewallpaper.common.WpConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingGLES20.class)
public class MainWallpaperRendererTest {
    /**
     * Indexed by planet id from 0 to 8 in the same order as PLANET_FIELDS, so the current planet
     * index picks its vertex shader.
     */
    private static final int[] PLANET_SHADERS = {
            R.raw.mercury_planet_vertex_shader, R.raw.venus_planet_vertex_shader, R.raw.earth_planet_vertex_shader,
            R.raw.moon_planet_vertex_shader, R.raw.mars_planet_vertex_shader, R.raw.jupiter_planet_vertex_shader,
            R.raw.saturn_planet_vertex_shader, R.raw.uranus_planet_vertex_shader, R.raw.neptune_planet_vertex_shader};
    private static final String[] PLANET_FIELDS = {
            "m_Mercury", "m_Venus", "m_Earth", "m_Moon", "m_Mars", "m_Jupiter", "m_Saturn", "m_Uranus", "m_Neptune"};

    private final Context m_Context = RuntimeEnvironment.getApplication();
    private final SharedPreferences m_Pref = m_Context.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);

    /**
     * Passes null for the GL10 and EGLConfig arguments, and runs three frames so the renderer has
     * created its objects before a test inspects it.
     */
    private MainWallpaperRenderer start() {
        MainWallpaperRenderer renderer = new MainWallpaperRenderer(m_Context);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        frames(renderer, 3);
        return renderer;
    }

    private static void frames(MainWallpaperRenderer renderer, int count) {
        for (int i = 0; i < count; i++) {
            renderer.onDrawFrame(null);
        }
    }

    private String shader(int rawId) {
        return RawResourceReader.readTextFileFromRawResource(m_Context, rawId);
    }

    private static int planet(MainWallpaperRenderer renderer) {
        return ReflectionHelpers.getField(renderer, "m_iCurrentPlanet");
    }

    /**
     * Derives each switch key from PLANET_FIELDS, so m_Mercury becomes mercury once the m_ prefix
     * is dropped and the name is lowercased. The Integer varargs matter: with int varargs, asList
     * would return a list holding one array, and contains(i) would always be false.
     */
    private void enableOnly(Integer... planets) {
        SharedPreferences.Editor editor = m_Pref.edit();
        for (int i = 0; i < PLANET_FIELDS.length; i++) {
            String name = PLANET_FIELDS[i].substring(2).toLowerCase();
            editor.putBoolean("key_allow_draw_" + name + "_scheme", Arrays.asList(planets).contains(i));
        }
        editor.commit();
    }

    @Test
    public void eachFrameDrawsTheSkyTheChosenPlanetAndTheSun() {
        MainWallpaperRenderer renderer = start();
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "m_bAllObjectsCreated"));
        for (String field : PLANET_FIELDS) {
            // isError is called reflectively on each of the nine planet objects and must return
            // false for all of them.
            assertFalse(field, ReflectionHelpers.<Boolean>callInstanceMethod(ReflectionHelpers.getField(renderer, field), "isError"));
        }
        // The fader shader must be among the draws of the startup frames.
        assertTrue(ShadowRecordingGLES20.takeDrawn().contains(shader(R.raw.fader_vertex_shader)));

        for (int i = 0; i < 3; i++) {
            frames(renderer, 1);
            List<String> drawn = ShadowRecordingGLES20.takeDrawn();
            assertTrue(drawn.contains(shader(R.raw.sky_vertex_shader)));
            // The planet shader checked is the one for whichever planet is current at that frame.
            assertTrue(drawn.contains(shader(PLANET_SHADERS[planet(renderer)])));
            assertTrue(drawn.contains(shader(R.raw.sun_vertex_shader)));
        }
    }

    @Test
    public void doubleTapChangesToAnotherEnabledPlanetAndStoresIt() {
        enableOnly(4, 6, 8);
        MainWallpaperRenderer renderer = start();
        BonusPlanetsHelper helper = new BonusPlanetsHelper(m_Context);
        // Four swaps in a row within a set of three enabled planets check that every swap lands on
        // a different enabled planet.
        for (int i = 0; i < 4; i++) {
            int before = planet(renderer);
            renderer.onDoubleTap();
            // The swap fades out and in over 20 frames and changes the planet halfway.
            frames(renderer, 20);
            int after = planet(renderer);
            assertNotEquals(before, after);
            assertTrue(Arrays.asList(4, 6, 8).contains(after));
            // The renderer stores the new planet as the desktop planet; a fresh helper reads it
            // back from the preference file.
            assertEquals(after, helper.GetDesktopPlanetID());
            assertTrue(ShadowRecordingGLES20.takeDrawn().contains(shader(PLANET_SHADERS[after])));
        }
    }

    @Test
    public void memoryAndPlanetsLoadAgainAfterOnDestroy() {
        // TextureMemMgr must succeed at Init again after onDestroy, with its buffer and vertex
        // array present.
        TextureMemMgr memMgr = new TextureMemMgr(true);
        assertTrue(memMgr.Init());
        memMgr.onDestroy();
        assertTrue(memMgr.Init());
        assertNotNull(memMgr.GetBuffer1());
        assertNotNull(memMgr.GetVertexArray());

        // Not every planet, so the renderer keeps its texture buffers for the reload.
        Integer[] planets = {1, 3, 6, 7, 8};
        enableOnly(planets);
        MainWallpaperRenderer renderer = start();
        for (int id : planets) {
            // Sets the current planet through its field and draws it for one frame. Then its
            // onDestroy runs, and the next frame must draw its shader again.
            ReflectionHelpers.setField(renderer, "m_iCurrentPlanet", id);
            frames(renderer, 1);
            ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(renderer, PLANET_FIELDS[id]), "onDestroy");
            // Empties the record so only the reload frame's draws are checked.
            ShadowRecordingGLES20.takeDrawn();
            frames(renderer, 1);
            assertTrue(ShadowRecordingGLES20.takeDrawn().contains(shader(PLANET_SHADERS[id])));
            // The recording shadow's count must be 0 for each planet; the field name labels the
            // failure.
            assertEquals(PLANET_FIELDS[id], 0, ShadowRecordingGLES20.deletedTexturesBound());
        }
    }

    @Test
    public void doubleTapDoesNothingWhenSwitchedOff() {
        m_Pref.edit().putBoolean("key_allow_interactions_doubletap_scheme", false).commit();
        MainWallpaperRenderer renderer = start();
        int before = planet(renderer);
        renderer.onDoubleTap();
        // 12 frames is past frame 10, the halfway point where a swap changes the planet in the
        // 20-frame fade, so a swap would have shown by now.
        frames(renderer, 12);
        assertEquals(before, planet(renderer));
    }

    @Test
    public void scrollTurnsTheCameraAndPinchZooms() {
        // Camera view "1" is written before start, as in the service test, and the scroll and
        // pinch checks run under it.
        m_Pref.edit().putString("key_sstore_camera_view_scheme", "1").commit();
        MainWallpaperRenderer renderer = start();
        Navigator navigator = ReflectionHelpers.getField(renderer, "m_Navigator");

        float angle = navigator.GetAngle();
        // A scroll of -1 must move the camera angle by more than 0.3 within one frame.
        renderer.onScrollChanged(-1.0f, 0.0f);
        frames(renderer, 1);
        assertTrue(Math.abs(navigator.GetAngle() - angle) > 0.3f);
        renderer.onScrollEnd();

        float distance = ReflectionHelpers.getField(renderer, "m_distance");
        renderer.onScaleChanged(1.2f);
        renderer.onScaleEnd();
        // A 1.2 pinch multiplies the distance by 1.2, capped at 4.5. For example, 3.0 becomes 3.6,
        // while 4.0 would give 4.8 and stop at 4.5.
        assertEquals(Math.min(4.5f, distance * 1.2f), ReflectionHelpers.<Float>getField(renderer, "m_distance"), 1e-4f);
        frames(renderer, 1);
        // Checked again after a frame, so drawing must not pull the distance back.
        assertEquals(Math.min(4.5f, distance * 1.2f), ReflectionHelpers.<Float>getField(renderer, "m_distance"), 1e-4f);
    }

    @Test
    public void economyDelayComesFromTheSettingOnceStarted() {
        m_Pref.edit().putString("key_sstore_economy_mode_pref_scheme", "40").commit();
        MainWallpaperRenderer renderer = new MainWallpaperRenderer(m_Context);
        // 30 before any frame; the 40 from the setting appears only once the renderer has started
        // and drawn.
        assertEquals(30, renderer.GetEconomyDelay());
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        frames(renderer, 3);
        assertEquals(40, renderer.GetEconomyDelay());
    }

    @Test
    public void stillImageFromTheLockScreenSettingsIsDrawn() throws Exception {
        File image = new File(m_Context.getFilesDir(), "still.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        // try-with-resources closes the stream, so the PNG is complete on disk before the renderer
        // reads it.
        try (FileOutputStream out = new FileOutputStream(image)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The image path is stored as a file URI string.
        m_Pref.edit()
                .putBoolean("key_sstore_use_lockscreen_scheme", true)
                .putString("key_sstore_lockscreen_image_scheme", Uri.fromFile(image).toString())
                .commit();

        MainWallpaperRenderer renderer = start();
        frames(renderer, 2);

        assertTrue(ShadowRecordingGLES20.takeDrawn().contains(shader(R.raw.bg_vertex_shader)));
        // The changed flag reads false after the frames; the true fallback makes the check fail if
        // the key is missing.
        assertFalse(m_Pref.getBoolean("key_sstore_lockscreen_changed_scheme", true));
    }
}
