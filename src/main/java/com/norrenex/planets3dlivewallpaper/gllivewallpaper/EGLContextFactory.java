package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

/**
 * Creates and destroys the render thread's EGL context.
 */
public interface EGLContextFactory
{
    EGLContext createContext(EGLDisplay display, EGLConfig config, int clientVersion);

    void destroyContext(EGLDisplay display, EGLContext context);
}
