package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;

/**
 * Chooses the EGL frame buffer configuration of the render thread's context and surface.
 */
public interface EGLConfigChooser
{
    EGLConfig chooseConfig(EGLDisplay display);
}
