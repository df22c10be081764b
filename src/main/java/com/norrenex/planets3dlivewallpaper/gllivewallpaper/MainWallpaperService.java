package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.content.Context;

import com.norrenex.planets3dlivewallpaper.mainrender.MainWallpaperRenderer;

/**
 * The live wallpaper service that the manifest declares: each engine draws the planet scene.
 */
public class MainWallpaperService extends OpenGLES2WallpaperService
{
    @Override
    MainWallpaperRenderer getNewRenderer(Context context)
    {
        return new MainWallpaperRenderer(context);
    }
}
