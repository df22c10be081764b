/*
 * Draws an animated planet live wallpaper with OpenGL ES 2.0: a sky sphere, one of nine planet
 * bodies or only the sun, sun glare and a full-screen fader. It can optionally crossfade to a
 * static image when the screen is not locked. GLSurfaceView calls onSurfaceCreated and
 * onSurfaceChanged, but these only record the size and clear m_bSurfaceReady. onDrawFrame does the
 * real work on the GL thread: it waits one frame, builds every object on the next, runs a one-time
 * surface setup, and then calls Update and RenderScene on each frame. Gesture callbacks feed
 * moving-average filters and the Navigator, and Update reads them. Volatile shutdown and destroy
 * flags are checked before every draw step so teardown can cut a frame short.
 */
package com.norrenex.planets3dlivewallpaper.mainrender;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import com.norrenex.lib_ui_base.MainActivitySupport;
import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.lib_ui_base.common.FilteredRandomFloat;
import com.norrenex.lib_ui_base.common.GeometryMgr;
import com.norrenex.lib_ui_base.common.TextureHelper;
import com.norrenex.lib_ui_base.common.TextureMemMgr;
import com.norrenex.lib_ui_base.common.Vector3f;
import com.norrenex.lib_ui_base.mainrender.Background;
import com.norrenex.lib_ui_base.mainrender.Fader;
import com.norrenex.lib_ui_base.mainrender.Navigator;
import com.norrenex.lib_ui_base.planets.PlanetEarth;
import com.norrenex.lib_ui_base.planets.PlanetJupiter;
import com.norrenex.lib_ui_base.planets.PlanetMars;
import com.norrenex.lib_ui_base.planets.PlanetMercury;
import com.norrenex.lib_ui_base.planets.PlanetMoon;
import com.norrenex.lib_ui_base.planets.PlanetNeptune;
import com.norrenex.lib_ui_base.planets.PlanetSaturn;
import com.norrenex.lib_ui_base.planets.PlanetUranus;
import com.norrenex.lib_ui_base.planets.PlanetVenus;
import com.norrenex.lib_ui_base.planets.Sky;
import com.norrenex.lib_ui_base.planets.Sun;
import com.norrenex.planets3dlivewallpaper.R;
import com.norrenex.planets3dlivewallpaper.common.BonusPlanetsHelper;
import com.norrenex.planets3dlivewallpaper.common.WpConst;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The volatile fields are the ones read or written both by the public lifecycle methods and by
 * onDrawFrame; everything else is touched only along the render path.
 */
public class MainWallpaperRenderer implements GLSurfaceView.Renderer
{
	
	/**
	 * Becomes true only as the last step of CreateAllObjects, so any exception during creation
	 * leaves it false; gestures, Shutdown and onDestroy all check it before touching the objects.
	 */
	private volatile boolean m_bAllObjectsCreated = false;
	/**
	 * Guards the one-time creation block so two callers cannot build the object graph twice.
	 */
	private final Object m_oLock = new Object();
	/**
	 * False from each surface callback until the deferred setup in onDrawFrame finishes; every
	 * draw stage rechecks it together with the shutdown and destroy flags.
	 */
	private volatile boolean m_bSurfaceReady;
	/**
	 * Set only by onDestroy, and only when no frame is in progress; once true, rendering stops for
	 * good.
	 */
	private volatile boolean m_bDestroyed = false;
	/**
	 * Set by Shutdown (or by repeated creation failures); CanProceedRendering then routes into
	 * onDestroy on the next frame.
	 */
	private volatile boolean m_bShutdown = false;
	/**
	 * True while Update and RenderScene run, so onDestroy can postpone releasing objects that the
	 * frame is still using.
	 */
	private volatile boolean m_bInRenderProcess = false;
	/**
	 * Delay value parsed from a preference string in ReadSettings and handed out by
	 * GetEconomyDelay.
	 */
	private volatile long m_lEconomyDelay = 0;
	/**
	 * Counts reported creation failures: the first two are logged (the first also shows a toast)
	 * and the third sets m_bShutdown.
	 */
	private int m_iLogSteps = 0;
	/**
	 * Counts consecutive frames in which any body reports an error, capped at 101, so the toast
	 * fires once at exactly 100 and not again until errors clear.
	 */
	private int m_iErrSteps = 0;
	
	/**
	 * Start-up stage for CanProceedRendering: 0 means clear only, 1 means create objects, 2 means
	 * normal rendering; a failed creation drops it back to 1.
	 */
	private int m_iFirstSkipFrames = 0;
	private boolean m_bPreviewMode;
	private boolean m_bDayDreamOn;
	
	/**
	 * Chosen from device RAM, TV width and the texture manager; passed to every body constructor.
	 */
	private boolean m_bLowResMode;
	private boolean m_bIsTVMode;
	
    private final Context mActivityContext;
    private GeometryMgr m_GeometryMgr;
    private TextureMemMgr m_MemMgr;
    private TextureHelper m_TextureHelper;

    private Navigator m_Navigator;
    private Fader m_Fader;
    
    private Background m_Wallpaper;
    private Sky m_Sky;
    private PlanetMercury m_Mercury;
    private PlanetVenus m_Venus;
    private PlanetEarth m_Earth;
    private PlanetMoon m_Moon;
    private PlanetMars m_Mars;
    private PlanetJupiter m_Jupiter;
    private PlanetSaturn m_Saturn;
    private PlanetUranus m_Uranus;
    private PlanetNeptune m_Neptune;
    private Sun m_Sun;
    
    /**
     * Horizontal target offset animation: current value, goal, remaining steps (counts down),
     * elapsed steps (counts up) and per-step increment.
     */
    private float m_offsX, m_offsXNew, m_offsXTime, m_offsXTime2, m_offsXInc;
    /**
     * Vertical offset shares the X timers; only value, goal and increment are its own.
     */
    private float m_offsY, m_offsYNew, m_offsYInc;
    /**
     * Camera distance animation, with the same value/goal/remaining/elapsed/increment layout as
     * the X offset.
     */
    private float m_distance, m_distNew, m_distTime, m_distTime2, m_distInc;
    /**
     * m_fSunAngle is the sun's own orbiting angle; m_fSunAngleDay is tied to the navigator angle
     * so it keeps a fixed angle to the view.
     */
    private float m_fSunAngle,m_fSunAngleDay;
    private boolean m_bFirstUpdate;
    private boolean m_distanceRestarted, m_offsXRestarted;
    
    private FilteredRandomFloat m_Rand;
    private long m_lCurTime;
    private long m_lStartTime;
    
    /**
     * Per-planet translation handed to the draw calls; the render path always fills it with
     * (0,0,0,1).
     */
    private float[] m_OffsetPlanet;
    private float[] mModelMatrix;
    private float[] mViewMatrix;
    private float[] mProjectionMatrix;
    /**
     * Product of projection, view and model, rebuilt by ResizeForSky and ResizeMain before each
     * pass.
     */
    private float[] mMVPMatrix;
    private float m_fAspect;
    private Vector3f m_pos;
    private Vector3f m_targ;
    private Vector3f m_up;
    
    private Vector3f m_viewVec;
    /**
     * Eye position uniform (x, y, z, 1) passed to the planet shaders.
     */
    private float[] m_ShEyePos;
	/**
	 * Sun uniform: [0] and [1] are cos and sin of the chosen sun angle, [2] is fixed at 1.02 and
	 * [3] is written once per animated frame in Update.
	 */
	private float[] m_ShSunConst;
	/**
	 * Scratch vectors reused on every frame so rotations and cross products need no allocation.
	 */
	Vector3f m_tmpRotVec, m_tmpViewVec;
	
	float[] m_tmPos;
	/**
	 * Camera basis, eye and target copied into plain arrays for the sun; the same arrays feed both
	 * the before-planet and the after-planet sun draw.
	 */
	float[] m_tmCamEye, m_tmCamTarg, m_tmView, m_tmUp, m_tmRight;
    
    /**
     * Image key for the static wallpaper; "0" means none, and ReadSettings then forces
     * m_sUseWallpaper off.
     */
    private String m_sWallpaper;
    private boolean m_bWallpaperChanged;
    private boolean m_sUseWallpaper;
    
    private int m_iPrevWidth;
    /**
     * Frames since start-up or since leaving the lock screen; below 10 Update holds the animation,
     * below 5 RenderScene fades the static image in, and 100 marks warm-up as skipped.
     */
    private int m_iFirstFrames;
    private boolean m_bIsLockScreen;
    
    /**
     * 0 to 8 select a body in the switch statements, and 1000 means no body at all, in which case
     * only the sun is drawn.
     */
    private int m_iCurrentPlanet;
    private int m_iPreviousPlanet;
    private boolean m_bDoubleTapCmd;
    private boolean m_bFirstTimePlanetReady;
    
    /**
     * Number of filled slots in the scale and scroll filters, plus a flag that keeps scroll
     * inertia running after the finger lifts.
     */
    private int m_iScaleFilterPos, m_iScrollFilterPos, m_iScrollStepsToFinish;
    private boolean m_bOnScaleMode, m_bOnScrollMode;
    
    /**
     * Five-slot moving-average buffers; when full, the oldest sample is shifted out at index 0.
     */
    private float m_fScaleFilterArray[];
    private float m_fScrollXFilterArray[];
    private float m_fScrollYFilterArray[];
    
    private long m_lPrevTime;
    /**
     * Set by onSurfaceChanged and consumed by the next rendered frame, which runs the
     * surface-dependent setup on the GL thread.
     */
    private boolean m_bProceedBeforeUpdate;

    /**
     * Surface size saved by onSurfaceChanged for the deferred setup in onDrawFrame.
     */
    private volatile int m_iConfigurationWidth;
    private volatile int m_iConfigurationHeight;
    
    private BonusPlanetsHelper m_BonusPlanetsHelper;
    private boolean m_bFirstPlanetChange;
    boolean m_bNormalView;
    /**
     * Countdown of a planet swap: 20 starts it, the planet changes when it reaches 10, and it
     * stops at 0.
     */
    private int m_iChangePlanetMode;
    
    /**
     * Minutes between automatic changes in TV mode; 0 disables them.
     */
    private int m_iPlanetsChangeInterval;
    
    /**
     * 1 to 4 map to the left, right, top and bottom flags in generateOrbitalPosition; 3 and 4 roll
     * the camera and swap scroll axes.
     */
    int m_iOrbitalPosition;
    boolean m_bOrbitalLeft;
    boolean m_bOrbitalRight;
    boolean m_bOrbitalTop;
    boolean m_bOrbitalBottom;
    boolean m_bAllViewEnabled;
    /**
     * Orbital-view angle around world Y and eye distance; generateOrbitalPosition makes the
     * distance negative, in the range -1.6 to -1.9.
     */
    float m_fOrbitalAngle, m_fOrbitalDistance;

    private float m_sfSensitivityRotation;
    private float m_sfSensitivityZoom;
    
    /**
     * Frames left during which automatic zoom is paused after a pinch; onScaleChanged sets it to
     * 300.
     */
    private int m_zoomFreeze;
    
    private boolean m_bShowSecondaryPlanet;
    private boolean m_bShowNightSideStandard;
    private boolean m_bShowNightSideOrbital;
    private boolean m_bShowNightSideEarthOnly;
    
    private int m_sSunSpeed;
    private int m_sAnimationSpeed;
    
    private int m_sSkyBrightness;
    private int m_sSkySaturation;
    private int m_sPlanetBrightness;
    private int m_sPlanetSaturation;
    
    private int m_sCameraDistance;
    private int m_sCameraAnimation;
    private int m_sEarthColor;
    
    private boolean m_bInterDoubleTapEnabled;
    private boolean m_bInterScaleEnabled;
    private boolean m_bInterScrollEnabled;
    private boolean m_bPlanetsAutoChangeEnabled;
    
    /**
     * Set by onResume and onPaused.
     */
    private volatile boolean m_bVisible;
    
    // CONSTRUCTOR
    public MainWallpaperRenderer(final Context activityContext)
    {
        // Only the context is stored here; everything else is built later on the GL thread by
        // CreateAllObjects.
        mActivityContext = activityContext;
    }
    
    
    public void EnableDayDream()
	{
		// Makes IsLockScreen always report false and makes RenderScene always draw the live scene.
		this.m_bDayDreamOn = true;
	} 
    
    public void EnablePreviewMode(boolean bPreview)
    {
    	// In preview the live scene is always drawn and the lock-screen change flag in preferences
    	// is left untouched.
    	m_bPreviewMode = bPreview;
    }
    
    private void ShowInitializationErrorMsg()
	{
		// Posted to the main looper because this is reached from the GL thread, and a toast has to
		// be shown from the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				MainActivitySupport.showToastMessage(mActivityContext, R.string.key_sstore_error_engine_initialization);
			}
		});
	}
	
	
    /**
     * Builds the texture manager, geometry, randomiser, navigator, fader, background, sky, nine
     * bodies and sun exactly once under m_oLock. The low-resolution mode is decided first because
     * every body constructor takes it. An early return or exception leaves m_bAllObjectsCreated
     * false, and CanProceedRendering then retries or shuts down.
     */
    private void CreateAllObjects()
    {
    	try
    	{
	    	synchronized (m_oLock)
	    	{
	    		if (!m_bAllObjectsCreated)
	    		{
	    			
	    			// Starts a background collection so memory freed by any earlier instance is
	    			// reclaimed before the large texture allocations.
	    			FullFreeMemory();
	
	    			WpConst.setDefaultPrefsMobile(mActivityContext);
	    			WpConst.migratePrefs(mActivityContext);
	    			
	    			m_BonusPlanetsHelper = new BonusPlanetsHelper(mActivityContext);
	
	    	        // Uses the system display metrics, not the window size, for the TV resolution
	    	        // check.
	    	        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
					ActivityManager actManager = (ActivityManager) mActivityContext.getSystemService(Context.ACTIVITY_SERVICE);
					if (actManager != null)
					{
						ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
						actManager.getMemoryInfo(memInfo);
						long totalMemory = memInfo.totalMem;
						// totalMem is in bytes, so a device reporting, for example, 800000000 is
						// forced to low-res textures; a reported 0 leaves the mode unchanged.
						if (totalMemory > 0 && totalMemory < 900000000)
							m_bLowResMode = true;
					}
					
					// Requires m_BonusPlanetsHelper, which is why it is constructed just above.
					SaveAllPlanetsUnlockedState();
					ReadSettingsTvMode();
					// A TV-mode screen narrower than 1600 pixels also uses low-res textures.
					if (m_bIsTVMode && dm.widthPixels < 1600)
	    	    		m_bLowResMode = true;
	    	   
					m_MemMgr = new TextureMemMgr(m_bLowResMode);
					// After a successful Init the texture manager's own low-memory verdict
					// replaces the flag, so it can turn low-res mode on or off.
					if (m_MemMgr.Init())
						m_bLowResMode = m_MemMgr.IsLowMem();
					// Without a working texture manager nothing else is built and the flag stays
					// false.
					if (!m_MemMgr.IsInited())
		    			return;
	    			
	    	    	// Must run before any other object is used, because it allocates the filter
	    	    	// buffers, matrices and vectors and sets all the default settings.
	    	    	InitBaseObjects();
	    	    	
	    	    	m_TextureHelper = new TextureHelper();
	    	        m_GeometryMgr = new GeometryMgr(mActivityContext, m_MemMgr);
	    	        m_Rand = new FilteredRandomFloat();
	    	        // Discards the first 20 random values before any of them shape the camera or
	    	        // the planet choice.
	    	        InitRandom();
	    	        
	    	        m_Navigator = new Navigator();
	    	    	m_Fader = new Fader(mActivityContext, 3.0f, m_MemMgr);
	    	    	
	    	    	m_Wallpaper = new Background(mActivityContext, m_TextureHelper);
	    	    	
	    	        // Each body receives both full and low texture ids; which set is used depends
	    	        // on the m_bLowResMode passed to its constructor.
	    	        m_Sky = new Sky(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	        m_Sky.SetTextureId(WpConst.PLANET_SKY_TEXTURE_ID_PNG);
	    	        m_Sky.SetTextureIdLow(WpConst.PLANET_SKY_TEXTURE_ID_LOW_PNG);
	    	        
	    	    	m_Mercury = new PlanetMercury(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Mercury.SetTextureId(WpConst.PLANET_MERCURY_MAP_TEXTURE_ID, WpConst.PLANET_MERCURY_BUMP_TEXTURE_ID, WpConst.PLANET_MERCURY_BUMP_ALPHA_TEXTURE_ID);
	    	    	m_Mercury.SetTextureIdLow(WpConst.PLANET_MERCURY_MAP_TEXTURE_ID_LOW, WpConst.PLANET_MERCURY_BUMP_TEXTURE_ID_LOW, WpConst.PLANET_MERCURY_BUMP_ALPHA_TEXTURE_ID_LOW);
	    	        
	    	    	m_Venus = new PlanetVenus(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Venus.SetTextureId(WpConst.PLANET_VENUS_MAP_TEXTURE_ID, WpConst.PLANET_VENUS_BUMP_TEXTURE_ID, WpConst.PLANET_VENUS_BUMP_ALPHA_TEXTURE_ID, WpConst.PLANET_VENUS_CLOUD_TEXTURE_ID, WpConst.PLANET_VENUS_CLOUD_ALPHA_TEXTURE_ID);
	    	    	m_Venus.SetTextureIdLow(WpConst.PLANET_VENUS_MAP_TEXTURE_ID_LOW, WpConst.PLANET_VENUS_BUMP_TEXTURE_ID_LOW, WpConst.PLANET_VENUS_BUMP_ALPHA_TEXTURE_ID_LOW, WpConst.PLANET_VENUS_CLOUD_TEXTURE_ID_LOW, WpConst.PLANET_VENUS_CLOUD_ALPHA_TEXTURE_ID_LOW);
	
	    	    	m_Earth = new PlanetEarth(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Earth.SetTextureId(WpConst.PLANET_EARTH_MAP_TEXTURE_ID, WpConst.PLANET_EARTH_MAP_ALPHA_TEXTURE_ID, WpConst.PLANET_EARTH_MAP_NIGHT_TEXTURE_ID, WpConst.PLANET_EARTH_BUMP_TEXTURE_ID, WpConst.PLANET_EARTH_BUMP_ALPHA_TEXTURE_ID, WpConst.PLANET_EARTH_CLOUD_TEXTURE_ID, WpConst.PLANET_EARTH_CLOUD_ALPHA_TEXTURE_ID);
	    	    	m_Earth.SetTextureIdLow(WpConst.PLANET_EARTH_MAP_TEXTURE_ID_LOW, WpConst.PLANET_EARTH_MAP_ALPHA_TEXTURE_ID_LOW, WpConst.PLANET_EARTH_MAP_NIGHT_TEXTURE_ID_LOW, WpConst.PLANET_EARTH_BUMP_TEXTURE_ID_LOW, WpConst.PLANET_EARTH_BUMP_ALPHA_TEXTURE_ID_LOW, WpConst.PLANET_EARTH_CLOUD_TEXTURE_ID_LOW, WpConst.PLANET_EARTH_CLOUD_ALPHA_TEXTURE_ID_LOW);
	    	    	m_Earth.SetTextureIdSat(WpConst.PLANET_SMALL_MOON_TEXTURE_ID_PNG);
	    	    	
	    	    	m_Moon = new PlanetMoon(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Moon.SetTextureId(WpConst.PLANET_MOON_MAP_TEXTURE_ID, WpConst.PLANET_MOON_BUMP_TEXTURE_ID, WpConst.PLANET_MOON_BUMP_ALPHA_TEXTURE_ID);
	    	    	m_Moon.SetTextureIdLow(WpConst.PLANET_MOON_MAP_TEXTURE_ID_LOW, WpConst.PLANET_MOON_BUMP_TEXTURE_ID_LOW, WpConst.PLANET_MOON_BUMP_ALPHA_TEXTURE_ID_LOW);
	    	    	m_Moon.SetTextureIdSat(WpConst.PLANET_SMALL_EARTH_TEXTURE_ID_PNG);
	    	    	
	    	    	m_Mars = new PlanetMars(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Mars.SetTextureId(WpConst.PLANET_MARS_MAP_TEXTURE_ID_PNG, WpConst.PLANET_MARS_BUMP_TEXTURE_ID_PNG, WpConst.PLANET_MARS_BUMP_ALPHA_TEXTURE_ID_PNG);
	    	    	m_Mars.SetTextureIdLow(WpConst.PLANET_MARS_MAP_TEXTURE_ID_LOW_PNG, WpConst.PLANET_MARS_BUMP_TEXTURE_ID_LOW_PNG, WpConst.PLANET_MARS_BUMP_ALPHA_TEXTURE_ID_LOW_PNG);
	    	
	    	    	m_Jupiter = new PlanetJupiter(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Jupiter.SetTextureId(WpConst.PLANET_JUPITER_MAP_TEXTURE_ID, WpConst.PLANET_JUPITER_MAP_ALPHA_TEXTURE_ID, WpConst.PLANET_JUPITER_BUMP_TEXTURE_ID);
	    	    	m_Jupiter.SetTextureIdLow(WpConst.PLANET_JUPITER_MAP_TEXTURE_ID_LOW, WpConst.PLANET_JUPITER_MAP_ALPHA_TEXTURE_ID_LOW, WpConst.PLANET_JUPITER_BUMP_TEXTURE_ID_LOW);
	
	    	    	m_Saturn = new PlanetSaturn(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Saturn.SetTextureId(WpConst.PLANET_SATURN_MAP_TEXTURE_ID, WpConst.PLANET_SATURN_MAP_ALPHA_TEXTURE_ID, WpConst.PLANET_SATURN_BUMP_TEXTURE_ID, WpConst.PLANET_SATURN_RING_TEXTURE_ID, WpConst.PLANET_SATURN_RING_ALPHA_TEXTURE_ID);
	    	    	m_Saturn.SetTextureIdLow(WpConst.PLANET_SATURN_MAP_TEXTURE_ID_LOW, WpConst.PLANET_SATURN_MAP_ALPHA_TEXTURE_ID_LOW, WpConst.PLANET_SATURN_BUMP_TEXTURE_ID_LOW, WpConst.PLANET_SATURN_RING_TEXTURE_ID_LOW, WpConst.PLANET_SATURN_RING_ALPHA_TEXTURE_ID_LOW);
	    	    	
	    	    	m_Uranus = new PlanetUranus(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Uranus.SetTextureId(WpConst.PLANET_URANUS_MAP_TEXTURE_ID, WpConst.PLANET_URANUS_MAP_ALPHA_TEXTURE_ID, WpConst.PLANET_URANUS_BUMP_TEXTURE_ID, WpConst.PLANET_URANUS_RING_TEXTURE_ID, WpConst.PLANET_URANUS_RING_ALPHA_TEXTURE_ID);
	    	    	m_Uranus.SetTextureIdLow(WpConst.PLANET_URANUS_MAP_TEXTURE_ID_LOW, WpConst.PLANET_URANUS_MAP_ALPHA_TEXTURE_ID_LOW, WpConst.PLANET_URANUS_BUMP_TEXTURE_ID_LOW, WpConst.PLANET_URANUS_RING_TEXTURE_ID_LOW, WpConst.PLANET_URANUS_RING_ALPHA_TEXTURE_ID_LOW);
	    	    	
	    	    	m_Neptune = new PlanetNeptune(mActivityContext, m_bLowResMode, m_MemMgr, m_TextureHelper, m_GeometryMgr);
	    	    	m_Neptune.SetTextureId(WpConst.PLANET_NEPTUNE_MAP_TEXTURE_ID, WpConst.PLANET_NEPTUNE_MAP_ALPHA_TEXTURE_ID, WpConst.PLANET_NEPTUNE_BUMP_TEXTURE_ID, WpConst.PLANET_NEPTUNE_RING_TEXTURE_ID, WpConst.PLANET_NEPTUNE_RING_ALPHA_TEXTURE_ID);
	    	    	m_Neptune.SetTextureIdLow(WpConst.PLANET_NEPTUNE_MAP_TEXTURE_ID_LOW, WpConst.PLANET_NEPTUNE_MAP_ALPHA_TEXTURE_ID_LOW, WpConst.PLANET_NEPTUNE_BUMP_TEXTURE_ID_LOW, WpConst.PLANET_NEPTUNE_RING_TEXTURE_ID_LOW, WpConst.PLANET_NEPTUNE_RING_ALPHA_TEXTURE_ID_LOW);
	    	    	
	    	    	// The sun takes neither the low-res flag nor the geometry manager and has no
	    	    	// low-res texture ids.
	    	    	m_Sun = new Sun(mActivityContext, m_MemMgr, m_TextureHelper);
	    	    	m_Sun.SetTextureId_Shine8(WpConst.SUN_SHINE_8_TEXTURE_ID);
	    	    	m_Sun.SetTextureId_Shine3(WpConst.SUN_SHINE_3_TEXTURE_ID);
	    	    	m_Sun.SetTextureId_Shine0(WpConst.SUN_SHINE_0_TEXTURE_ID);
	
	    	    	m_Sun.SetTextureId_SunStar(WpConst.SUN_STAR_TEXTURE_ID);
	    			m_Sun.SetTextureId_SunDisk(WpConst.SUN_DISK_TEXTURE_ID, WpConst.SUN_DISK_ALPHA_TEXTURE_ID);
	    			m_Sun.SetTextureId_SunGlow(WpConst.SUN_GLOW_TEXTURE_ID, WpConst.SUN_GLOW_ALPHA_TEXTURE_ID);
	    			m_Sun.SetTextureId_Ray0(WpConst.SUN_RAY_0_TEXTURE_ID);
	    			m_Sun.SetTextureId_Ray1(WpConst.SUN_RAY_1_TEXTURE_ID);
	    			
	    			// Set last, so the object graph counts as ready only when every constructor
	    			// above has returned.
	    			m_bAllObjectsCreated = true;
    			}
    	    }
    	}
    	catch (Exception ex)
    	{
    		// The exception is only printed; the next frame sees m_bAllObjectsCreated false and
    		// follows the retry path in CanProceedRendering.
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Runs finalization and garbage collection on a new thread so the GL thread is never blocked;
     * each call starts another thread.
     */
    private void FullFreeMemory()
    {
    	new Thread(() -> {
	        try
	        {
	            System.runFinalization();
				Runtime.getRuntime().gc();              
	            System.gc();              
	        }
	        catch (Exception e)
	        {
	            e.printStackTrace();  
	        }
    	}).start();            
	}
    
    /**
     * Allocates all per-frame buffers and sets defaults for every setting, so the render path
     * works before ReadSettings has run; ReadSettings later overwrites most of these values.
     */
    private void InitBaseObjects()
    {
    	m_fScaleFilterArray = new float[5];
    	m_fScaleFilterArray[0] = 0;
    	m_fScaleFilterArray[1] = 0;
    	m_fScaleFilterArray[2] = 0;
    	m_fScaleFilterArray[3] = 0;
    	m_fScaleFilterArray[4] = 0;
    	
    	m_fScrollXFilterArray = new float[5];
    	m_fScrollXFilterArray[0] = 0;
    	m_fScrollXFilterArray[1] = 0;
    	m_fScrollXFilterArray[2] = 0;
    	m_fScrollXFilterArray[3] = 0;
    	m_fScrollXFilterArray[4] = 0;

    	m_fScrollYFilterArray = new float[5];
    	m_fScrollYFilterArray[0] = 0;
    	m_fScrollYFilterArray[1] = 0;
    	m_fScrollYFilterArray[2] = 0;
    	m_fScrollYFilterArray[3] = 0;
    	m_fScrollYFilterArray[4] = 0;
    	
    	m_OffsetPlanet = new float[4];
    	
    	mModelMatrix = new float[16];
	    mViewMatrix = new float[16];
	    mProjectionMatrix = new float[16];
	    mMVPMatrix = new float[16];
	    
	    m_pos = new Vector3f();
	    m_targ = new Vector3f();
	    m_up = new Vector3f();
	    m_viewVec = new Vector3f();
	    
	    m_ShEyePos = new float[4];
	    m_ShSunConst = new float[4];

	    m_tmpRotVec = new Vector3f();
	    m_tmpViewVec = new Vector3f();
	    
	    m_tmPos = new float[3]; m_tmPos[0] = 0.0f; m_tmPos[1] = 0.0f; m_tmPos[2] = 0.0f;
	    m_tmUp = new float[3]; m_tmUp[0] = 0.0f; m_tmUp[1] = 0.0f; m_tmUp[2] = 0.0f;
		m_tmRight = new float[3]; m_tmRight[0] = 0.0f; m_tmRight[1] = 0.0f; m_tmRight[2] = 0.0f;
		m_tmView = new float[3]; m_tmView[0] = 0.0f; m_tmView[1] = 0.0f; m_tmView[2] = 0.0f;
		
		m_tmCamEye = new float[3]; m_tmCamEye[0] = 0.0f; m_tmCamEye[1] = 0.0f; m_tmCamEye[2] = 0.0f;
	    m_tmCamTarg = new float[3]; m_tmCamTarg[0] = 0.0f; m_tmCamTarg[1] = 0.0f; m_tmCamTarg[2] = 0.0f;
	    
	    m_sWallpaper = "0";
	    m_bWallpaperChanged = false;
	    m_sUseWallpaper = false;
	    m_iPrevWidth = 0;
	    m_bIsLockScreen = false;
	    
	    m_bDoubleTapCmd = false;
	    m_bFirstTimePlanetReady = false;
	    m_iFirstFrames = 0;
	    
	    m_bFirstPlanetChange = true;
    	m_iChangePlanetMode = 0;
	    // 1000 is the no-planet value until the first ChangePlanet picks a body.
	    m_iCurrentPlanet = 1000;
    	m_iPreviousPlanet = 1000;
	    
	    m_bFirstUpdate = true;
	    // Makes the first InitPlanetByID skip its extra garbage collection request.
	    m_bFirstPlanetInit = true;
	    m_lCurTime = 0;
	    m_lPrevTime = 0;
	    m_lStartTime = 0;
	    
	    m_zoomFreeze = 0;
		m_bOnScaleMode = false;
		m_bOnScrollMode = false;
		m_iScrollStepsToFinish = 0;
	    m_iScaleFilterPos = 0; 
	    m_iScrollFilterPos = 0;
	    
		m_distanceRestarted = false;
		m_offsXRestarted = false;
		
	    // This distance is replaced on the first Update by InitCameraDistanceAndOffset.
	    m_distance = 6.0f; m_distNew = 0.0f;
		m_distTime = 0.0f; m_distTime2 = 0.0f; m_distInc = 0.0f;
		
		m_offsX = 0.0f; m_offsXNew = 0.0f;
		m_offsXTime = 0.0f; m_offsXTime2 = 0.0f; m_offsXInc = 0.0f;
		m_offsY = 0.0f; m_offsYNew = 0.0f; m_offsYInc = 0.0f;
		
		m_fSunAngle = 0.0f; m_fSunAngleDay = 0.0f;
		m_bShowSecondaryPlanet = true;
		m_bShowNightSideStandard = true;
		m_bShowNightSideOrbital = true;
		m_bShowNightSideEarthOnly = true;
		m_sSunSpeed = 3;
		m_sAnimationSpeed = 15;
		m_sSkyBrightness = 10;
		m_sSkySaturation = 10;
		m_sPlanetBrightness = 10;
		m_sPlanetSaturation = 10;
		m_sCameraDistance = 0;
		m_sCameraAnimation = 0;
		m_sEarthColor = 3;
		m_bInterDoubleTapEnabled = true;
		m_bInterScaleEnabled = true;
		m_bInterScrollEnabled = true;
		m_bPlanetsAutoChangeEnabled = true;
		
		m_sfSensitivityRotation = 1.0f;
		m_sfSensitivityZoom = 1.0f;
		
		m_iPlanetsChangeInterval = 0;
	    
		m_bAllViewEnabled = true;
		m_bNormalView = false;
		m_bOrbitalLeft = true;
		m_bOrbitalRight = true;
		m_bOrbitalTop = true;
		m_bOrbitalBottom = true;
		m_iOrbitalPosition = 1;
		// Placeholder orbital values, replaced by generateOrbitalPosition whenever orbital view is
		// chosen.
		m_fOrbitalAngle = 0.5f;
		m_fOrbitalDistance = 1.6f;
    }
    
    /**
     * Called from the deferred setup in onDrawFrame, not from onSurfaceCreated, so GL state is set
     * once the context is current and the objects exist. The blend function is set here, but
     * blending is switched on only around the fader and background passes.
     */
    public void onSurfaceCreatedBase()
    {
    	GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
    	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		GLES20.glEnable( GLES20.GL_DEPTH_TEST );
		GLES20.glEnable( GLES20.GL_TEXTURE_2D );
		
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		Matrix.setLookAtM(mViewMatrix, 0, 0.0f, 0.0f, 3.5f, 0f, 0f, 0f, 0f, 1.0f, 0.0f);
    }
    
    /**
     * Stops the inertia loop in CompleteScrollEnd immediately.
     */
    private void ScrollFinish()
    {
    	m_iScrollStepsToFinish = 0;
    }
    
    /**
     * Keeps a flick turning after the finger lifts. On each frame the current filter average is
     * fed back through onScrollChanged, scaled by 0.73 or 0.83, so the average shrinks
     * geometrically. X is negated on the way in because onScrollChanged negates it again. For
     * example, an average X of 0.5 adds a sample of 0.365, pulling the average down.
     */
    private void CompleteScrollEnd()
    {
    	if (!m_bOnScrollMode && m_iScrollStepsToFinish > 0)
    	{
    		float fAvgX = GetAverageScrollX();
    		float fAvgY = GetAverageScrollY();
    		
    		// small residual speeds fade out slower than large ones
    		float fCoeff = 0.1f;
    		float fSpeedX = 0.73f;
    		float fSpeedY = 0.73f;
    		if (Math.abs(fAvgX) < fCoeff)
    			fSpeedX = 0.83f;
    		if (Math.abs(fAvgY) < fCoeff)
    			fSpeedY = 0.83f;
    		
    		onScrollChanged(-fAvgX * fSpeedX, fAvgY * fSpeedY);
    		// onScrollChanged sets scroll mode on, so it is cleared again to keep the next frame
    		// on this inertia path.
    		m_bOnScrollMode = false;
    		
    		// Once both axes are below 0.001 the inertia stops; only the filled slots are zeroed,
    		// so both averages read 0 while m_iScrollFilterPos keeps its value.
    		float fMaxAvg = Math.max(Math.abs(fAvgX), Math.abs(fAvgY));
    		if (fMaxAvg < 0.001f)
    		{
    			m_iScrollStepsToFinish = 0;
    			for (int i = 0; i < m_iScrollFilterPos; i++)
    			{
    				m_fScrollXFilterArray[i] = 0.0f;
    				m_fScrollYFilterArray[i] = 0.0f;
    			}
    		}
    	}
    }
    
    /**
     * Advances all animation by one frame, where dForceMult is the elapsed time in units of 33 ms.
     * The first call after a restart seeds the sun, camera and navigator. While the warm-up
     * counter is below 10, only the sun uniform is refreshed. After that, in this order, it
     * handles TV auto-change, the planet-swap fade, the fader, sun, planet, navigator and camera.
     */
    private void Update(double dForceMult)
    {
		m_iFirstFrames++;
    	// m_bFirstUpdate is set again by RestartAnimationAndPlanet, so this seeding repeats after
    	// every surface change.
    	if (m_bFirstUpdate)
    	{
    		m_lStartTime = System.currentTimeMillis();
    		InitNavigatorUpdates();
    		InitSunAngle();
    		InitCameraDistanceAndOffset();
    		m_Fader.Reset();
            // Outside the lock screen the warm-up frames are skipped at once.
            m_bIsLockScreen = IsLockScreen(mActivityContext);
            if (!m_bIsLockScreen)
            	m_iFirstFrames = 100;
    		
    		m_bFirstUpdate = false;
    	}
    	
    	// Leaving the lock screen sets the counter to 0, so the warm-up and the static-image
    	// fade-in play again; entering it sets the counter to 100.
    	boolean bIsLockScreen2 = IsLockScreen(mActivityContext);
    	if (bIsLockScreen2 != m_bIsLockScreen)
    	{
    		if (m_bIsLockScreen)
    			m_iFirstFrames = 0;
    		else
    			m_iFirstFrames = 100;
    		m_bIsLockScreen = bIsLockScreen2;
    	}
    	
    	// Runs before the warm-up check, so inertia continues even while the animation is held.
    	CompleteScrollEnd();
    	
    	// During warm-up m_ShSunConst[3] is not written, and the sun uniform follows the current
    	// m_fSunAngle without advancing it.
    	if (m_iFirstFrames < 10)
		{
			m_fSunAngleDay = m_Navigator.GetAngle() + 2.356195f;
	    	m_ShSunConst[0] = (float)Math.cos(m_fSunAngle);
	    	m_ShSunConst[1] = (float)Math.sin(m_fSunAngle);
	    	m_ShSunConst[2] = 1.02f;
		}
    	else
    	{
    		m_iFirstFrames = 100;
    		
    		// TV-mode auto change acts like a double tap once the interval has passed; for
    		// example, an interval of 5 waits 300000 ms, and m_lStartTime restarts the wait.
    		if (m_bIsTVMode && m_iPlanetsChangeInterval > 0)
    		{
	    		long lCurrentTime = System.currentTimeMillis();
	            if (lCurrentTime - m_lStartTime > 60000 * m_iPlanetsChangeInterval)
	            {
	            	m_lStartTime = lCurrentTime;
	            	m_bDoubleTapCmd = true;
	            	InitiatePlanetChange();
	            }
    		}
    		
    		// The value passed to the fader rises from 0.1 (mode 20) to 1.0 (modes 11 and 10), and
    		// then falls from 0.9 to 0.1 over modes 9 to 1. The planet is replaced at mode 10,
    		// while the fader value is 1.0.
    		if (m_iChangePlanetMode > 0)
    		{
    			float fTransitionIntervalDivider = 10.0f;
    			float fPlanetFade = 0.0f;
    			if(m_iChangePlanetMode >= 10)
    			{
    				int iFadeStep = 20 - m_iChangePlanetMode;
    				fPlanetFade = iFadeStep;
    				fPlanetFade /= fTransitionIntervalDivider;
    				fPlanetFade += 1.0f/fTransitionIntervalDivider;
    				fPlanetFade = Math.min(fPlanetFade, 1.0f);
    				if (iFadeStep == 10)
    					ChangePlanet(false);
    			}
    			else if(m_iChangePlanetMode < 10)
    			{
    				fPlanetFade = m_iChangePlanetMode / fTransitionIntervalDivider;
    			}
    			m_Fader.SetCustomFade(fPlanetFade);
    			m_bFirstTimePlanetReady = true;
    			m_iChangePlanetMode--;
    		}
			m_Fader.Update(dForceMult);
			
	    	UpdateSun(dForceMult);
			UpdatePlanetByID(m_iCurrentPlanet, dForceMult);
	    	
			// A setting of 15, the default, gives a factor of 1.5 for the navigator and camera;
			// the planet, sun and fader use the raw dForceMult.
			float fAnimationSpeedCoefficient = m_sAnimationSpeed / 10.0f;
			double dUpdSec = dForceMult * fAnimationSpeedCoefficient;

			float fDoubleSpeedPU = 1.0f;
			// The orbital view turns the navigator at 0.55 of the normal-view rate.
			if (!m_bNormalView)
				fDoubleSpeedPU = 0.55f;
			
			m_Navigator.Update(dUpdSec * fDoubleSpeedPU);
	    	
	    	m_fSunAngleDay = m_Navigator.GetAngle() + 2.356195f; // Pi * 0.75 = 2.356195f;
	    	m_ShSunConst[0] = (float)Math.cos(m_fSunAngle);
	    	m_ShSunConst[1] = (float)Math.sin(m_fSunAngle);
	    	m_ShSunConst[2] = 1.02f; 
			
	    	// Receives the speed-scaled step, so camera glides follow the animation-speed setting.
	    	UpdateCameraDistanceAndOffset(dUpdSec);
			
	    	// Always evaluates to about 37.27 ((3.0 − 1.5) / 2.75 × 50 + 10).
	    	m_ShSunConst[3] = (3.0f - 1.5f) / 2.75f * 50 + 10;
    	}
    }
    
    /**
     * Maps a random value r to r × 2π − π, so r = 0.25 gives a starting angle of −π/2.
     */
    private void InitSunAngle()
	{
		m_fSunAngle = getRandom() * 6.283187f - 3.1415935f;
	}
    
    /**
     * Clears any added rotation and advances the navigator 200 unit steps, so the first frame
     * starts from an advanced state rather than the navigator's initial one.
     */
    private void InitNavigatorUpdates()
    {
    	m_Navigator.SetAddAngles(0.0f, 0.0f);
    	for (int i = 0; i < 200; i++)
    		m_Navigator.Update(1.0);
    }

    /**
     * Seeds the first camera glide: the start distance is 1.6 + 0.2·r, and the first two branches
     * need a start above 3.5 or above 2.25. For r up to 1 the loop therefore ends on its first
     * pass through the final else. Both restart flags are cleared so the gentler first-glide rules
     * in UpdateCameraDistanceAndOffset apply.
     */
    private void InitCameraDistanceAndOffset()
    {
    	m_distanceRestarted = false;
		m_offsXRestarted = false;
		
    	m_distTime2 = 0; m_offsXTime2 = 0;
    	m_distance = 1.6f + 0.2f * getRandom();
    	
    	do
    	{
	    	if (m_sCameraDistance == 3)
	    		m_distNew = 3.5f + 1.0f * getRandom();
	    	else
	    		m_distNew = 2.25f + 1.25f * getRandom();
	    	if (m_distance > 3.5f)
	    	{
	    		if ((m_distNew - m_distance < 1.5f) && (m_distNew - m_distance > -1.5f)) continue;
	    		if ((m_distNew - m_distance < 5.0f) && (m_distNew - m_distance > -5.0f))
	    			break;
	    	}
	    	else if (m_distance > 2.25f)
	    	{
	    		if ((m_distNew - m_distance < 1.5f) && (m_distNew - m_distance > -1.5f)) continue;
	    		if ((m_distNew - m_distance < 3.0f) && (m_distNew - m_distance > -3.0f))
	    			break;
	    	}
	    	else
	    		break;
    	}
    	while (true);
    	
    	// The glide lasts (1000 to 3000) × 0.3, that is 300 to 900 steps.
    	m_distTime = 1000.0f + 2000.0f * getRandom();
    	m_distTime *= 0.3f;
    	
    	// Linear step per frame; for example, gliding from 1.7 to 3.0 over 600 steps adds about
    	// 0.00217 per step.
    	m_distInc = (m_distNew - m_distance)/m_distTime;

    	// Pushes the start offset out of the middle band: r = 0.25 gives −0.2, then −1.5, so the
    	// magnitude is always at least 1.3.
    	m_offsX = -0.4f + 0.8f * getRandom();
    	if (m_offsX < 0)
    		m_offsX += -1.3f;
    	else
    		m_offsX += 1.3f;
    	
    	// The goal lies within ±0.5, so the first glide moves the target from the edge toward the
    	// centre.
    	m_offsXNew = -0.5f + 1.0f * getRandom();
    	
    	m_offsXTime = 1000.0f + 2000.0f * getRandom();
    	m_offsXTime *= 0.25f;
    	
    	m_offsXInc = (m_offsXNew - m_offsX)/m_offsXTime;

    	m_offsY = -0.4f + 0.8f * getRandom();
    	if (m_offsY < 0)
        	m_offsY += -1.3f;
        else
        	m_offsY += 1.3f;
    	m_offsYNew = -0.5f + 1.0f * getRandom();
    	// Y reuses the X duration so both axes arrive together.
    	m_offsYInc = (m_offsYNew - m_offsY)/m_offsXTime;
    }
    
    private void InitRandom()
    {
    	for (int i = 0; i < 20; i++)
    	{
    		getRandom();
    	}
    }
    
    /**
     * All randomness passes through this one FilteredRandomFloat, so extra draws anywhere shift
     * every later value.
     */
    private float getRandom()
	{
		return m_Rand.NextFloat();
	}
    
    /**
     * Moves the camera distance and target offset toward randomly chosen goals, easing in and out
     * with sine ramps, and picks new goals when a timer runs out. Timers advance by
     * dAnimationMult, which halves any frame slowness above 1 (3 becomes 2), while position steps
     * use the full dForceMult.
     */
    private void UpdateCameraDistanceAndOffset(double dForceMult)
    {
    	double dAnimationMult = dForceMult > 1.0f ? (dForceMult + 1.0f) / 2 : dForceMult;
    	
    	// While a pinch freeze is counting down, the distance stays where the user left it;
    	// m_distTime = -1 makes the first frame after the freeze pick a new goal from that
    	// distance.
    	if (m_zoomFreeze > 0)
    	{
    		m_zoomFreeze--;
    		m_distTime = -1;
    		m_distTime2 = 0;
    	}
    	else
    	{
	    	// After the first goal change, a new glide holds still for 300 steps and then eases in
	    	// over steps 300 to 480 with sin((t − 300)·π/360). For example, step 390 moves by
	    	// about 0.707 of the increment.
	    	if (m_distTime2 < 480)
	    	{
	    		if (m_distanceRestarted)
	    		{
	    			if (m_distTime2 >= 300)
	    				m_distance += (float)(m_distInc * Math.sin((m_distTime2 - 300) * 3.14/360) * dForceMult);
	    		}
	    		else
	    			m_distance += (float)(m_distInc * dForceMult);
	    	}
	    	else if (m_distTime < 480)
	    	{
	    		if (m_distTime >= 300)
	    			m_distance += (float)(m_distInc * Math.sin((m_distTime - 300) * 3.14/360) * dForceMult);
	    	}
	    	else
	    		m_distance += (float)(m_distInc * dForceMult);
	    		
	    	// Before the first goal change the distance may go down to 1.6; afterwards the floor
	    	// is 1.8000001. The ceiling is always 4.5.
	    	if (m_distanceRestarted)
	    	{
	    		m_distance = Math.max(1.8000001f, m_distance);
	    	}
	    	else
	    		m_distance = Math.max(1.60f, m_distance);

	    	m_distance = Math.min(4.5f, m_distance);
	    	
	    	m_distTime2 += 1.0f * dAnimationMult; m_distTime -= 1.0f * dAnimationMult;
			if (m_distTime < 0)
			{
				if(!m_distanceRestarted)
				{
					// The restart flag flips only once the distance has reached 1.8000001, so the
					// first glide can end below that floor without a jump.
					if (m_distance >= 1.8000001f)
					{
						m_distanceRestarted = true;
					}
				}
				
				float fCoeffTime = 1.0f;
				// time coefficient of the last rejected candidate, used when no candidate fits
				float fCoeffTimeRejected = 1.0f;
				int iPass = 0;
				
				// Draws goal candidates. First a random 0 to 29 values are skipped, then a band
				// value picks a range: up to 0.25 gives 1.80–2.05, up to 0.6 gives 1.85–2.25,
				// below 0.85 gives 2.25–3.25, and otherwise 3.25–4.5. Settings 1, 2 and 3 restrict
				// the band to near, middle or far.
				while (true)
				{
					// After 200 passes the last candidate stays as the goal, or the previous goal
					// if every draw was rejected by the band filter, and the last rejection's time
					// factor is used.
					if (++iPass > 200)
					{
						fCoeffTime = fCoeffTimeRejected;
						break;
					}
					int iRand = (int)(getRandom() * 30.0); 
					for (int i = 0; i < iRand; i++)
						getRandom();
					float fRandValue = getRandom();
					if (m_sCameraDistance == 1 && fRandValue > 0.6f)
						continue;
					if (m_sCameraDistance == 2 && (fRandValue <= 0.6f || fRandValue >= 0.85f))
						continue;
					if (m_sCameraDistance == 3 && fRandValue < 0.85f)
						continue;

					if (fRandValue <= 0.25f)
				    	m_distNew = 1.8000001f + 0.25f * getRandom();
				    else if (fRandValue <= 0.6f)
				    	m_distNew = 1.85f + 0.40f * getRandom();
				    else if (fRandValue < 0.85f)
				    	m_distNew = 2.25f + 1.0f * getRandom();
				    else	
				    	m_distNew = 3.25f + 1.25f * getRandom();
					
			    	float dist1 = m_distNew - m_distance;
			    	// Setting 0 accepts only jumps in a window that depends on the current
			    	// distance, and nearer starts get longer glides. For example, at 2.0 a
			    	// candidate of 3.0 (jump 1.0, inside 0.5 to 2.5) is accepted with factor 2.0.
			    	if (m_sCameraDistance == 0)
			    	{
				    	if (m_distance > 4.0f)
				    	{
				    		if (!((dist1 < 2.5f) && (dist1 > -2.5f)) && (dist1 < 5.0f) && (dist1 > -5.0f))
				    			break;
				    		fCoeffTimeRejected = 1.0f;
				    	}
				    	else if (m_distance > 2.5f)
				    	{
				    		if (!((dist1 < 1.5f) && (dist1 > -1.5f)) && (dist1 < 3.5f) && (dist1 > -3.5f))
				    		{
				    			fCoeffTime = 1.5f;
				    			break;
				    		}
				    		fCoeffTimeRejected = 1.5f;
				    	}
				    	else
				    	{
				    		if (!((dist1 < 0.5f) && (dist1 > -0.5f)) && (dist1 < 2.5f) && (dist1 > -2.5f)) 
				    		{
				    			fCoeffTime = 2.0f;
					    		break;
				    		}
				    		fCoeffTimeRejected = 2.0f;
				    	}
			    	}
			    	else if (m_sCameraDistance == 1)
			    	{
			    		// Settings 1 to 3 accept the first candidate in their band and only
			    		// lengthen the glide for big jumps: above 4.0 gives ×2, and above 2.5
			    		// (setting 1) or 3.0 (others) gives ×1.5.
			    		if(dist1 < 0) dist1 = -dist1;
				    	if (dist1 > 4.0f)
				    		fCoeffTime = 2.0f;
				    	else if (dist1 > 2.5f)
				    		fCoeffTime = 1.5f;
				    	break;
			    	}
			    	else
			    	{
			    		if(dist1 < 0) dist1 = -dist1;
				    	if (dist1 > 4.0f)
				    		fCoeffTime = 2.0f;
				    	else if (dist1 > 3.0f)
				    		fCoeffTime = 1.5f;
				    	break;
			    	}
				}
				
			    m_distTime2 = 0;
				// Duration is factor × 0.5 × (1000 to 3000) steps; for example, factor 2.0 gives
				// 1000 to 3000 steps.
				m_distTime = fCoeffTime * 0.5f * (1000.0f + 2000.0f * getRandom());
				m_distInc = (m_distNew - m_distance)/m_distTime;
			}
    	}
		
    	// The offset uses a shorter sine ramp of 90 steps at each end of its glide, measured in
    	// degrees through 3.14/180.
    	if (m_offsXTime2 < 90)
		{
			m_offsX += (float)(m_offsXInc * Math.sin(m_offsXTime2 * 3.14/180) * dForceMult);
			m_offsY += (float)(m_offsYInc * Math.sin(m_offsXTime2 * 3.14/180) * dForceMult);
		}
		else if (m_offsXTime < 90)
		{
			m_offsX += (float)(m_offsXInc * Math.sin(m_offsXTime * 3.14/180) * dForceMult);
			m_offsY += (float)(m_offsYInc * Math.sin(m_offsXTime * 3.14/180) * dForceMult);
		}
		else
		{
			m_offsX += (float)(m_offsXInc * dForceMult);
			m_offsY += (float)(m_offsYInc * dForceMult);
		}
		
		// The first glide may start beyond ±1.7; after the first goal change both axes are held
		// within that range.
		if (m_offsXRestarted)
		{
			m_offsX = Math.max(-1.70f, m_offsX);
			m_offsX = Math.min(1.70f, m_offsX);
			m_offsY = Math.max(-1.70f, m_offsY);
			m_offsY = Math.min(1.70f, m_offsY);
		}
		
		m_offsXTime2 += 1.0f * dAnimationMult; m_offsXTime -= 1.0f * dAnimationMult;
		// New offset goals: X within ±1.3 and Y within ±1.1, both shrunk by 0.6 when the camera is
		// nearer than 2.25. Each goal is redrawn up to 200 times to keep the jump under 1.75.
		if (m_offsXTime < 0)
		{
			m_offsXRestarted = true;
			int iPassX = 0;
			float dist1;
			do
			{
				iPassX++;
				if (m_distance < 2.25f)
					m_offsXNew = (-1.3f + 2.6f * getRandom()) * 0.6f;
				else
					m_offsXNew = -1.3f + 2.6f * getRandom();
				dist1 = m_offsXNew - m_offsX;
			}
			while (!(dist1 < 1.75f && dist1 > -1.75f) && iPassX <= 200);
			// The offset glide lasts (1000 to 3000) × 0.75, that is 750 to 2250 steps, shared by X
			// and Y.
			m_offsXTime = 1000.0f + 2000.0f * getRandom();
			m_offsXTime *= 0.75f;
			m_offsXInc = (m_offsXNew - m_offsX)/m_offsXTime;
			
			int iPassY = 0;
			float dist2;
			do
			{
				iPassY++;
				if (m_distance < 2.25f)
					m_offsYNew = (-1.1f + 2.2f * getRandom()) * 0.6f;
				else
					m_offsYNew = -1.1f + 2.2f * getRandom();
				dist2 = m_offsYNew - m_offsY;
			}
			while (!(dist2 < 1.75f && dist2 > -1.75f) && iPassY <= 200);
			
			m_offsXTime2 = 0;
			m_offsYInc = (m_offsYNew - m_offsY)/m_offsXTime;
		}
    }
    
    /**
     * Chooses which sun angle to send to the shaders. The orbiting angle is used when the night
     * side is enabled for the current view type, but only on body 2 if the Earth-only option is
     * set. Otherwise the view-tied day angle is used. With no body (1000) the orbiting angle is
     * always used. Only slots 0 and 1 of the sun uniform are written.
     */
    private void prepareSunPosition()
    {
    	float fSunAngleNew = m_fSunAngleDay;
    	if (m_bNormalView)
    	{
    		if (m_bShowNightSideStandard)
    		{
    			fSunAngleNew = m_fSunAngle;
    			if (m_bShowNightSideEarthOnly && m_iCurrentPlanet != 2)
    				fSunAngleNew = m_fSunAngleDay;
    		}
    	}
    	else
    	{
    		if (m_bShowNightSideOrbital)
    		{
    			fSunAngleNew = m_fSunAngle;
    			if (m_bShowNightSideEarthOnly && m_iCurrentPlanet != 2)
    				fSunAngleNew = m_fSunAngleDay;
    		}
    	}
    	float fSunAngleResAngle = fSunAngleNew;
    	if (m_iCurrentPlanet == 1000)
    		fSunAngleResAngle = m_fSunAngle;
    	
		m_ShSunConst[0] = (float)Math.cos(fSunAngleResAngle);
    	m_ShSunConst[1] = (float)Math.sin(fSunAngleResAngle);
    }
    
    /**
     * Scales the target offset by distance so a near camera shifts less: 1.6 gives 0.43, 2.5 gives
     * 0.7, and from 3.5 upward the scale is 1.0, which joins the formula without a jump.
     */
    private float GetDistScaler()
	{
    	float fScaler = 1.0f;
		if (m_distance < 3.5f)
			fScaler = 0.4f + (m_distance - 1.5f)/2.0f * 0.6f;
		return fScaler;
	}    

	/**
	 * Size factor for the sun glare: 0.554 at distance 1.6 and about 0.471 at 4.5.
	 */
	private float getScaler()
	{
		return 0.6f - m_distance/35.0f;
	}
	
	/**
	 * Draws the static image and the fader as flat blended layers with depth test, culling and
	 * depth writes off, then restores that state for the next frame.
	 */
	private void RenderStaticWallpaper()
	{
		if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady) 
		{
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glDepthMask(false);
			GLES20.glEnable(GLES20.GL_BLEND);
			
			m_Wallpaper.Draw();
			m_Fader.Draw(mMVPMatrix);
			
			GLES20.glDisable(GLES20.GL_BLEND);
			GLES20.glEnable(GLES20.GL_CULL_FACE);
			GLES20.glEnable(GLES20.GL_DEPTH_TEST);
			GLES20.glDepthMask(true);
		}
	}
    
    /**
     * Draws the live scene in stages, rechecking the lifecycle flags between them. The sky is
     * drawn with only the view direction. Next comes the camera for the chosen view, then sun
     * glare, the body, the glare overlay, and the fader under a fixed camera. Depth state is
     * switched off for the sky and fader and back on for the body.
     */
    private void RenderLiveWallpaper()
    {
    	if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady) 
		{
	    	m_Navigator.GetCameraInfoSph(m_pos, m_targ, m_up);
	        
	    	m_viewVec.setX(m_targ.getX() - m_pos.getX());
	    	m_viewVec.setY(m_targ.getY() - m_pos.getY());
	    	m_viewVec.setZ(m_targ.getZ() - m_pos.getZ());
	    	m_viewVec.NormalizeIn();
	    	// For top and bottom orbital positions the up vector is rolled a quarter turn around
	    	// the view direction, matching the axis swap in onScrollChanged.
	    	if (!m_bNormalView && (m_iOrbitalPosition == 4 || m_iOrbitalPosition == 3))
			{
				double dAngle = 1.57079632679485;
				if (m_iOrbitalPosition == 3)
					dAngle = -dAngle;

				m_tmpRotVec.setX(m_viewVec.getX());
				m_tmpRotVec.setY(m_viewVec.getY());
				m_tmpRotVec.setZ(m_viewVec.getZ());
				m_tmpViewVec.setX(m_up.getX());
				m_tmpViewVec.setY(m_up.getY());
				m_tmpViewVec.setZ(m_up.getZ());
	    		
				m_up.setX(m_tmpViewVec.RotateVectorCC_X(m_tmpRotVec, dAngle));
				m_up.setY(m_tmpViewVec.RotateVectorCC_Y(m_tmpRotVec, dAngle));
				m_up.setZ(m_tmpViewVec.RotateVectorCC_Z(m_tmpRotVec, dAngle));
	    		
				m_up.NormalizeIn();
			}
	    	
	    	// The sky camera sits 99 units back along the view direction and looks at the origin,
	    	// so the sky turns with the camera but ignores zoom and offsets.
	    	Matrix.setLookAtM(mViewMatrix, 0, -99.0f*m_viewVec.getX(), -99.0f*m_viewVec.getY(), -99.0f*m_viewVec.getZ(), 0f, 0f, 0f, m_up.getX(), m_up.getY(), m_up.getZ());
	
			ResizeForSky();
			GLES20.glDisable(GLES20.GL_DEPTH_TEST);
			GLES20.glDisable(GLES20.GL_CULL_FACE);
			GLES20.glDepthMask(false);
			
			if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady) 
			{
				m_Sky.Draw(mMVPMatrix, m_sSkyBrightness, m_sSkySaturation);
		
				GLES20.glEnable(GLES20.GL_CULL_FACE);
				GLES20.glEnable(GLES20.GL_DEPTH_TEST);
				GLES20.glDepthMask(true);
				
				// Normal view puts the eye m_distance back along the view direction and aims at
				// the scaled offset, so the body drifts off-centre in world X and Y.
				float fScaler = GetDistScaler();
				if (m_bNormalView)
				{
					m_pos.setX(-m_distance * m_viewVec.getX());
					m_pos.setY(-m_distance * m_viewVec.getY());
					m_pos.setZ(-m_distance * m_viewVec.getZ());
			    	
					m_targ.setX(m_offsX * fScaler);
					m_targ.setY(m_offsY * fScaler);
					m_targ.setZ(0.0f);
			    	
			    	m_viewVec.setX(m_targ.getX() - m_pos.getX());
			    	m_viewVec.setY(m_targ.getY() - m_pos.getY());
			    	m_viewVec.setZ(m_targ.getZ() - m_pos.getZ());
			    	m_viewVec.NormalizeIn();
	
		        	m_ShEyePos[0] = m_pos.getX(); m_ShEyePos[1] = m_pos.getY(); m_ShEyePos[2] = m_pos.getZ(); m_ShEyePos[3] = 1.0f;
		        	m_OffsetPlanet[0] = 0.0f; m_OffsetPlanet[1] = 0.0f; m_OffsetPlanet[2] = 0.0f; m_OffsetPlanet[3] = 1.0f;
				}
				else
				{
					// Orbital view starts the eye at m_fOrbitalDistance along the view vector,
					// which is negative after generateOrbitalPosition. View and up are then turned
					// by m_fOrbitalAngle around world Y, and the target is placed one orbital
					// distance back along the turned view.
					m_pos.setX(m_fOrbitalDistance * m_viewVec.getX());
					m_pos.setY(m_fOrbitalDistance * m_viewVec.getY());
					m_pos.setZ(m_fOrbitalDistance * m_viewVec.getZ());
					
					m_tmpRotVec.setX(0.0f);
					m_tmpRotVec.setY(1.0f);
					m_tmpRotVec.setZ(0.0f);
					m_tmpViewVec.setX(m_viewVec.getX());
					m_tmpViewVec.setY(m_viewVec.getY());
					m_tmpViewVec.setZ(m_viewVec.getZ());
					
					m_viewVec.setX(m_tmpViewVec.RotateVectorCC_X(m_tmpRotVec, m_fOrbitalAngle));
					m_viewVec.setY(m_tmpViewVec.RotateVectorCC_Y(m_tmpRotVec, m_fOrbitalAngle));
					m_viewVec.setZ(m_tmpViewVec.RotateVectorCC_Z(m_tmpRotVec, m_fOrbitalAngle));
					m_viewVec.NormalizeIn();
	
					m_tmpViewVec.setX(m_up.getX());
					m_tmpViewVec.setY(m_up.getY());
					m_tmpViewVec.setZ(m_up.getZ());
					
					m_up.setX(m_tmpViewVec.RotateVectorCC_X(m_tmpRotVec, m_fOrbitalAngle));
					m_up.setY(m_tmpViewVec.RotateVectorCC_Y(m_tmpRotVec, m_fOrbitalAngle));
					m_up.setZ(m_tmpViewVec.RotateVectorCC_Z(m_tmpRotVec, m_fOrbitalAngle));
					m_up.NormalizeIn();
					
					m_targ.setX(m_pos.getX() - m_fOrbitalDistance * m_viewVec.getX());
					m_targ.setY(m_pos.getY() - m_fOrbitalDistance * m_viewVec.getY());
					m_targ.setZ(m_pos.getZ() - m_fOrbitalDistance * m_viewVec.getZ());
					
					m_viewVec.setX(m_targ.getX() - m_pos.getX());
			    	m_viewVec.setY(m_targ.getY() - m_pos.getY());
			    	m_viewVec.setZ(m_targ.getZ() - m_pos.getZ());
			    	m_viewVec.NormalizeIn();
	
		        	m_ShEyePos[0] = m_pos.getX(); m_ShEyePos[1] = m_pos.getY(); m_ShEyePos[2] = m_pos.getZ(); m_ShEyePos[3] = 1.0f;
		        	m_OffsetPlanet[0] = 0.0f; m_OffsetPlanet[1] = 0.0f; m_OffsetPlanet[2] = 0.0f; m_OffsetPlanet[3] = 1.0f;
				}
				
				// Must run after the view type and current body are settled, because the sun draw
				// and the body draw both read m_ShSunConst.
				prepareSunPosition();
		        
				Matrix.setLookAtM(mViewMatrix, 0, m_pos.getX(), m_pos.getY(), m_pos.getZ(), m_targ.getX(), m_targ.getY(), m_targ.getZ(), m_up.getX(), m_up.getY(), m_up.getZ());
		        ResizeMain();
		        
		        // Glare is drawn only when the night side is allowed for this view type, or when
		        // there is no body.
		        if ((m_bShowNightSideStandard && m_bNormalView) || (m_bShowNightSideOrbital && !m_bNormalView) || m_iCurrentPlanet == 1000)
				{
					// The sun sits 12.5 units out in the XZ plane at the chosen angle.
					m_tmPos[0] = 12.5f * m_ShSunConst[0]; m_tmPos[1] = 0.0f; m_tmPos[2] = 12.5f * m_ShSunConst[1];
					m_tmUp[0] = m_up.getX(); m_tmUp[1] = m_up.getY(); m_tmUp[2] = m_up.getZ();
					m_tmpViewVec.setX(m_up.getX());
					m_tmpViewVec.setY(m_up.getY());
					m_tmpViewVec.setZ(m_up.getZ());
					// The right vector is the negated, normalised cross product of up and view.
					m_tmpViewVec.CrossIn(m_viewVec);
					m_tmpViewVec.NormalizeIn();
					m_tmpRotVec.setX(m_tmpViewVec.getX());
					m_tmpRotVec.setY(m_tmpViewVec.getY());
					m_tmpRotVec.setZ(m_tmpViewVec.getZ());
					m_tmRight[0] = -m_tmpRotVec.getX(); m_tmRight[1] = -m_tmpRotVec.getY(); m_tmRight[2] = -m_tmpRotVec.getZ();
					m_tmView[0] = m_viewVec.getX(); m_tmView[1] = m_viewVec.getY(); m_tmView[2] = m_viewVec.getZ();
					m_tmCamEye[0] = m_pos.getX(); m_tmCamEye[1] = m_pos.getY(); m_tmCamEye[2] = m_pos.getZ();
					m_tmCamTarg[0] = m_targ.getX(); m_tmCamTarg[1] = m_targ.getY(); m_tmCamTarg[2] = m_targ.getZ();
					
					// DrawAfterPlanet reuses these arrays, so nothing between the two calls may
					// change them.
					m_Sun.DrawBeforePlanet(mMVPMatrix, getScaler(), m_tmCamEye, m_tmCamTarg, m_tmView, m_tmPos, m_tmRight, m_tmUp, m_iCurrentPlanet == 1000);
				}
		        
				if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady) 
				{
			        DrawPlanetByID(m_iCurrentPlanet, mMVPMatrix, mViewMatrix, mProjectionMatrix, m_ShEyePos, m_ShSunConst, m_OffsetPlanet, m_sPlanetBrightness, m_sPlanetSaturation);
			        
					if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady) 
					{
						if ((m_bShowNightSideStandard && m_bNormalView) || (m_bShowNightSideOrbital && !m_bNormalView) || m_iCurrentPlanet == 1000)
							m_Sun.DrawAfterPlanet(mMVPMatrix, getScaler(), m_tmCamEye, m_tmCamTarg, m_tmView, m_tmPos, m_tmRight, m_tmUp, m_iCurrentPlanet == 1000);
						
			            // The fader is drawn under a fixed camera at z = 2 so it covers the screen
			            // whatever the scene camera does.
			            Matrix.setLookAtM(mViewMatrix, 0, 0f, 0f, 2.0f, 0f, 0f, 0f, 0f, 1.0f, 0f);
			            ResizeMain();
						
			            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
						GLES20.glDisable(GLES20.GL_CULL_FACE);
						GLES20.glDepthMask(false);
						GLES20.glEnable(GLES20.GL_BLEND);
						m_Fader.Draw(mMVPMatrix);
						GLES20.glDisable(GLES20.GL_BLEND);
						GLES20.glEnable(GLES20.GL_CULL_FACE);
						GLES20.glEnable(GLES20.GL_DEPTH_TEST);
						GLES20.glDepthMask(true);
					}
				}
			}
		}
    }
    
    /**
     * Picks the scene. The static image shows only if enabled and outside preview and daydream. On
     * the lock screen the live scene is drawn instead. Elsewhere, during the first 5 warm-up
     * frames the live scene is drawn under a fading image (counter 2 gives opacity 0.4).
     */
    private void RenderScene()
    {
    	if (m_sUseWallpaper && !m_bPreviewMode && !m_bDayDreamOn)
		{
			if (m_bIsLockScreen)
				RenderLiveWallpaper();
			else
			{
				if(m_iFirstFrames < 5)
				{
					RenderLiveWallpaper();
					m_Wallpaper.SetCustomOpacity(m_iFirstFrames / 5.0f);
				}
				else
					m_Wallpaper.ResetOpacity();
				
				RenderStaticWallpaper();
			}
		}
    	else
    		RenderLiveWallpaper();
    }
    
    /**
     * The sky pass uses a wider field of view in portrait (77.14° against 51.43°) and a far plane
     * of 210 so the sky camera 99 units out still fits.
     */
    private void ResizeForSky()
    {
		float fFovY = 51.42857f;
		if (m_fAspect < 1.0f)
			fFovY = 77.14285f;
        Matrix.perspectiveM(mProjectionMatrix, 0, fFovY, m_fAspect, 0.01f, 210.0f);

        Matrix.setIdentityM( mModelMatrix, 0 );
        // The multiply order gives projection × view × model in the shared MVP matrix.
        Matrix.multiplyMM( mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0 );
        Matrix.multiplyMM( mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0 );
    }
    
    private void ResizeMain()
    {
		// 72 × 5/8 gives 45° in landscape.
		float fFovY = 72.0f * 5.0f/8.0f;
		if (m_fAspect < 1.0f)
			fFovY = 67.5f;
        
        Matrix.perspectiveM(mProjectionMatrix, 0, fFovY, m_fAspect, 0.01f, 35.0f);

        Matrix.setIdentityM( mModelMatrix, 0 );
        Matrix.multiplyMM( mMVPMatrix, 0, mViewMatrix, 0, mModelMatrix, 0 );
        Matrix.multiplyMM( mMVPMatrix, 0, mProjectionMatrix, 0, mMVPMatrix, 0 );
    }
    
    /**
     * Starts the 20-frame swap countdown only when the helper reports the bonus planets as
     * enabled; otherwise the request is dropped.
     */
    public void InitiatePlanetChange()
	{
		SharedPreferences sharedPreferences = mActivityContext.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
		if (m_BonusPlanetsHelper.IsBonusPlanetsActivatedAndEnabled(sharedPreferences, true))
			m_iChangePlanetMode = 20;
	}
    
    private void SavePlanetID(int iNewPlanetID)
    {
    	if (m_bIsLockScreen)
    	{
    		m_BonusPlanetsHelper.SetDesktopPlanetID(iNewPlanetID);
    	}
    	else
    	{
    		m_BonusPlanetsHelper.SetDesktopPlanetID(iNewPlanetID);
    	}
    }
    
    private void SaveAllPlanetsUnlockedState()
    {
    	m_BonusPlanetsHelper.SetPlanetTime("PLANET_IDX_NIBIRU", 100);
    }
    
    /**
     * Called on every draw of the current body. When that body's Init reports success, the shared
     * texture buffers are released once all bodies, sun and sky have textures, and a background
     * collection is requested, except on the very first call.
     */
    private void InitPlanetByID(int iPlanetID)
    {
    	boolean bSuccess = false;
    	switch (iPlanetID)
    	{
    	case 0:

    		bSuccess = m_Mercury.Init();
    		break;
    	case 1:

    		bSuccess = m_Venus.Init();
    		break;
    	case 2:

    		bSuccess = m_Earth.Init();
    		break;
    	case 3:

    		bSuccess = m_Moon.Init();
    		break;
    	case 4:

    		bSuccess = m_Mars.Init();
    		break;
    	case 5:

    		bSuccess = m_Jupiter.Init();
    		break;
    	case 6:

    		bSuccess = m_Saturn.Init();
    		break;
    	case 7:

    		bSuccess = m_Uranus.Init();
    		break;
    	case 8:

    		bSuccess = m_Neptune.Init();
    		break;
    	default:
    		break;
    	}
    	
    	if(bSuccess)
    	{
            if (IsAllPlanetsLoaded())
    			m_MemMgr.DestroyTextureBuffers();
            if(!m_bFirstPlanetInit)
            	FullFreeMemory();
    	}
    	m_bFirstPlanetInit = false;
    }
	private boolean m_bFirstPlanetInit;
    
    /**
     * Ids outside 0 to 8, including 1000, update nothing.
     */
    private void UpdatePlanetByID(int iPlanetID, double dForceMult)
    {
    	switch (iPlanetID)
    	{
    	case 0:

    		m_Mercury.Update(dForceMult);
    		break;
    	case 1:

    		m_Venus.Update(dForceMult);
    		break;
    	case 2:

    		m_Earth.Update(dForceMult);
    		break;
    	case 3:

    		m_Moon.Update(dForceMult);
    		break;
    	case 4:

    		m_Mars.Update(dForceMult);
    		break;
    	case 5:

    		m_Jupiter.Update(dForceMult);
    		break;
    	case 6:

    		m_Saturn.Update(dForceMult);
    		break;
    	case 7:

    		m_Uranus.Update(dForceMult);
    		break;
    	case 8:

    		m_Neptune.Update(dForceMult);
    		break;
    	default:
    		break;
    	}
    }
    
    /**
     * Initialises the body lazily and then draws it only if it reports being initialised. Earth
     * also takes its colour mode, secondary-body flag and separate view and projection matrices,
     * and the Moon takes the secondary-body flag.
     */
    public void DrawPlanetByID(int iPlanetID, float[] viewProjectionMatrix, float[] viewMatrix, float[] projectionMatrix, float[] eyePos, float[] sunPos, float[] offset, int iPlanetLightBase, int iPlanetSaturationBase)
    {
    	InitPlanetByID(iPlanetID);
    	if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady) 
		{
	    	switch (iPlanetID)
	    	{
	    	case 0:
	    		if (m_Mercury.IsInited())
	    			m_Mercury.Draw(viewProjectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase);
	    		break;
	    	case 1:
	    		if (m_Venus.IsInited())
	    			m_Venus.Draw(viewProjectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase);
	    		break;
	    	case 2:
	    		if (m_Earth.IsInited())
				{
					m_Earth.SetColorMode(m_sEarthColor);
					m_Earth.Draw(viewProjectionMatrix, viewMatrix, projectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase, m_bShowSecondaryPlanet);
				}
	    		break;
	    	case 3:
	    		if (m_Moon.IsInited())
	    			m_Moon.Draw(viewProjectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase, m_bShowSecondaryPlanet);
	    		break;
	    	case 4:
	    		if (m_Mars.IsInited())
	    			m_Mars.Draw(viewProjectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase);
	    		break;
	    	case 5:
	    		if (m_Jupiter.IsInited())
	    			m_Jupiter.Draw(viewProjectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase);
	    		break;
	    	case 6:
	    		if (m_Saturn.IsInited())
	    			m_Saturn.Draw(viewProjectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase);
	    		break;
	    	case 7:
	    		if (m_Uranus.IsInited())
	    			m_Uranus.Draw(viewProjectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase);
	    		break;
	    	case 8:
	    		if (m_Neptune.IsInited())
	    			m_Neptune.Draw(viewProjectionMatrix, eyePos, sunPos, offset, iPlanetLightBase, iPlanetSaturationBase);
	    		break;
	    	default:
	    		break;
	    	}
		}
    }
    
    /**
     * True only when all nine bodies have textures and the sun and sky are initialised.
     */
    private boolean IsAllPlanetsLoaded()
	{
		return m_Mercury.IsTexturesInited() && m_Venus.IsTexturesInited() && m_Earth.IsTexturesInited() && m_Moon.IsTexturesInited() 
				&& m_Mars.IsTexturesInited() && m_Jupiter.IsTexturesInited() && m_Saturn.IsTexturesInited() && m_Uranus.IsTexturesInited()
				&& m_Neptune.IsTexturesInited() && m_Sun.IsInited() && m_Sky.IsInited();
	}
    
    /**
     * Linear scan that returns true on the first matching entry.
     */
    public boolean IsPlanetAvailiable(int[] arrOfOpenedPlanets, int iPlanetID)
	{
    	int len = arrOfOpenedPlanets.length;
    	for (int i = 0; i < len; i++)
    	{
    		if (arrOfOpenedPlanets[i] == iPlanetID)
    			return true;
    	}
    	return false;
	}
    
    /**
     * Turns the sun by speed × dForceMult × 0.0005 radians. With speed 3 that is 0.0015 per 33 ms
     * frame, about 4189 frames per turn, and the angle is wrapped to ±2π.
     */
    private void UpdateSun(double dForceMult)
	{
		float fAnimationSpeed2 = 0.0005f;
		m_fSunAngle += m_sSunSpeed * ((float)dForceMult * fAnimationSpeed2);
		if (m_fSunAngle > 6.283187f)
			m_fSunAngle -= 6.283187f;
		else if (m_fSunAngle < -6.283187f)
			m_fSunAngle += 6.283187f;
		
		m_Sun.Update(dForceMult);
	}
    
    /**
     * Picks the next body from the available list. An empty list gives 1000, one entry gives that
     * entry, and two entries outside the first selection give the one that is not current.
     * Otherwise up to 100 random draws are made, avoiding the current body and, with five or more,
     * the previous one, and the last draw is kept if none qualifies. The while loop always exits
     * on its first pass.
     */
    public int GetNewPlanet(int[] arrOfPlanets, int iCurrentPlanet, int iPreviousPlanet, boolean bFirstSelect)
	{
		int iPlanetCount = arrOfPlanets.length;
		boolean isNotFound = true;
		int iNewPlanet = 2;
		while(isNotFound)
		{
			iNewPlanet = 2;
			// the list of available planets ends at the first negative entry
			for (int i = 0; i < arrOfPlanets.length; i++)
			{
				if (arrOfPlanets[i] < 0)
				{
					iPlanetCount = i;
					break;
				}
			}
			if (iPlanetCount == 0)
			{
				iNewPlanet = 1000;
				break;
			}
			if (iPlanetCount == 1)
			{
				iNewPlanet = arrOfPlanets[0];
				break;
			}
			if (iPlanetCount == 2)
			{
				if (!bFirstSelect)
				{
					if (arrOfPlanets[0] == iCurrentPlanet)
					{
						iNewPlanet = arrOfPlanets[1];
						break;
					}
					else
					{
						iNewPlanet = arrOfPlanets[0];
						break;
					}
				}
			}
			for (int iTry = 0; iTry < 100; iTry++)
			{
				// Clamps the index in case the random value reaches 1.0.
				int iRandom = (int)(getRandom() * iPlanetCount);
				if (iRandom >= iPlanetCount)
					iRandom = iPlanetCount - 1;
				iNewPlanet = arrOfPlanets[iRandom];
	    		if (iPlanetCount < 5 && iNewPlanet != iCurrentPlanet)
					break;
				else if (iPlanetCount >= 5 && iNewPlanet != iCurrentPlanet && iNewPlanet != iPreviousPlanet)
					break;
			}
			break;
		}
		return iNewPlanet;
	}
    
	/**
	 * Rereads settings, switches the view type, and picks the body. With "all views" the new type
	 * is the opposite of the one before ReadSettings, so views alternate and ReadSettings' random
	 * pick is overridden.
	 */
	private void ChangePlanet(boolean bFirstTime)
	{
		boolean bOldViewState = m_bNormalView;
		ReadSettings();
		if(m_bAllViewEnabled)
		{
			m_bNormalView = !bOldViewState;
		}

		if(!m_bNormalView)
		{
			generateOrbitalPosition();
		}
		
		SharedPreferences sharedPreferences = mActivityContext.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
		
		int[] arrOfPlanets = m_BonusPlanetsHelper.GetAllAvailablePlanets(sharedPreferences, true);
		// A double tap saves a freshly picked body. With auto change off, the saved id is then
		// read back below, so the tapped choice is what appears.
		if (m_bDoubleTapCmd)
		{
			m_bDoubleTapCmd = false;
			int iNewPlanet = GetNewPlanet(arrOfPlanets, m_iCurrentPlanet, m_iPreviousPlanet, bFirstTime);
			SavePlanetID(iNewPlanet);
		}
		
		int iNewPlanet;
		
		if (m_bPlanetsAutoChangeEnabled)
		{
			iNewPlanet = GetNewPlanet(arrOfPlanets, m_iCurrentPlanet, m_iPreviousPlanet, bFirstTime);
			SavePlanetID(iNewPlanet);
		}
		else
		{
			if (m_bIsLockScreen)
		    {
				iNewPlanet = m_BonusPlanetsHelper.GetDesktopPlanetID();
			}
			else
			{
				iNewPlanet = m_BonusPlanetsHelper.GetDesktopPlanetID();
			}

			// Falls back to body 2 when the saved id is not in the available list.
			if (!IsPlanetAvailiable(arrOfPlanets, iNewPlanet))
				iNewPlanet = 2;
		}
		// The previous body is kept so GetNewPlanet can avoid returning to it.
		m_iPreviousPlanet = m_iCurrentPlanet;
		m_iCurrentPlanet = iNewPlanet;
	}
	/**
	 * Picks one enabled orbital side at random and a matching distance and angle. The distance is
	 * −1.6 − 0.3r and the angle −0.4 − 0.2r′ − 0.2·(0.3 − 0.3r)/0.3, so nearer eyes get a wider
	 * angle. For example, r = 0.5 and r′ = 0.5 give −1.75 and −0.6. The right side mirrors the
	 * angle.
	 */
	private void generateOrbitalPosition()
	{
		int iEnabledPositions[] = {0,0,0,0};
		int iCnt = 0;
		if (m_bOrbitalLeft)
			iEnabledPositions[iCnt++] = 1;
		if (m_bOrbitalRight)
			iEnabledPositions[iCnt++] = 2;
		if (m_bOrbitalTop)
			iEnabledPositions[iCnt++] = 3;
		if (m_bOrbitalBottom)
			iEnabledPositions[iCnt++] = 4;
		// The 0.99 factor keeps the index below the count; the checks below clamp it anyway.
		int iPos = (int)(iCnt * 0.99f * getRandom());
		if (iPos >= iCnt)
			iPos = iCnt - 1;
		if (iPos < 0)
			iPos = 0;
		m_iOrbitalPosition = iEnabledPositions[iPos];
		float fRandom = 0.3f * getRandom();
		float fRandom1 = 0.2f * getRandom();
		m_fOrbitalDistance = -1.6f - fRandom;
		m_fOrbitalAngle = -0.4f - fRandom1 - 0.2f * ((0.3f - fRandom) / 0.3f);
		if (m_iOrbitalPosition == 2)
			m_fOrbitalAngle = - m_fOrbitalAngle;
	}
	
	/**
	 * Sets the viewport and aspect ratio; this projection is replaced by ResizeForSky and
	 * ResizeMain before anything is drawn.
	 */
	public void onConfigurationChanged(int width, int height)
    {
		GLES20.glViewport(0, 0, width, height);
		
	    m_fAspect = (float)width / (float)height;

	    Matrix.perspectiveM(mProjectionMatrix, 0, 72.0f, m_fAspect, 0.01f, 300.0f);
    }

    /**
     * Only marks the surface as not ready; GL state is set up later from onDrawFrame.
     */
    @Override
    public void onSurfaceCreated(GL10 glUnused, EGLConfig config)
    {
    	if (!m_bDestroyed && !m_bShutdown)
    		m_bSurfaceReady = false;
    }
    
	/**
	 * Resets the warm-up counter for the current lock state and prepares the static image. A width
	 * change or the stored change flag from preferences rebuilds the Background, and outside
	 * preview that flag is then cleared in preferences. Runs after RestartAnimationAndPlanet, so
	 * it sees freshly read settings.
	 */
	protected void onSurfaceChangedWallpaper(int width, int height)
	{
		m_bIsLockScreen = IsLockScreen(mActivityContext);
		if (m_bIsLockScreen)
			m_iFirstFrames = 0;
		else
			m_iFirstFrames = 100;
		
		if (m_iPrevWidth != width)
		{
			m_iPrevWidth = width;
			m_bWallpaperChanged = true;
		}

		if (!"0".equals(m_sWallpaper) && m_sUseWallpaper)
		{
			if (m_bWallpaperChanged)
			{
				if (m_Wallpaper != null)
					m_Wallpaper.onDestroy();
				m_Wallpaper = new Background(mActivityContext, m_TextureHelper);
				m_bWallpaperChanged = false;
				if (!m_bPreviewMode)
				{
					SharedPreferences sharedPref = mActivityContext.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putBoolean("key_sstore_lockscreen_changed_scheme", false);
					editor.apply();
				}
			}
			m_Wallpaper.PreInit(width, height, m_sWallpaper); 
		}
	}
    
	/**
	 * Only records the size and requests the deferred setup, so all GL work stays in onDrawFrame.
	 */
	@Override
	public void onSurfaceChanged(GL10 glUnused, int width, int height)
	{
		if (!m_bDestroyed && !m_bShutdown)
		{
			m_bSurfaceReady = false;
			m_iConfigurationWidth = width;
			m_iConfigurationHeight = height;
			m_bProceedBeforeUpdate = true;
		}
	}
	
	/**
	 * Frame entry point: start-up gating, then the one-time surface setup, then timing, clear,
	 * Update and RenderScene.
	 */
	@Override
    public void onDrawFrame( GL10 glUnused )
    {
		if (CanProceedRendering())
		{
			// Order matters: GL state, then viewport and aspect, then settings and planet choice,
			// and only then the static image that reads those settings.
			if (m_bProceedBeforeUpdate)
			{
				onSurfaceCreatedBase();
				onConfigurationChanged(m_iConfigurationWidth, m_iConfigurationHeight);
				RestartAnimationAndPlanet();
				onSurfaceChangedWallpaper(m_iConfigurationWidth, m_iConfigurationHeight);
				m_bSurfaceReady = true;
				m_bProceedBeforeUpdate = false;
			}
			if (m_bSurfaceReady)
			{
		        // Millisecond clock from nanoTime. A 66 ms gap gives dForceMult 2.0; the first
		        // frame after a restart or a pause uses 1.0.
		        m_lCurTime = System.nanoTime() / (1000*1000L);
		        if (m_bFirstUpdate)
		        	m_lPrevTime = 0;
				double dForceMult = 1.0;
				if (m_lPrevTime != 0 && m_lCurTime > m_lPrevTime)
					dForceMult = (m_lCurTime - m_lPrevTime) / 33.0;
				m_lPrevTime = m_lCurTime;
				
				GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );
				
				// Checked again after the clear because a shutdown may have been requested since
				// CanProceedRendering.
				if (m_bDestroyed || m_bShutdown)
				{
					onDestroy();
					return;
				}
				if (m_bSurfaceReady)
				{
					m_bInRenderProcess = true;
					Update(dForceMult);
					RenderScene();
					checkInitErrors();
					m_bInRenderProcess = false;
				}
			}
		}
    }
	
	/**
	 * Uses non-short-circuit | so every body's isError is evaluated on every frame.
	 */
	private void checkInitErrors()
	{
		if (m_Sky.isError() | m_Mercury.isError() | m_Venus.isError() | m_Earth.isError() | m_Moon.isError() |
				m_Mars.isError() | m_Jupiter.isError() | m_Saturn.isError() | m_Uranus.isError() | m_Neptune.isError() )
		{
			if (++m_iErrSteps > 101)
				m_iErrSteps = 101;
			if (m_iErrSteps == 100)
				ShowInitializationErrorMsg();
		}
		else
			m_iErrSteps = 0;
	}
	
	/**
	 * Reports the keyguard state, always false in daydream mode; any exception is logged and
	 * counts as not locked.
	 */
	private boolean IsLockScreen(Context context)
	{
		try
		{
			if (!m_bDayDreamOn)
			{
				KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				if (myKM != null && myKM.inKeyguardRestrictedInputMode())
				{
					return true;
				}	
			}
		}
		catch(Exception ex)
		{
			Log.e("Error:", "IsLockScreen() FAIL");
			ex.printStackTrace();
		}

		return false;
	}
	
	/**
	 * Ignored until everything is ready and while a swap countdown is still running.
	 */
	public void onDoubleTap()
	{
		if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady && m_bAllObjectsCreated)
			if (m_bInterDoubleTapEnabled)
				if (m_iChangePlanetMode == 0)
				{
					m_bDoubleTapCmd = true;
					InitiatePlanetChange();
				}
	}
	
	/**
	 * Returns 30 during the first two start-up frames, and the configured delay after that.
	 */
	public long GetEconomyDelay()
	{
		if (m_iFirstSkipFrames < 2)
			return 30;
		return m_lEconomyDelay;
	}
	
	/**
	 * Start-up gate. Frame one only clears. Frame two builds all objects. A failed build drops
	 * back to the build step for the next frame, with two logged reports (a toast on the first)
	 * before shutting down. After that the geometry manager must initialise on every frame, or the
	 * renderer shuts down.
	 */
	private boolean CanProceedRendering()
    {
    	// A pending shutdown is turned into a full teardown here on the GL thread.
    	if (m_bShutdown)
            onDestroy();
        if (m_bDestroyed || m_bShutdown)
            return false;
        if (m_iFirstSkipFrames == 0)
        {
        	m_iFirstSkipFrames++;
        	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        	return false;
        }
        if (m_iFirstSkipFrames == 1)
        {
        	m_iFirstSkipFrames++;
        	CreateAllObjects();
        	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        	return false;
        }
        if (!m_bAllObjectsCreated)
        {
        	m_iFirstSkipFrames = 1;
        	GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        	if (m_iLogSteps < 2)
        	{
				m_iLogSteps++;
        		CrashLog.LogSend("MainWallpaperRenderer - onDrawFrame m_bAllObjectsCreated FAIL Msg show");
        		if (m_iLogSteps == 1)
       		 		ShowInitializationErrorMsg();
        	}
			else
				m_bShutdown = true;
        	return false;
        }
        if (!m_GeometryMgr.Init())
        {
        	CrashLog.LogSend("MainWallpaperRenderer - onDrawFrame m_GeometryMgr.Init FAIL Msg show");
			ShowInitializationErrorMsg();
			m_bShutdown = true;
        	return false;
        }
        return true;
    }
    
    /**
     * Home-screen page offsets are ignored; the camera does not follow them.
     */
    public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset)
    {
    	
    }
    
    public void onResume()
    {
    	m_bVisible = true;
    }
    
    /**
     * Clearing m_lPrevTime makes the first frame after resuming use dForceMult 1.0 rather than the
     * whole paused time.
     */
    public void onPaused()
    {
    	m_bVisible = false;
    	m_lPrevTime = 0;
    }
    
    /**
     * Shuts the objects down and, if no frame is running, releases them and marks the renderer
     * destroyed. If called mid-frame, m_bDestroyed stays false, and the next CanProceedRendering
     * call, which sees m_bShutdown, finishes the release on the GL thread.
     */
    public void onDestroy()
    {
    	try
    	{
    		if (!m_bDestroyed)
        	{
        		CrashLog.Log("MainWallpaperRenderer - onDestroy() - rendering: " + m_bInRenderProcess);
        		Shutdown();
                if (!m_bInRenderProcess)
                {
                    m_bDestroyed = true;
                    if (m_bAllObjectsCreated)
                    {
                		CrashLog.Log("MainWallpaperRenderer - onDestroy() - Objects begin");
    					m_Fader.onDestroy();
    					m_Wallpaper.onDestroy();

    	    	    	m_Sky.onDestroy();
    	    	        m_Mercury.onDestroy();
    	    	        m_Venus.onDestroy();
    	    	        m_Earth.onDestroy();
    	    	        m_Moon.onDestroy();
    	    	        m_Mars.onDestroy();
    	    	        m_Jupiter.onDestroy();
    	    	        m_Saturn.onDestroy();
    	    	        m_Uranus.onDestroy();
    	    	        m_Neptune.onDestroy();
    	    	        m_Sun.onDestroy();
    	    	        
    		    		m_GeometryMgr.onDestroy();
    		    		m_MemMgr.onDestroy();
    		    		
    		    		FullFreeMemory();
                        CrashLog.Log("MainWallpaperRenderer - onDestroy() - Objects end");
                    }
                }
        	}
    	}
    	catch (Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
    
    /**
     * Averages the last five pinch factors and applies the result. In normal view the distance is
     * multiplied, for example 2.0 × 1.1 = 2.2. Above 1.8 this freezes automatic zoom for 300
     * frames, and below 1.8 only zooming out is allowed. In orbital view the distance is clamped
     * to −2.2 to −1.5 and the angle is eased toward ±0.1 in proportion to how much zoom applied.
     */
    public void onScaleChanged(float fActualScale)
    {
    	if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady && m_bAllObjectsCreated)
    	{
    		if (m_bInterScaleEnabled)
    		{
	        	m_bOnScaleMode = true;
	        	int iScaleFilterCount = 5;
	        	if (m_iScaleFilterPos >= iScaleFilterCount)
				{
					// When full, samples shift down one slot and the newest goes into slot 4.
					for (int i = 0; i < m_fScaleFilterArray.length - 1; i++) m_fScaleFilterArray[i] = m_fScaleFilterArray[i + 1];
					m_fScaleFilterArray[m_iScaleFilterPos - 1] = fActualScale;
				}
				else
				{
					m_fScaleFilterArray[m_iScaleFilterPos] = fActualScale;
					m_iScaleFilterPos++;
				}
				float fSum = 0;
				for (int i = 0; i < m_iScaleFilterPos; i++)
					fSum += m_fScaleFilterArray[i];
				fActualScale = fSum / m_iScaleFilterPos;
				
	    		if (m_bNormalView)
				{
					float fZoomDif = (fActualScale - 1.0f) * m_sfSensitivityZoom;
					float fZoom = 1.0f + fZoomDif;
					float fHiDistZoomLimit = 1.8000001f;
					if (m_distance >= fHiDistZoomLimit)
					{
						m_zoomFreeze = 300;
						m_distance *= fZoom;
						m_distance = Math.max(fHiDistZoomLimit, m_distance);
					}
					else
					{
						if (fZoom > 1.0f)
						{
							m_distance *= fZoom;
							m_distance = Math.max(1.60f, m_distance);
							if (m_distance >= fHiDistZoomLimit)
								m_zoomFreeze = 300;
						}
					}
					
					m_distance = Math.min(4.5f, m_distance);
	    		}
	    		else
	    		{
	    			// Orbital pinching is damped to 0.65 of the factor's deviation from 1.
	    			float fZoomDifferenceSensitivity = 0.65f;
					float fZoomDif = (fActualScale - 1.0f) * fZoomDifferenceSensitivity * m_sfSensitivityZoom;
					float fZoom = 1.0f + fZoomDif;
					float fMax = -1.5f;
					float fMin = -2.2f;
					float fPrev = m_fOrbitalDistance; 
					float fNew = fPrev * fZoom;
					m_fOrbitalDistance = Math.min(fMax, fNew);
					m_fOrbitalDistance = Math.max(fMin, m_fOrbitalDistance);
					// share of the requested zoom that was actually applied
					float fMult = 0.0f;
					if (fNew != fPrev)
						fMult = (m_fOrbitalDistance - fPrev) / (fNew - fPrev);
					if (fMult < 0)
						fMult = -fMult;
					// A zoom above 1 pulls the angle toward ±0.1. For example, −0.6 at zoom 1.1
					// heads to −0.1 + (−0.5)/1.1 ≈ −0.555, moved by the applied share fMult.
					float fProtPoint = 0.1f;
					float fTargetAngle;
					if (m_fOrbitalAngle > 0)
						fTargetAngle = fProtPoint + (m_fOrbitalAngle - fProtPoint) / fZoom;
					else
						fTargetAngle = -fProtPoint + (m_fOrbitalAngle + fProtPoint) / fZoom;
					float fDiff = fTargetAngle - m_fOrbitalAngle;
					m_fOrbitalAngle += fDiff * fMult;
	    		}
    		}
    	}
    }
    
    /**
     * Resets the filter count so the next pinch averages only its own samples.
     */
    public void onScaleEnd()
    {
    	if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady && m_bAllObjectsCreated)
    	{
    		m_iScaleFilterPos = 0; 
    		m_bOnScaleMode = false;
    	}
    }
    
    /**
     * Runs on every surface change: it restarts the animation seeding, ends any gesture state, and
     * picks a body. Only the first call passes true, which lets a two-entry list pick at random.
     */
    public void RestartAnimationAndPlanet()
	{
		m_bFirstUpdate = true;
		m_bFirstTimePlanetReady = false;
    	m_bIsLockScreen = IsLockScreen(mActivityContext);
		if (m_bIsLockScreen)
			m_iFirstFrames = 0;
		
		onScaleEnd();
    	onScrollEnd();
    	ScrollFinish();
    	
		if (m_bFirstPlanetChange)
		{
			m_bFirstPlanetChange = false;
			ChangePlanet(true);
		}
		else
		{
			ChangePlanet(false);
		}
	}

    /**
     * Turns drag deltas into navigator rotation through a five-sample average. X is negated first,
     * and a new drag opposite to the residual average clears the filter. Ignored during a pinch.
     */
    public void onScrollChanged(float fActualScrollX, float fActualScrollY)
    {
    	if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady && m_bAllObjectsCreated)
    	{
    		if (m_bInterScrollEnabled && !m_bOnScaleMode)
			{
				fActualScrollX = -fActualScrollX;
	    		if (!m_bOnScrollMode)
	    		{
	    			float fAvgX = GetAverageScrollX();
	    			float fAvgY = GetAverageScrollY();
	    			if (fAvgX * fActualScrollX < 0 || fAvgY * fActualScrollY < 0)
	    				m_iScrollFilterPos = 0;
	    		}
	    		m_bOnScrollMode = true;
				
	        	float fActualScrollX_ = 100.0f * fActualScrollX / 100.0f; 
				float fActualScrollY_ = 100.0f * fActualScrollY / 100.0f;
				
				if (m_iScrollFilterPos >= m_fScrollXFilterArray.length)
				{
					for (int i = 0; i < m_fScrollXFilterArray.length - 1; i++) 
	    			{
						m_fScrollXFilterArray[i] = m_fScrollXFilterArray[i + 1];
						m_fScrollYFilterArray[i] = m_fScrollYFilterArray[i + 1];
	    			}
					
					m_fScrollXFilterArray[m_iScrollFilterPos - 1] = fActualScrollX_;
					m_fScrollYFilterArray[m_iScrollFilterPos - 1] = fActualScrollY_;
				}
				else
				{
					m_fScrollXFilterArray[m_iScrollFilterPos] = fActualScrollX_;
					m_fScrollYFilterArray[m_iScrollFilterPos] = fActualScrollY_;
					m_iScrollFilterPos++;
				}

				float fSumX = 0;
				float fSumY = 0;
				for (int i = 0; i < m_iScrollFilterPos; i++)
				{
					fSumX += m_fScrollXFilterArray[i];
					fSumY += m_fScrollYFilterArray[i];
				}
				fActualScrollX = fSumX / m_iScrollFilterPos;
				fActualScrollY = fSumY / m_iScrollFilterPos;
				// Normal-view sensitivity grows linearly with distance: 0.39 at 1.6 and 0.9 at
				// 4.5, then times the user factor.
				float fSensitivity = (m_distance - 1.6f) / 2.9f;
				float fRotateSensitivityKoeff1 = 0.39f;
				float fRotateSensitivityKoeff2 = 0.9f;
				fSensitivity = (1-fSensitivity) * fRotateSensitivityKoeff1 + fSensitivity * fRotateSensitivityKoeff2;
				if (m_bNormalView)
				{
					fActualScrollX *= fSensitivity * m_sfSensitivityRotation;
					fActualScrollY *= fSensitivity * m_sfSensitivityRotation;
					m_Navigator.AddAddAngles(fActualScrollX, fActualScrollY);
				}
				else
				{
					// Orbital view uses a fixed 0.645 and remaps axes by side: left and right keep
					// them, bottom swaps them with X negated, and any other position swaps them
					// with Y negated.
					fSensitivity = 0.645f * m_sfSensitivityRotation;
					if (m_iOrbitalPosition == 1 || m_iOrbitalPosition == 2)
						m_Navigator.AddAddAngles(fActualScrollX * fSensitivity, fActualScrollY * fSensitivity);
					else if (m_iOrbitalPosition == 4)
						m_Navigator.AddAddAngles(fActualScrollY * fSensitivity, -fActualScrollX * fSensitivity);
					else
						m_Navigator.AddAddAngles(-fActualScrollY * fSensitivity, fActualScrollX * fSensitivity);
				}
    		}
    	}
    }
    
    /**
     * Starts the inertia loop in CompleteScrollEnd and releases the navigator's rotation freeze.
     */
    public void onScrollEnd()
    {
    	if (!m_bDestroyed && !m_bShutdown && m_bSurfaceReady && m_bAllObjectsCreated)
    	{
    		m_iScrollStepsToFinish = 1;
    		m_bOnScrollMode = false;
    		m_Navigator.ResetRotationFreeze();
    	}
    }
    
    /**
     * Average of the filled X slots, or 0 when the filter is empty.
     */
    private float GetAverageScrollX()
	{
		float fSumX = 0.0f;
		if (m_iScrollFilterPos != 0)
		{
			for (int i = 0; i < m_iScrollFilterPos; i++)
			{
				fSumX += m_fScrollXFilterArray[i];
			}
			fSumX /= m_iScrollFilterPos;
		}
		return fSumX;
	}
	
	private float GetAverageScrollY()
	{
		float fSumY = 0.0f;
		if (m_iScrollFilterPos != 0)
		{
			for (int i = 0; i < m_iScrollFilterPos; i++)
			{
				fSumY += m_fScrollYFilterArray[i];
			}
			fSumY /= m_iScrollFilterPos;
		}
		return fSumY;
	}
    
	/**
	 * Reloads every user setting from the shared preference file. Several numeric settings are
	 * stored as strings and parsed with Integer.parseInt, so a non-numeric value throws
	 * NumberFormatException to the caller.
	 */
	private void ReadSettings()
    {
        
    	SharedPreferences sharedPreferences = mActivityContext.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);

    	m_sUseWallpaper = sharedPreferences.getBoolean("key_sstore_use_lockscreen_scheme", false);
    	m_sWallpaper = sharedPreferences.getString("key_sstore_lockscreen_image_scheme", "0");
    	m_bWallpaperChanged = sharedPreferences.getBoolean("key_sstore_lockscreen_changed_scheme", false);
    	if ("0".equals(m_sWallpaper))
    		m_sUseWallpaper = false;

    	if (m_bIsTVMode)
	    	m_iPlanetsChangeInterval = Integer.parseInt(sharedPreferences.getString("key_autochange_interval_scheme", "5"));

    	int iUserSelection = Integer.parseInt(sharedPreferences.getString("key_sstore_camera_view_scheme", "0"));
	    // View choice: 0 allows both views and picks one at random, 1 fixes the normal view, and
	    // any other value fixes the orbital view.
	    if (iUserSelection == 0)
	    {
	    	m_bAllViewEnabled = true;
	    	m_bNormalView = false;
	    	float fRandomValue = getRandom();
			if (fRandomValue < 0.5f)
				m_bNormalView = true;
	    }
	    else if (iUserSelection == 1)
	    {
	    	m_bAllViewEnabled = false;
	    	m_bNormalView = true;
	    }
	    else
	    {
	    	m_bAllViewEnabled = false;
	    	m_bNormalView = false;
	    }
	    m_bOrbitalLeft = sharedPreferences.getBoolean("key_sstore_orbital_view_left_scheme", true);
	    m_bOrbitalRight = sharedPreferences.getBoolean("key_sstore_orbital_view_right_scheme", true);
	    m_bOrbitalTop = sharedPreferences.getBoolean("key_sstore_orbital_view_top_scheme", false);
	    m_bOrbitalBottom = sharedPreferences.getBoolean("key_sstore_orbital_view_bottom_scheme", true);
	    m_bShowSecondaryPlanet = sharedPreferences.getBoolean("key_sstore_show_secondary_planet_scheme", true);
	    m_bShowNightSideStandard = sharedPreferences.getBoolean("key_sstore_show_night_side_standard_scheme", true);
	    m_bShowNightSideOrbital = sharedPreferences.getBoolean("key_sstore_show_night_side_orbital_scheme", true);
	    m_bShowNightSideEarthOnly = sharedPreferences.getBoolean("key_sstore_show_night_side_only_earth_scheme", true);
	    m_sEarthColor = Integer.parseInt(sharedPreferences.getString("key_earth_color_scheme", "3"));
	    m_sCameraDistance = Integer.parseInt(sharedPreferences.getString("key_camera_distance_scheme", "0"));
	    m_sCameraAnimation = Integer.parseInt(sharedPreferences.getString("key_camera_animation_scheme", "0"));
	    m_Navigator.SetCameraAnimationMode(m_sCameraAnimation);

	    m_sSunSpeed = sharedPreferences.getInt("key_sstore_sun_speed_scheme", 3);
	    m_sAnimationSpeed = sharedPreferences.getInt("key_animation_speed_scheme", 15);
	    m_sSkySaturation = sharedPreferences.getInt("key_sky_saturation_scheme", 10);
	    m_sPlanetSaturation = sharedPreferences.getInt("key_planet_saturation_scheme", 10);
	    m_sSkyBrightness = sharedPreferences.getInt("key_sky_brightness_scheme", 10);
	    m_sPlanetBrightness = sharedPreferences.getInt("key_planet_brightness_scheme", 10);
	    
	    m_bInterScaleEnabled = sharedPreferences.getBoolean("key_allow_interactions_scale_scheme", true);
	    m_bInterScrollEnabled = sharedPreferences.getBoolean("key_allow_interactions_scroll_scheme", true);
	    m_bInterDoubleTapEnabled = sharedPreferences.getBoolean("key_allow_interactions_doubletap_scheme", true);
	    m_bPlanetsAutoChangeEnabled = sharedPreferences.getBoolean("key_allow_interactions_autochange_scheme", true);
	    
	    int iSensitivityRotation = sharedPreferences.getInt("key_sstore_sensitivity_rotation_pref_scheme", 5);
	    // Slider 5 maps to 1.0; higher steps add 0.25 each (9 gives 2.0), and lower steps subtract
	    // 1/6 each (1 gives about 0.33).
	    if(iSensitivityRotation >= 5)
	    	m_sfSensitivityRotation = 1.0f + (iSensitivityRotation - 5.0f)/4.0f;
	    else
	    	m_sfSensitivityRotation = 1.0f + (iSensitivityRotation - 5.0f)/6.0f;
	    
	    int iSensitivityZoom = sharedPreferences.getInt("key_sstore_sensitivity_zoom_pref_scheme", 5);
	    if(iSensitivityZoom >= 5)
	    	m_sfSensitivityZoom = 1.0f + (iSensitivityZoom - 5.0f)/4.0f;
	    else
	    	m_sfSensitivityZoom = 1.0f + (iSensitivityZoom - 5.0f)/6.0f;

	    m_lEconomyDelay = Integer.parseInt(sharedPreferences.getString("key_sstore_economy_mode_pref_scheme", "0"));
	    
    }	
	
	/**
	 * TV mode is on when the stored integer is positive; it affects the resolution choice and
	 * enables timed auto change.
	 */
	private void ReadSettingsTvMode()
	{
	    SharedPreferences sharedPreferences = mActivityContext.getSharedPreferences(WpConst.PREFERENCE_FILE, Context.MODE_PRIVATE);
	    if (sharedPreferences.getInt("key_sstore_planets_is_tv", 0) > 0)
	    	m_bIsTVMode = true;
	    else
	    	m_bIsTVMode = false;
	}

    /**
     * Runs once: sets m_bShutdown so every draw check fails and calls Shutdown on each created
     * object. The onDestroy calls on those objects are left to onDestroy.
     */
    public void Shutdown()
	{
		if (!m_bShutdown)
		{
			m_bShutdown = true;
			CrashLog.Log("MainWallpaperRenderer - Shutdown()");
			if (m_bAllObjectsCreated)
			{
                CrashLog.Log("MainWallpaperRenderer - Shutdown() - Objects");
                m_Wallpaper.Shutdown();

                m_Sky.Shutdown();
                m_Mercury.Shutdown();
                m_Venus.Shutdown();
                m_Earth.Shutdown();
                m_Moon.Shutdown();
                m_Mars.Shutdown();
                m_Jupiter.Shutdown();
                m_Saturn.Shutdown();
                m_Uranus.Shutdown();
                m_Neptune.Shutdown();
                m_Sun.Shutdown();
                
                m_TextureHelper.Shutdown();
			}
		}
	}
}
