package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

import com.norrenex.lib_ui_base.common.CrashLog;

/**
 * A plain window surface on the SurfaceHolder that the engine hands over.
 */
public class DefaultWindowSurfaceFactory implements EGLWindowSurfaceFactory
{
    @Override
    public EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow)
    {
        try
        {
            return EGL14.eglCreateWindowSurface(display, config, nativeWindow, new int[] {EGL14.EGL_NONE}, 0);
        }
        catch (IllegalArgumentException e)
        {
            // The surface is already gone, or not ready yet.
            CrashLog.Log("DefaultWindowSurfaceFactory - eglCreateWindowSurface FAIL: " + e.getMessage());
            return null;
        }
    }

    @Override
    public void destroySurface(EGLDisplay display, EGLSurface surface)
    {
        EGL14.eglDestroySurface(display, surface);
    }
}
