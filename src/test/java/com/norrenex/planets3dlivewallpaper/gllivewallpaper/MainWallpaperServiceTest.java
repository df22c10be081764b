/*
 * Runs the live wallpaper service end to end under Robolectric, using a GLES20 shadow that records
 * what is drawn, while a real render thread draws frames and the test watches the renderer from
 * outside. Setup creates the service, writes the camera and economy settings and reports OpenGL ES
 * 2.0 support. It then calls the engine's create, surface created, surface changed and visible
 * steps in the order the system would. Drawing happens on the engine's GL thread, so every test
 * polls with waitFor, and teardown destroys the engine.
 */
package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.mainrender.Navigator;
import com.norrenex.planets3dlivewallpaper.R;
import com.norrenex.planets3dlivewallpaper.common.WpConst;
import com.norrenex.planets3dlivewallpaper.mainrender.MainWallpaperRenderer;
import com.norrenex.planets3dlivewallpaper.mainrender.ShadowRecordingGLES20;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import sun.misc.Unsafe;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRecordingGLES20.class)
public class MainWallpaperServiceTest {
    private MainWallpaperService m_Service;
    private WallpaperService.Engine m_Engine;
    private Thread m_Thread;
    private MainWallpaperRenderer m_Renderer;

    @Before
    public void startTheWallpaper() throws Exception {
        m_Service = Robolectric.setupService(MainWallpaperService.class);
        // Written before the engine exists, so the renderer finds them when it starts. The economy
        // value 20 is what the tests later expect back from GetEconomyDelay.
        m_Service.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE).edit()
                .putString("key_sstore_camera_view_scheme", "1")
                .putString("key_sstore_economy_mode_pref_scheme", "20")
                .commit();
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // In reqGlEsVersion, 0x20000 encodes OpenGL ES 2.0; the shadow ActivityManager reports it
        // as the device configuration.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) m_Service.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);

        m_Engine = m_Service.onCreateEngine();
        attach(m_Engine);
        SurfaceHolder holder = m_Engine.getSurfaceHolder();
        m_Engine.onCreate(holder);
        m_Engine.onSurfaceCreated(holder);
        // A 1080 by 1920 surface, the same size the renderer test passes to onSurfaceChanged.
        m_Engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        m_Engine.onVisibilityChanged(true);

        // The GL thread and its renderer are read from private fields so the tests can poll
        // renderer state that the engine does not expose.
        m_Thread = ReflectionHelpers.getField(m_Engine, "mGLThread");
        m_Renderer = ReflectionHelpers.getField(m_Thread, "mRenderer");
    }

    /**
     * The wallpaper system's part: the engine's attachment, for a wallpaper that is not a preview.
     * Its constructor would connect to the system, so it is allocated bare.
     */
    private static void attach(WallpaperService.Engine engine) throws Exception {
        Field theUnsafe = Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        // allocateInstance builds the object without running any constructor, so its fields keep
        // their zero values. The class is loaded through the engine's class loader without being
        // initialised.
        Object wrapper = ((Unsafe) theUnsafe.get(null)).allocateInstance(Class.forName(
                "android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper", false, engine.getClass().getClassLoader()));
        // setField writes the private mIWallpaperEngine field that the framework's Engine reads
        // its attachment from.
        ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
    }

    @After
    public void destroyTheWallpaper() {
        m_Engine.onDestroy();
    }

    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 20 seconds. The deadline is checked before each sleep, so a
        // condition that never holds fails the test with the waited-for name instead of hanging
        // it.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    private String shader(int rawId) {
        // takeDrawn yields shader source strings, so comparing them with a raw resource's text
        // tells which object was drawn.
        return RawResourceReader.readTextFileFromRawResource(m_Service, rawId);
    }

    private int planet() {
        return ReflectionHelpers.getField(m_Renderer, "m_iCurrentPlanet");
    }

    /**
     * Builds a finger MotionEvent from flat x, y pairs, one pointer per pair with an id equal to
     * its index, so ids stay the same across the events of one gesture. An odd trailing value is
     * ignored by the integer division, and the down time is always 0.
     */
    private void touch(long time, int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        m_Engine.onTouchEvent(MotionEvent.obtain(0, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void theRenderThreadDrawsTheScene() throws Exception {
        List<String> drawn = new ArrayList<>();
        waitFor("a frame of the scene", () -> {
            // takeDrawn empties the record, so draws are gathered across polls and a shader seen
            // in an earlier poll still counts.
            drawn.addAll(ShadowRecordingGLES20.takeDrawn());
            return drawn.contains(shader(R.raw.sky_vertex_shader)) && drawn.contains(shader(R.raw.sun_vertex_shader))
                    && drawn.contains(shader(R.raw.fader_vertex_shader)) && planet() != 1000;
        });
        // 20 is the economy setting written in setup.
        assertEquals(20, m_Renderer.GetEconomyDelay());
    }

    @Test
    public void doubleTapChangesThePlanet() throws Exception {
        // The renderer test shows GetEconomyDelay reports the setting only after the first frames,
        // so waiting for 20 means the settings are read before the taps arrive.
        waitFor("the first planet", () -> planet() != 1000 && m_Renderer.GetEconomyDelay() == 20);
        int before = planet();
        // Two taps at one spot, each 50 ms long with 100 ms between them, form a double tap.
        touch(1000, MotionEvent.ACTION_DOWN, 500, 800);
        touch(1050, MotionEvent.ACTION_UP, 500, 800);
        touch(1150, MotionEvent.ACTION_DOWN, 500, 800);
        touch(1200, MotionEvent.ACTION_UP, 500, 800);
        waitFor("another planet", () -> planet() != before);
        assertNotEquals(before, planet());
    }

    @Test
    public void dragAndPinchReachTheRenderer() throws Exception {
        waitFor("the first planet", () -> planet() != 1000 && m_Renderer.GetEconomyDelay() == 20);
        Navigator navigator = ReflectionHelpers.getField(m_Renderer, "m_Navigator");
        float angle = navigator.GetAngle();
        // A drag to the left turns the camera against its own turn.
        touch(1000, MotionEvent.ACTION_DOWN, 900, 800);
        // Four moves of 200 px each, 20 ms apart, carry the finger from x 900 to x 100.
        for (int i = 1; i <= 4; i++) {
            touch(1000 + 20 * i, MotionEvent.ACTION_MOVE, 900 - 200 * i, 800);
        }
        touch(1100, MotionEvent.ACTION_UP, 100, 800);
        // The drag counts only once the angle has dropped by more than 0.1.
        waitFor("the drag to turn the camera", () -> navigator.GetAngle() < angle - 0.1f);

        touch(2000, MotionEvent.ACTION_DOWN, 300, 800);
        // The second finger's pointer-down carries its index, 1, shifted into the action's
        // pointer-index bits, and from then on every event lists both pointers.
        touch(2010, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 800, 700, 800);
        for (int i = 1; i <= 4; i++) {
            // Each step moves both fingers 20 px toward each other, so the gap shrinks from 400 px
            // to 240 px.
            touch(2010 + 20 * i, MotionEvent.ACTION_MOVE, 300 + 20 * i, 800, 700 - 20 * i, 800);
        }
        // Only the renderer's scale-mode flag is checked here; the zoom distance itself is covered
        // by the renderer test.
        waitFor("the pinch to zoom", () -> ReflectionHelpers.<Boolean>getField(m_Renderer, "m_bOnScaleMode"));
    }

    @Test
    public void hidingPausesDrawingAndShowingResumesIt() throws Exception {
        waitFor("a frame", () -> ShadowRecordingGLES20.takeDrawn().contains(shader(R.raw.sky_vertex_shader)));
        // The first sleep lets frames already in progress finish; their draws are emptied and
        // dropped, and the second window must then record nothing.
        m_Engine.onVisibilityChanged(false);
        Thread.sleep(200);
        ShadowRecordingGLES20.takeDrawn();
        Thread.sleep(300);
        assertTrue(ShadowRecordingGLES20.takeDrawn().isEmpty());

        m_Engine.onVisibilityChanged(true);
        waitFor("a frame after resuming", () -> ShadowRecordingGLES20.takeDrawn().contains(shader(R.raw.sky_vertex_shader)));
    }

    @Test
    public void destroyShutsTheRendererDownAndEndsTheThread() throws Exception {
        waitFor("a frame", () -> ShadowRecordingGLES20.takeDrawn().contains(shader(R.raw.sky_vertex_shader)));
        m_Engine.onDestroy();
        // join waits at most 5 seconds, after which isAlive tells whether the thread really ended.
        m_Thread.join(5000);
        assertFalse(m_Thread.isAlive());
        assertTrue(ReflectionHelpers.<Boolean>getField(m_Renderer, "m_bShutdown"));
        assertTrue(ReflectionHelpers.<Boolean>getField(m_Renderer, "m_bDestroyed"));
    }
}
