package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.view.SurfaceHolder;

import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.planets3dlivewallpaper.mainrender.MainWallpaperRenderer;

/**
 * A GLWallpaperService that sets up an OpenGL ES 2.0 context. Subclasses
 * implement getNewRenderer() to supply the renderer.
 */

public abstract class OpenGLES2WallpaperService extends GLWallpaperService
{
        /**
         * This method must be implemented in subclasses to create a new
         * renderer for the wallpaper engine.
         */
        abstract MainWallpaperRenderer getNewRenderer(Context context);

        @Override
        public Engine onCreateEngine()
        {
            CrashLog.Log("OpenGLES2WallpaperService - onCreateEngine");
            // The engine is not stored in mGLEngine, so GLWallpaperService.onDestroy does not
            // reach it.
            return new OpenGLES2Engine();
        }

        class OpenGLES2Engine extends GLEngine
        {
            @Override
            public void onCreate(SurfaceHolder surfaceHolder)
            {
                CrashLog.Log("----> OpenGLES2Engine - onCreate begin");

                super.onCreate(surfaceHolder);

                ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                ConfigurationInfo info = am.getDeviceConfigurationInfo();
                // reqGlEsVersion holds the major version in the high 16 bits and the minor in the
                // low 16 bits, so 0x20000 means ES 2.0.
                final boolean supportsEs2 = (info.reqGlEsVersion >= 0x20000);

                if (supportsEs2)
                {
                    CrashLog.Log("----> OpenGLES2Engine - onCreate supportsEs2");

                    // Request an OpenGL ES 2.0 compatible context.
                    setEGLContextClientVersion(2);

                    final MainWallpaperRenderer renderer = getNewRenderer(OpenGLES2WallpaperService.this.getApplicationContext());
                    // The preview flag is set before setRenderer starts the render thread.
                    renderer.EnablePreviewMode(isPreview());

                    // This must follow setEGLContextClientVersion. After this call, the EGL
                    // setters throw IllegalStateException.
                    setRenderer(renderer);

                    CrashLog.Log("----> OpenGLES2Engine - onCreate end");
                }
                else
                {
                    // This is where you could create an OpenGL ES 1.x compatible
                    // renderer if you wanted to support both ES 1 and ES 2.
                    CrashLog.Log("----> OpenGLES2Engine - onCreate supportsEs2 FAIL");
                }
            }
        }
    }
