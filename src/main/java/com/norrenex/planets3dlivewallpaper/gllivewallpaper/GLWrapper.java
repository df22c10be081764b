package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

/**
 * A wrapper of the render thread's GL calls, such as a debugging or logging layer. GLEngine
 * takes one through setGLWrapper and hands it to its GLThread; the default is none.
 */
public interface GLWrapper
{
}
