/*
 * Each pass of the loop picks one action under the lock: run one queued event, release the EGL
 * surface, or create the surface if needed and draw. It then performs that action outside the
 * lock, so GL work never blocks the engine's thread. The engine's calls only set flags, append to
 * the queue and call notifyAll. surfaceDestroyed and requestExitAndWait block until this thread
 * answers by clearing mHaveEglSurface or setting mExited. EGL objects are created and destroyed
 * only inside run.
 */
package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.SurfaceHolder;

import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.planets3dlivewallpaper.mainrender.MainWallpaperRenderer;

import java.util.ArrayList;
import java.util.Objects;

/**
 * The render thread of a GLEngine. It waits until it has a surface with a size and is not paused,
 * then makes the EGL display, config, context and window surface, and drives the renderer:
 * onSurfaceCreated for each new surface, onSurfaceChanged for a new size, and onDrawFrame with a
 * buffer swap, continuously or on request, waiting the renderer's economy delay between frames.
 * Touches and life-cycle calls reach the renderer as events run on this thread. The window
 * surface is released when the engine's surface goes; on exit the renderer's onDestroy runs here
 * with the context current, and then every EGL object is released.
 *
 * The fields above the EGL objects are shared with the engine's thread and guarded by this.
 */
class GLThread extends Thread
{
    private final MainWallpaperRenderer mRenderer;
    private final EGLConfigChooser mEGLConfigChooser;
    private final EGLContextFactory mEGLContextFactory;
    private final EGLWindowSurfaceFactory mEGLWindowSurfaceFactory;
    private final GLWrapper mGLWrapper;
    private final int mEGLContextClientVersion;

    /**
     * Events run first in, first out, one per pass, and ahead of any drawing.
     */
    private final ArrayList<Runnable> mEventQueue = new ArrayList<>();
    private SurfaceHolder mHolder;
    private boolean mHasSurface;
    private boolean mSurfaceIsBad;
    private boolean mHaveEglSurface;
    private boolean mPaused;
    private boolean mShouldExit;
    private boolean mExited;
    /**
     * Both flags start true, so the first ready pass reports the size and draws once even when the
     * render mode is not continuous.
     */
    private boolean mSizeChanged = true;
    private boolean mRequestRender = true;
    private int mWidth;
    private int mHeight;
    private int mRenderMode = GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY;

    /**
     * These EGL fields are read and written only on this thread, so they need no lock.
     */
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLConfig mEglConfig;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;

    GLThread(MainWallpaperRenderer renderer, EGLConfigChooser chooser, EGLContextFactory contextFactory,
             EGLWindowSurfaceFactory surfaceFactory, GLWrapper wrapper, int eglContextClientVersion)
    {
        super("GLThread");
        mRenderer = renderer;
        mEGLConfigChooser = chooser;
        mEGLContextFactory = contextFactory;
        mEGLWindowSurfaceFactory = surfaceFactory;
        mGLWrapper = wrapper;
        mEGLContextClientVersion = eglContextClientVersion;
    }

    @Override
    public void run()
    {
        CrashLog.Log("GLThread - run begin");
        try
        {
            guardedRun();
        }
        catch (InterruptedException e)
        {
            CrashLog.Log("GLThread - interrupted");
        }
        finally
        {
            // Runs after a normal exit, an interrupt or a RuntimeException from createSurface.
            // mExited is set last, so waiting callers resume only after the renderer and EGL are
            // released.
            destroyRenderer();
            releaseEgl();
            synchronized (this)
            {
                mExited = true;
                notifyAll();
            }
            CrashLog.Log("GLThread - run end");
        }
    }

    private void guardedRun() throws InterruptedException
    {
        while (true)
        {
            Runnable event = null;
            boolean releaseSurface = false;
            boolean createSurface = false;
            boolean sizeChanged = false;
            int width = 0;
            int height = 0;
            SurfaceHolder holder = null;

            synchronized (this)
            {
                while (true)
                {
                    // Queued events, such as the renderer's shutdown, still run before an exit.
                    if (!mEventQueue.isEmpty())
                    {
                        event = mEventQueue.remove(0);
                        break;
                    }
                    if (mShouldExit)
                        return;
                    // Release takes priority over drawing and happens even while paused.
                    if (!mHasSurface && mHaveEglSurface)
                    {
                        releaseSurface = true;
                        break;
                    }
                    if (readyToDraw())
                    {
                        // Example: after surfaceDestroyed and then surfaceCreated, mHaveEglSurface
                        // is false, so a new window surface is made. sizeChanged is forced to
                        // true, so the renderer gets the size of the new surface even if the width
                        // and height did not change.
                        createSurface = !mHaveEglSurface;
                        sizeChanged = mSizeChanged || createSurface;
                        mSizeChanged = false;
                        // Clearing the request means that, when not continuous, the next pass
                        // waits for requestRender, onResume or onWindowResize.
                        mRequestRender = false;
                        width = mWidth;
                        height = mHeight;
                        holder = mHolder;
                        break;
                    }
                    // wait releases the lock. Every method that changes the conditions above calls
                    // notifyAll, either directly or through queueEvent.
                    wait();
                }
            }

            if (event != null)
            {
                // The event runs without the lock, so it may call queueEvent or other synchronized
                // methods without blocking.
                event.run();
                continue;
            }

            if (releaseSurface)
            {
                destroySurface();
                synchronized (this)
                {
                    // notifyAll wakes surfaceDestroyed, which waits for this flag to clear.
                    mHaveEglSurface = false;
                    notifyAll();
                }
                continue;
            }

            if (createSurface)
            {
                // On failure, mSurfaceIsBad makes readyToDraw false until the next surfaceCreated,
                // instead of retrying on every pass.
                boolean created = createSurface(holder);
                synchronized (this)
                {
                    mHaveEglSurface = created;
                    mSurfaceIsBad = !created;
                }
                if (!created)
                    continue;
                // The context outlives window surfaces, yet the renderer is told after each new
                // surface is made. The GL10 and EGLConfig arguments are null here.
                mRenderer.onSurfaceCreated(null, null);
            }

            if (sizeChanged)
                mRenderer.onSurfaceChanged(null, width, height);

            mRenderer.onDrawFrame(null);
            // A failed swap is only logged and the loop goes on to the next frame.
            if (!EGL14.eglSwapBuffers(mEglDisplay, mEglSurface))
                CrashLog.Log("GLThread - eglSwapBuffers FAIL: " + EGL14.eglGetError());

            // The sleep holds no lock. An interrupt during it throws InterruptedException, which
            // ends the loop through run's finally block.
            long delay = mRenderer.GetEconomyDelay();
            if (delay > 0)
                sleep(delay);
        }
    }

    private boolean readyToDraw()
    {
        // Example: while paused, or with a width or height of 0, this returns false and the loop
        // waits; queued events still run.
        return mHasSurface && !mSurfaceIsBad && !mPaused && mWidth > 0 && mHeight > 0
                && (mRequestRender || mRenderMode == GLWallpaperService.GLEngine.RENDERMODE_CONTINUOUSLY);
    }

    /**
     * Makes the display, config and context on the first call, then a window surface on the
     * holder, and makes them current.
     */
    private boolean createSurface(SurfaceHolder holder)
    {
        // The display, config and context are made once per thread and reused across window
        // surfaces. Any failure here throws, which ends the thread.
        if (isNone(mEglContext, EGL14.EGL_NO_CONTEXT))
        {
            mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            if (!EGL14.eglInitialize(mEglDisplay, version, 0, version, 1))
                throw new RuntimeException("eglInitialize failed: " + EGL14.eglGetError());
            mEglConfig = mEGLConfigChooser.chooseConfig(mEglDisplay);
            mEglContext = mEGLContextFactory.createContext(mEglDisplay, mEglConfig, mEGLContextClientVersion);
            if (isNone(mEglContext, EGL14.EGL_NO_CONTEXT))
            {
                mEglContext = EGL14.EGL_NO_CONTEXT;
                throw new RuntimeException("eglCreateContext failed: " + EGL14.eglGetError());
            }
        }

        mEglSurface = mEGLWindowSurfaceFactory.createWindowSurface(mEglDisplay, mEglConfig, holder);
        if (isNone(mEglSurface, EGL14.EGL_NO_SURFACE))
        {
            mEglSurface = EGL14.EGL_NO_SURFACE;
            return false;
        }
        // If making the surface current fails, the surface is destroyed and false is returned,
        // which marks the surface as bad.
        if (!EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext))
        {
            CrashLog.Log("GLThread - eglMakeCurrent FAIL: " + EGL14.eglGetError());
            destroySurface();
            return false;
        }
        return true;
    }

    private void destroySurface()
    {
        if (!isNone(mEglSurface, EGL14.EGL_NO_SURFACE))
        {
            // Unbinding the surface first lets the destroy free it right away instead of when it
            // stops being current.
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            mEGLWindowSurfaceFactory.destroySurface(mEglDisplay, mEglSurface);
            mEglSurface = EGL14.EGL_NO_SURFACE;
        }
    }

    /**
     * The renderer deletes its GL objects, so the context is made current first, on a 1x1
     * pbuffer when the window surface is already gone.
     */
    private void destroyRenderer()
    {
        // The pbuffer is stored in mEglSurface so that releaseEgl destroys it. If no context was
        // ever made, onDestroy still runs, with no context current.
        if (!isNone(mEglContext, EGL14.EGL_NO_CONTEXT) && isNone(mEglSurface, EGL14.EGL_NO_SURFACE))
        {
            int[] attributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
            EGLSurface pbuffer = EGL14.eglCreatePbufferSurface(mEglDisplay, mEglConfig, attributes, 0);
            if (!isNone(pbuffer, EGL14.EGL_NO_SURFACE) && EGL14.eglMakeCurrent(mEglDisplay, pbuffer, pbuffer, mEglContext))
                mEglSurface = pbuffer;
        }
        mRenderer.onDestroy();
    }

    private void releaseEgl()
    {
        // Releases the surface, then the context, then the display; each step is skipped when its
        // object is already gone.
        if (!isNone(mEglSurface, EGL14.EGL_NO_SURFACE))
        {
            EGL14.eglMakeCurrent(mEglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            mEglSurface = EGL14.EGL_NO_SURFACE;
        }
        if (!isNone(mEglContext, EGL14.EGL_NO_CONTEXT))
        {
            mEGLContextFactory.destroyContext(mEglDisplay, mEglContext);
            mEglContext = EGL14.EGL_NO_CONTEXT;
        }
        if (!isNone(mEglDisplay, EGL14.EGL_NO_DISPLAY))
        {
            EGL14.eglTerminate(mEglDisplay);
            mEglDisplay = EGL14.EGL_NO_DISPLAY;
        }
    }

    /**
     * EGL reports a missing object as a new handle equal to its EGL_NO_ constant, or as null.
     */
    private static boolean isNone(Object eglObject, Object none)
    {
        // Objects.equals compares EGL handle objects by value, so a fresh handle equal to
        // EGL_NO_SURFACE counts as none.
        return eglObject == null || Objects.equals(eglObject, none);
    }

    //**************************************************************************
    // Called from the engine's thread

    public synchronized void surfaceCreated(SurfaceHolder holder)
    {
        mHolder = holder;
        mHasSurface = true;
        mSurfaceIsBad = false;
        notifyAll();
    }

    /**
     * Returns once this thread no longer uses the surface.
     */
    public synchronized void surfaceDestroyed()
    {
        // The notify wakes the loop so it releases the EGL surface. This call then waits unless
        // the thread has already exited. An interrupt restores the interrupt flag and returns
        // without waiting further.
        mHasSurface = false;
        notifyAll();
        while (mHaveEglSurface && !mExited)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    public synchronized void onWindowResize(int width, int height)
    {
        // A width or height of 0 keeps readyToDraw false.
        mWidth = width;
        mHeight = height;
        mSizeChanged = true;
        mRequestRender = true;
        notifyAll();
    }

    public synchronized void onPause()
    {
        mPaused = true;
        // The renderer's onPaused still runs after mPaused is set, because events are taken before
        // readiness is checked.
        queueEvent(mRenderer::onPaused);
    }

    public synchronized void onResume()
    {
        mPaused = false;
        // Forces one draw after resuming, even when the render mode is not continuous.
        mRequestRender = true;
        queueEvent(mRenderer::onResume);
    }

    public synchronized void setRenderMode(int renderMode)
    {
        mRenderMode = renderMode;
        notifyAll();
    }

    public synchronized int getRenderMode()
    {
        return mRenderMode;
    }

    public synchronized void requestRender()
    {
        mRequestRender = true;
        notifyAll();
    }

    public synchronized void queueEvent(Runnable r)
    {
        mEventQueue.add(r);
        notifyAll();
    }

    public void onScrollChanged(float fScrollX, float fScrollY)
    {
        // The scroll values are captured by the lambda and reach the renderer on this thread.
        queueEvent(() -> mRenderer.onScrollChanged(fScrollX, fScrollY));
    }

    public void onScrollEnd()
    {
        queueEvent(mRenderer::onScrollEnd);
    }

    public void onScaleChanged(float fScale)
    {
        queueEvent(() -> mRenderer.onScaleChanged(fScale));
    }

    public void onScaleEnd()
    {
        queueEvent(mRenderer::onScaleEnd);
    }

    public void onDoubleTap()
    {
        queueEvent(mRenderer::onDoubleTap);
    }

    public void ShutdownRenderer()
    {
        // A shutdown queued before requestExitAndWait runs before the loop exits, because events
        // are taken ahead of the exit check.
        queueEvent(mRenderer::Shutdown);
    }

    /**
     * Asks the thread to run the events queued so far and exit, and waits until it has.
     */
    public synchronized void requestExitAndWait()
    {
        // mExited is set only at the end of run, after destroyRenderer and releaseEgl, so this
        // call returns after EGL is released.
        mShouldExit = true;
        notifyAll();
        while (!mExited)
        {
            try
            {
                wait();
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
