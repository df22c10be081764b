/*
 * Shows the wallpaper scene inside a plain Activity. onCreate builds the renderer in daydream mode
 * and a GLSurfaceView that runs the render thread, and the life-cycle methods forward to both.
 * Renderer calls go through queueEvent so they run on the GL thread: the resume event is posted
 * after the view resumes, and the pause event before it pauses.
 */
package com.norrenex.planets3dlivewallpaper.daydream;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.WindowManager;

import com.norrenex.planets3dlivewallpaper.mainrender.MainWallpaperRenderer;

/**
 * The TV menu's preview: the wallpaper scene full screen, drawn by the renderer in daydream mode
 * on an OpenGL ES 2.0 surface.
 */
public class DaydreamPreview extends Activity {
    private GLSurfaceView m_GLSurfaceView;
    private MainWallpaperRenderer m_Renderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The renderer gets the application context, not this Activity.
        m_Renderer = new MainWallpaperRenderer(getApplicationContext());
        m_Renderer.EnableDayDream();

        m_GLSurfaceView = new GLSurfaceView(this);
        m_GLSurfaceView.setEGLContextClientVersion(2);
        m_GLSurfaceView.setRenderer(m_Renderer);
        setContentView(m_GLSurfaceView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_GLSurfaceView.onResume();
        m_GLSurfaceView.queueEvent(m_Renderer::onResume);
    }

    @Override
    protected void onPause() {
        m_GLSurfaceView.queueEvent(m_Renderer::onPaused);
        m_GLSurfaceView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Shutdown is called directly on the main thread, not queued to the GL thread.
        m_Renderer.Shutdown();
        super.onDestroy();
    }
}
