package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

/**
 * Creates and destroys the EGL window surface on the wallpaper's surface.
 */
public interface EGLWindowSurfaceFactory
{
    /**
     * @return the surface, or null when the native window can't take one
     */
    EGLSurface createWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow);

    void destroySurface(EGLDisplay display, EGLSurface surface);
}
