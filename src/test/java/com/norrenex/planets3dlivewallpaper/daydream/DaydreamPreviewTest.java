/*
 * Runs the daydream preview activity through its lifecycle under Robolectric. It checks that the
 * content view is a GLSurfaceView drawn by the activity's own renderer in daydream mode, and that
 * destroying the activity shuts that renderer down.
 */
package com.norrenex.planets3dlivewallpaper.daydream;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import com.norrenex.planets3dlivewallpaper.mainrender.MainWallpaperRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DaydreamPreviewTest {

    @Test
    public void showsTheDaydreamSceneOnAGlSurfaceAndShutsTheRendererDown() {
        ActivityController<DaydreamPreview> controller = Robolectric.buildActivity(DaydreamPreview.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        GLSurfaceView surface = (GLSurfaceView) content.getChildAt(0);
        // The activity's m_Renderer field and the GLSurfaceView's private mRenderer field must
        // hold the same object.
        MainWallpaperRenderer renderer = ReflectionHelpers.getField(controller.get(), "m_Renderer");

        assertSame(renderer, ReflectionHelpers.getField(surface, "mRenderer"));
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "m_bDayDreamOn"));

        // pause, stop and destroy run in that order, as they would when the activity finishes; the
        // shutdown flag must be set by the time destroy returns.
        controller.pause().stop().destroy();
        assertTrue(ReflectionHelpers.<Boolean>getField(renderer, "m_bShutdown"));
    }
}
