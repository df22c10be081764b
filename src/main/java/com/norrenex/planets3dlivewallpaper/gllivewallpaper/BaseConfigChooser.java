/*
 * Picks the EGL frame buffer configuration for the render thread. The constructor adds the
 * renderable type of the client version to the caller's attribute list. chooseConfig(display) then
 * lets eglChooseConfig return matches, trims the array to the count found and hands it to the
 * subclass's chooseConfig(display, configs). It throws IllegalArgumentException when EGL finds no
 * match or the subclass returns null. The two nested choosers differ in the attribute list they
 * build and in how they pick from the matches.
 */
package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;

/**
 * Asks EGL for the configurations that meet a specification, for the renderable type of the
 * client version, and lets a subclass pick one of them.
 */
public abstract class BaseConfigChooser implements EGLConfigChooser
{
    /**
     * Matches beyond 64 are dropped. EGL returns matches in its own sort order, so the subclass
     * sees the 64 it ranks highest.
     */
    private static final int MAX_CONFIGS = 64;

    protected final int[] mConfigSpec;

    public BaseConfigChooser(int[] configSpec, int clientVersion)
    {
        mConfigSpec = filterConfigSpec(configSpec, clientVersion);
    }

    @Override
    public EGLConfig chooseConfig(EGLDisplay display)
    {
        EGLConfig[] configs = new EGLConfig[MAX_CONFIGS];
        int[] numConfig = new int[1];
        if (!EGL14.eglChooseConfig(display, mConfigSpec, 0, configs, 0, MAX_CONFIGS, numConfig, 0) || numConfig[0] <= 0)
            throw new IllegalArgumentException("No EGL config matches the configSpec");

        // Copying the first numConfig[0] entries leaves no null slots, so subclasses can index and
        // iterate the array freely.
        EGLConfig[] found = new EGLConfig[numConfig[0]];
        System.arraycopy(configs, 0, found, 0, found.length);
        EGLConfig config = chooseConfig(display, found);
        if (config == null)
            throw new IllegalArgumentException("No EGL config chosen");
        return config;
    }

    abstract EGLConfig chooseConfig(EGLDisplay display, EGLConfig[] configs);

    /**
     * Appends the renderable type of OpenGL ES 2 or 3 before EGL_NONE.
     */
    private static int[] filterConfigSpec(int[] configSpec, int clientVersion)
    {
        if (clientVersion != 2 && clientVersion != 3)
            return configSpec;
        int len = configSpec.length;
        int[] spec = new int[len + 2];
        // The spec must end with EGL_NONE. Example: the 9-entry spec {R,8,G,8,B,8,D,16,NONE}
        // becomes 11 entries: the first 8 are copied, then RENDERABLE_TYPE, the ES bit and a new
        // EGL_NONE. Any other client version leaves the spec unchanged.
        System.arraycopy(configSpec, 0, spec, 0, len - 1);
        spec[len - 1] = EGL14.EGL_RENDERABLE_TYPE;
        spec[len] = clientVersion == 2 ? EGL14.EGL_OPENGL_ES2_BIT : EGLExt.EGL_OPENGL_ES3_BIT_KHR;
        spec[len + 1] = EGL14.EGL_NONE;
        return spec;
    }

    /**
     * Takes the configuration that EGL ranks first among those with 8-bit red, green and blue and,
     * if asked for, a 16-bit depth buffer.
     */
    public static class SimpleEGLConfigChooser extends BaseConfigChooser
    {
        public SimpleEGLConfigChooser(boolean withDepthBuffer, int clientVersion)
        {
            super(new int[] {
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_DEPTH_SIZE, withDepthBuffer ? 16 : 0,
                    EGL14.EGL_NONE}, clientVersion);
        }

        @Override
        EGLConfig chooseConfig(EGLDisplay display, EGLConfig[] configs)
        {
            // The base class throws before calling this when EGL finds no match, so index 0
            // exists.
            return configs[0];
        }
    }

    /**
     * Takes the first configuration with exactly the given red, green, blue and alpha sizes and at
     * least the given depth and stencil sizes.
     */
    public static class ComponentSizeChooser extends BaseConfigChooser
    {
        private final int mRedSize;
        private final int mGreenSize;
        private final int mBlueSize;
        private final int mAlphaSize;
        private final int mDepthSize;
        private final int mStencilSize;

        public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize, int clientVersion)
        {
            super(new int[] {
                    EGL14.EGL_RED_SIZE, redSize,
                    EGL14.EGL_GREEN_SIZE, greenSize,
                    EGL14.EGL_BLUE_SIZE, blueSize,
                    EGL14.EGL_ALPHA_SIZE, alphaSize,
                    EGL14.EGL_DEPTH_SIZE, depthSize,
                    EGL14.EGL_STENCIL_SIZE, stencilSize,
                    EGL14.EGL_NONE}, clientVersion);
            mRedSize = redSize;
            mGreenSize = greenSize;
            mBlueSize = blueSize;
            mAlphaSize = alphaSize;
            mDepthSize = depthSize;
            mStencilSize = stencilSize;
        }

        @Override
        EGLConfig chooseConfig(EGLDisplay display, EGLConfig[] configs)
        {
            for (EGLConfig config : configs)
            {
                // eglChooseConfig treats sizes as minimums, so it can return configs with more
                // bits than requested. This test keeps the colour and alpha sizes exact. Example:
                // an alpha size of 0 rejects an RGBA 8888 config that EGL listed.
                if (attribute(display, config, EGL14.EGL_DEPTH_SIZE) >= mDepthSize
                        && attribute(display, config, EGL14.EGL_STENCIL_SIZE) >= mStencilSize
                        && attribute(display, config, EGL14.EGL_RED_SIZE) == mRedSize
                        && attribute(display, config, EGL14.EGL_GREEN_SIZE) == mGreenSize
                        && attribute(display, config, EGL14.EGL_BLUE_SIZE) == mBlueSize
                        && attribute(display, config, EGL14.EGL_ALPHA_SIZE) == mAlphaSize)
                    return config;
            }
            // null makes the base class throw IllegalArgumentException.
            return null;
        }

        private static int attribute(EGLDisplay display, EGLConfig config, int attribute)
        {
            int[] value = new int[1];
            // A failed query reads as 0. That passes a requested minimum of 0 and fails any
            // requested size above 0.
            return EGL14.eglGetConfigAttrib(display, config, attribute, value, 0) ? value[0] : 0;
        }
    }
}
