package com.norrenex.planets3dlivewallpaper.gllivewallpaper;

import android.app.WallpaperColors;
import android.graphics.Color;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;

import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.planets3dlivewallpaper.mainrender.MainWallpaperRenderer;

/**
 * Live wallpaper service whose engine renders through a GLThread and
 * forwards scroll, scale and double tap gestures to it.
 */

public class GLWallpaperService extends WallpaperService
{
    private static final String TAG = "GLWallpaperService";

    //**************************************************************************
    public class GLEngine extends Engine
    {

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // A zero span change still yields a scale factor of 1, which would send 1.015 and
                // zoom slightly. Skipping it keeps a still pinch from drifting.
                if (detector.getCurrentSpan() - detector.getPreviousSpan() != 0)
                {
                    float scaleFactor = detector.getScaleFactor();
                    if (detector.getScaleFactor() > 1)
                    {
                        // Spreading the fingers sends a value just below 1. For example, a factor
                        // of 1.1 gives 1 - 0.0165 = 0.9835. The step stays small whatever the
                        // gesture speed.
                        mGLThread.onScaleChanged(1.0f - scaleFactor * 0.015f);
                    }
                    else
                    {
                        // Pinching in sends a value just above 1. For example, a factor of 0.9
                        // gives 0.015 / 0.9 + 1 ≈ 1.0167.
                        mGLThread.onScaleChanged(0.015f / scaleFactor + 1.0f);
                    }
                }
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector)
            {
                mGLThread.onScaleEnd();
            }
        }

        private class ScrollListener extends GestureDetector.SimpleOnGestureListener
        {

            @Override
            public boolean onDoubleTap(final MotionEvent e)
            {
                mGLThread.onDoubleTap();
                return true;
            }

            @Override
            public boolean onDown(MotionEvent e)
            {
                // Every new touch ends any scale left open on the render thread.
                mGLThread.onScaleEnd();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
            {
                // Flings are consumed with no effect, so movement comes only from onScroll.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                // Pixel distances become small camera steps. For example, a 200 px drag gives 0.1.
                mGLThread.onScrollChanged(distanceX * 0.0005f, distanceY * 0.0005f);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e)
            {
                return true;
            }
        }

        public final static int RENDERMODE_WHEN_DIRTY = 0;
        public final static int RENDERMODE_CONTINUOUSLY = 1;

        /**
         * Set the glWrapper that is handed to the render thread when the
         * renderer is set. The default value is null.
         *
         * @param glWrapper the new GLWrapper
         */
        public void setGLWrapper(GLWrapper glWrapper)
        {
            mGLWrapper = glWrapper;
        }

        /**
         * Set the debug flags to a new value. The default value is zero.
         *
         * @param debugFlags the new debug flags
         */
        @SuppressWarnings("unused")
        public void setDebugFlags(int debugFlags)
        {
            mDebugFlags = debugFlags;
        }

        /**
         * Get the current value of the debug flags.
         *
         * @return the current value of the debug flags.
         */
        @SuppressWarnings("unused")
        public int getDebugFlags()
        {
            return mDebugFlags;
        }

        /**
         * Set the renderer associated with this engine. Also starts the thread
         * that will call the renderer, which in turn causes the rendering to
         * start.
         * <p>
         * This method may be called only once per engine.
         * <p>
         * The following methods can only be called <em>before</em>
         * setRenderer is called:
         * <ul>
         * <li>{@link #setEGLConfigChooser(boolean)}
         * <li>{@link #setEGLConfigChooser(EGLConfigChooser)}
         * <li>{@link #setEGLConfigChooser(int, int, int, int, int, int)}
         * <li>{@link #setEGLContextFactory(EGLContextFactory)}
         * <li>{@link #setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory)}
         * </ul>
         * <p>
         * The following methods can only be called <em>after</em>
         * setRenderer is called:
         * <ul>
         * <li>{@link #getRenderMode()}
         * <li>{@link #onPause()}
         * <li>{@link #onResume()}
         * <li>{@link #queueEvent(Runnable)}
         * <li>{@link #requestRender()}
         * <li>{@link #setRenderMode(int)}
         * </ul>

         * @param renderer the renderer to use to perform OpenGL drawing.
         */
        public void setRenderer(MainWallpaperRenderer renderer)
        {
            CrashLog.Log("---- GLEngine: setRenderer begin");

            // This throws if a render thread exists, so setRenderer works once per engine.
            checkRenderThreadState();

            // The default chooser wants a depth buffer and reads the client version now.
            // setEGLContextClientVersion must therefore come before setRenderer.
            if (mEGLConfigChooser == null)
            {
                mEGLConfigChooser = new BaseConfigChooser.SimpleEGLConfigChooser(true, mEGLContextClientVersion);
            }

            if (mEGLContextFactory == null)
            {
                mEGLContextFactory = new DefaultContextFactory();
            }
            if (mEGLWindowSurfaceFactory == null)
            {
                mEGLWindowSurfaceFactory = new DefaultWindowSurfaceFactory();
            }

            mGLThread = new GLThread(renderer,
                                     mEGLConfigChooser,
                                     mEGLContextFactory,
                                     mEGLWindowSurfaceFactory,
                                     mGLWrapper,
                                     mEGLContextClientVersion);

            // From here mGLThread is non-null, and every setter guarded by checkRenderThreadState
            // throws.
            mGLThread.start();

            CrashLog.Log("---- GLEngine: setRenderer end");
        }

        /**
         * Install a custom EGLContextFactory.
         * <p>
         * If this method is called, it must be called before {@link #setRenderer(MainWallpaperRenderer)} is
         * called. Otherwise a DefaultContextFactory is used.
         */
        @SuppressWarnings("SameParameterValue")
        public void setEGLContextFactory(EGLContextFactory factory)
        {
            checkRenderThreadState();
            mEGLContextFactory = factory;
        }

        /**
         * Install a custom EGLWindowSurfaceFactory.
         * <p>
         * If this method is called, it must be called before {@link #setRenderer(MainWallpaperRenderer)}
         * is called. Otherwise a DefaultWindowSurfaceFactory is used.
         */
        @SuppressWarnings("SameParameterValue")
        public void setEGLWindowSurfaceFactory(EGLWindowSurfaceFactory factory)
        {
            checkRenderThreadState();
            mEGLWindowSurfaceFactory = factory;
        }

        /**
         * Install a custom EGLConfigChooser.
         * <p>
         * If this method is called, it must be called before {@link #setRenderer(MainWallpaperRenderer)}
         * is called.
         * <p>
         * If no setEGLConfigChooser method is called, then by default a
         * SimpleEGLConfigChooser with a depth buffer is used.
         *
         * @param configChooser
         */
        @SuppressWarnings("unused")
        public void setEGLConfigChooser(EGLConfigChooser configChooser)
        {
            CrashLog.Log("---- GLEngine: setEGLConfigChooser begin");

            checkRenderThreadState();
            mEGLConfigChooser = configChooser;

            CrashLog.Log("---- GLEngine: setEGLConfigChooser end");
        }

        /**
         * Install a SimpleEGLConfigChooser, with or without a depth buffer.
         * <p>
         * If this method is called, it must be called before {@link #setRenderer(MainWallpaperRenderer)} is
         * called.
         *
         * @param needDepth
         */
        public void setEGLConfigChooser(boolean needDepth)
        {
            // The client version is captured when the chooser is built. setEGLContextClientVersion
            // has to be called before this.
            setEGLConfigChooser(new BaseConfigChooser.SimpleEGLConfigChooser(needDepth, mEGLContextClientVersion));
        }

        /**
         * Install a config chooser which will choose a config
         * based on the specified component sizes.
         * <p>
         * If this method is called, it must be called before {@link #setRenderer(MainWallpaperRenderer)} is
         * called.
         *
         */
        public void setEGLConfigChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize)
        {
            // The client version is captured when the chooser is built. setEGLContextClientVersion
            // has to be called before this.
            setEGLConfigChooser(new BaseConfigChooser.ComponentSizeChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize, mEGLContextClientVersion));
        }

        /**
         * Set the EGLContext client version used by the config chooser and
         * the render thread.
         * <p>
         * If this method is called, it must be called before {@link #setRenderer(MainWallpaperRenderer)}
         * is called.
         */
        public void setEGLContextClientVersion(int version)
        {
            checkRenderThreadState();
            mEGLContextClientVersion = version;
        }

        /**
         * Set the rendering mode, one of RENDERMODE_CONTINUOUSLY or
         * RENDERMODE_WHEN_DIRTY.
         * <p>
         * This method can only be called after setRenderer(MainWallpaperRenderer)
         *
         * @param renderMode one of the RENDERMODE_X constants
         */
        public void setRenderMode(int renderMode)
        {
            // Before setRenderer, mGLThread is null and this throws NullPointerException.
            mGLThread.setRenderMode(renderMode);
        }

        /**
         * Get the current rendering mode.
         * Must not be called before a renderer has been set.
         *
         * @return the current rendering mode.
         */
        @SuppressWarnings("unused")
        public int getRenderMode()
        {
            // Before setRenderer, mGLThread is null and this throws NullPointerException.
            return mGLThread.getRenderMode();
        }

        /**
         * Request that the renderer render a frame.
         * Must not be called before a renderer has been set.
         */
        @SuppressWarnings("unused")
        public void requestRender()
        {
            // Before setRenderer, mGLThread is null and this throws NullPointerException.
            mGLThread.requestRender();
        }

        /**
         * Queue a runnable to be run on the GL rendering thread.
         * Must not be called before a renderer has been set.
         *
         * @param r the runnable to be run on the GL rendering thread.
         */
        public void queueEvent(Runnable r)
        {
            // Before setRenderer, mGLThread is null and this throws NullPointerException.
            mGLThread.queueEvent(r);
        }

        //**********************************************************************
        // Wallpaper overrides

        public WallpaperColors onComputeColors()
        {
            CrashLog.Log("---- GLEngine: onComputeColors begin");

            // The colors are built once and cached. Below API 27 nothing is built, and null is
            // returned every time.
            if (mWallpaperColors == null)
            {
                // The constructor taking color hints exists from API 31. HINT_SUPPORTS_DARK_THEME
                // marks this near-black palette as dark.
                if (Build.VERSION.SDK_INT >= 31)
                {
                    mWallpaperColors = new WallpaperColors(Color.valueOf(0xff000000), Color.valueOf(0xff080808), Color.valueOf(0xff0f0f0f), WallpaperColors.HINT_SUPPORTS_DARK_THEME);
                }
                else if (Build.VERSION.SDK_INT >= 27)
                {
                    mWallpaperColors = new WallpaperColors(Color.valueOf(0xff000000), Color.valueOf(0xff080808), Color.valueOf(0xff0f0f0f));
                }
            }

            CrashLog.Log("---- GLEngine: onComputeColors end");
            return mWallpaperColors;
        }

        public void onCreate(SurfaceHolder surfaceHolder)
        {
            CrashLog.Log("---- GLEngine: onCreate begin");
            super.onCreate(surfaceHolder);

            // With offset notifications off, onOffsetsChanged is not delivered, and home-screen
            // paging does not move the scene.
            setOffsetNotificationsEnabled(false);

            // The detectors exist only after onCreate. onTouchEvent checks them for null until
            // then.
            m_ScaleDetector = new ScaleGestureDetector(getApplicationContext(), new ScaleListener());
            m_GestureDetector = new GestureDetector(getApplicationContext(), new ScrollListener());

            CrashLog.Log("---- GLEngine: onCreate end");
        }

        public void onDesiredSizeChanged(int desiredWidth, int desiredHeight)
        {
            CrashLog.Log("---- GLEngine: onDesiredSizeChanged begin");
            super.onDesiredSizeChanged(desiredWidth, desiredHeight);
            CrashLog.Log("---- GLEngine: onDesiredSizeChanged end");
        }

        /**
         * This method is called immediately before the wallpaper is detached
         */
        public void onDestroy()
        {
            CrashLog.Log("---- GLEngine: onDestroy begin");

            // This is set before shutting down the thread, so onTouchEvent stops forwarding
            // gestures to a thread that is exiting.
            m_bDestroy = true;

            try
            {
                if (mGLThread != null)
                {
                    // A hidden engine was already paused by onVisibilityChanged(false). Pausing is
                    // needed only when it is still visible.
                    if (m_bVisible)
                        mGLThread.onPause();

                    mGLThread.ShutdownRenderer();
                    // This blocks until the render thread has left. ShutdownRenderer is queued
                    // before it so the renderer releases its state first.
                    mGLThread.requestExitAndWait();
                }
            } catch (Exception e) {
                Log.e("Error:", "GLEngine::onDestroy() FAIL");
                CrashLog.Log("---- GLEngine: onDestroy Exception");
            } finally {
                // super.onDestroy runs even if shutting down the render thread throws.
                super.onDestroy();
                CrashLog.Log("---- GLEngine: onDestroy finally");
            }

            CrashLog.Log("---- GLEngine: onDestroy end");
        }

        /**
         * The wallpaper is hidden: end any gesture and pause rendering.
         */
        public void onPause()
        {
            // A hidden wallpaper gets no ACTION_UP. Open scale and scroll gestures are closed here
            // so rendering does not resume mid-gesture.
            mGLThread.onScaleEnd();
            mGLThread.onScrollEnd();
            mGLThread.onPause();
        }

        /**
         * The wallpaper is visible again: resume rendering.
         */
        public void onResume()
        {
            mGLThread.onResume();
        }

        /**
         * This method is called immediately after any structural changes
         * (format or size) have been made to the surface.
         */
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
        {
            CrashLog.Log("---- GLEngine: onSurfaceChanged begin f " + format + " w " + width + " h " + height);

            // Touch input is accepted only once the surface has a size. The constructor starts
            // this as true, so touches are ignored until the first onSurfaceChanged.
            m_bDestroySurface = false;

            // The new size reaches the render thread before the base class handles the change.
            mGLThread.onWindowResize(width, height);

            super.onSurfaceChanged(holder, format, width, height);

            CrashLog.Log("---- GLEngine: onSurfaceChanged end");
        }

        /**
         * The Surface has been created. Hand it to the render thread.
         */
        public void onSurfaceCreated(SurfaceHolder holder)
        {
            CrashLog.Log("---- GLEngine: onSurfaceCreated begin");

            // The render thread gets the holder before the base class handles creation.
            mGLThread.surfaceCreated(holder);

            super.onSurfaceCreated(holder);

            CrashLog.Log("---- GLEngine: onSurfaceCreated end");
        }

        /**
         * The surface is going away - let the render thread release it.
         */
        public void onSurfaceDestroyed(SurfaceHolder holder)
        {
            CrashLog.Log("---- GLEngine: onSurfaceDestroyed begin");

            // This is raised before the thread releases the surface, so no gesture reaches the
            // renderer while the surface goes away.
            m_bDestroySurface = true;

            mGLThread.surfaceDestroyed();

            super.onSurfaceDestroyed(holder);

            CrashLog.Log("---- GLEngine: onSurfaceDestroyed end");
        }

        /**
         * Called to inform you of the wallpaper becoming visible or hidden.
         */
        public void onVisibilityChanged(boolean visible)
        {
            CrashLog.Log("---- GLEngine: onVisibilityChanged begin visible " + visible);

            // This is stored before resuming or pausing, so onTouchEvent and onDestroy see the new
            // state.
            m_bVisible = visible;

            if (visible)
                onResume();
            else
                onPause();

            CrashLog.Log("---- GLEngine: onVisibilityChanged end");
        }

        @Override
        public void onTouchEvent(MotionEvent motionEvent)
        {
            // Events are forwarded only while visible, with a render thread, not being destroyed,
            // with a sized surface and with both detectors built in onCreate.
            if ( m_bVisible && (mGLThread != null) && !m_bDestroy && !m_bDestroySurface && (m_GestureDetector != null) && (m_ScaleDetector != null) )
            {
                // Both detectors see every event, so a scroll and a pinch can be tracked from the
                // same stream.
                m_GestureDetector.onTouchEvent(motionEvent);
                m_ScaleDetector.onTouchEvent(motionEvent);
                // getAction() is compared unmasked. A second finger lifting reports
                // ACTION_POINTER_UP plus index bits, so it never matches. Only the last finger up
                // or a cancel ends the scroll.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                    mGLThread.onScrollEnd();
            }
        }

        private volatile boolean m_bVisible;
        private volatile boolean m_bDestroy;
        private volatile boolean m_bDestroySurface;
        private int mDebugFlags;
        private int mEGLContextClientVersion;
        private EGLConfigChooser mEGLConfigChooser;
        private EGLContextFactory mEGLContextFactory;
        private EGLWindowSurfaceFactory mEGLWindowSurfaceFactory;
        private GLWrapper mGLWrapper;
        /**
         * This stays null until setRenderer, and the pre-renderer setters rely on that.
         */
        private volatile GLThread mGLThread;
        private volatile ScaleGestureDetector m_ScaleDetector;
        private volatile GestureDetector m_GestureDetector;
        private volatile WallpaperColors mWallpaperColors = null;

        //**********************************************************************
        // GLEngine

        public GLEngine()
        {
            super();

            CrashLog.Log("---- GLEngine: constructor");

            m_bVisible = false;
            m_bDestroy = false;
            // Touches stay ignored until onSurfaceChanged reports a sized surface.
            m_bDestroySurface = true;
        }

        private void checkRenderThreadState()
        {
            if (mGLThread != null)
            {
                CrashLog.Log("---- GLEngine: checkRenderThreadState");
                throw new IllegalStateException("setRenderer has already been called for this instance.");
            }
        }

    }   // class GLEngine

    //**************************************************************************
    @Override
    public void onCreate()
    {
        super.onCreate();

        // CrashLog is enabled before the first log call of the service.
        CrashLog.Enable(this);
        CrashLog.Log("GLWallpaperService: onCreate");
    }

    /**
     * Returns the Engine that will handle communication with all clients.
     */
    public Engine onCreateEngine()
    {
        CrashLog.Log("GLWallpaperService: onCreateEngine begin");
        mGLEngine = new GLEngine();
        CrashLog.Log("GLWallpaperService: onCreateEngine end");
        return mGLEngine;
    }

    @Override
    public void onDestroy()
    {
        CrashLog.Log("GLWallpaperService: onDestroy begin");

        // This is only the engine stored by onCreateEngine here. A subclass that overrides
        // onCreateEngine without storing it leaves this null, and the call is skipped.
        if (mGLEngine != null)
        {
            mGLEngine.onDestroy();
        }
        super.onDestroy();

        CrashLog.Log("GLWallpaperService: onDestroy end");
    }

    //**************************************************************************
    // GLWallpaperService

    private GLEngine mGLEngine;
}
