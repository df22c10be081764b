/*
 * Creates the render thread's context with EGL_CONTEXT_CLIENT_VERSION set to the requested version
 * and EGL_NO_CONTEXT as the share context. It destroys the context on request and logs the EGL
 * error code, instead of throwing, when eglDestroyContext fails.
 */
package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

import com.norrenex.lib_ui_base.common.CrashLog;

/**
 * A context of the requested OpenGL ES client version that shares nothing.
 */
public class DefaultContextFactory implements EGLContextFactory
{
    @Override
    public EGLContext createContext(EGLDisplay display, EGLConfig config, int clientVersion)
    {
        int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, clientVersion, EGL14.EGL_NONE};
        // Returns EGL_NO_CONTEXT on failure, which GLThread.createSurface checks and turns into an
        // exception.
        return EGL14.eglCreateContext(display, config, EGL14.EGL_NO_CONTEXT, attributes, 0);
    }

    @Override
    public void destroyContext(EGLDisplay display, EGLContext context)
    {
        if (!EGL14.eglDestroyContext(display, context))
            CrashLog.Log("DefaultContextFactory - eglDestroyContext FAIL: " + EGL14.eglGetError());
    }
}
