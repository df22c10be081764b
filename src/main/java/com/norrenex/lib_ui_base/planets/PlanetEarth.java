/*
 * Renders a textured planet with OpenGL ES 2.0 as up to four passes over one shared tangent
 * sphere. The passes are an optional satellite pass, a surface pass sampling map, bump, night and
 * cloud textures, a cloud layer turned by a phase value, and a blended atmosphere shell. Callers
 * hand over texture resource id arrays through the SetTextureId setters, then call Init on the GL
 * thread. Init loads the textures first, then compiles the programs and fetches the sphere
 * buffers. Draw does nothing until Init has set the inited flag. Update advances the cloud phase
 * that Draw reads, Shutdown sets a volatile flag that the loading steps poll, and onDestroy frees
 * textures and programs and clears both init flags.
 */
package com.norrenex.lib_ui_base.planets;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.norrenex.lib_ui_base.R;
import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.lib_ui_base.common.GLHelper;
import com.norrenex.lib_ui_base.common.GeometryMgr;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.ShapeBuilder;
import com.norrenex.lib_ui_base.common.TextureHelper;
import com.norrenex.lib_ui_base.common.TextureMemMgr;

public class PlanetEarth
{
	/**
	 * Values for SetColorMode. Draw maps each one to a planet program and to the green and blue
	 * multipliers sent to the atmosphere shader. BLUE_COLOR_MODE keeps the uncorrected planet
	 * program with both multipliers at 1.
	 */
	public static final int BLUE_COLOR_MODE = 4;
	public static final int DEEP_BLUE_COLOR_MODE = 1;
	public static final int HALF_BLUE_COLOR_MODE = 3;
	public static final int LIGHT_BLUE_COLOR_MODE = 5;
	public static final int STANDART_COLOR_MODE = 2;

	/**
	 * Volatile so that a write by Shutdown on one thread is seen by Init, InitTextures and Draw
	 * running on another.
	 */
	private volatile boolean m_bShutdown = false;
	/**
	 * Becomes true only after all shaders are linked and the geometry is fetched, and Draw returns
	 * early until then. A second Init returns false while it stays true.
	 */
	private boolean m_bIsInited = false;
	/**
	 * Reset at the start of each Init and set by InitTextures when any texture handle comes back
	 * as 0.
	 */
	private boolean m_bError = false;

	/** A reference to the ActivityContext */
	private final Context m_ActivityContext;

	/** ShaderProgramms*/
	private int m_ShaderHandleSat, m_ShaderHandleAtm, m_ShaderHandleCloud, m_ShaderHandlePlanet,
					m_ShaderHandlePlanetDeepCorrection, m_ShaderHandlePlanetHalfCorrection, 
					m_ShaderHandlePlanetStandartCorrection,	m_ShaderHandlePlanetLightCorrection;
	/**
	 * Shader object handles are kept separately from the program handles so that onDestroy can
	 * detach and delete each of them.
	 */
	private int atmVertexShaderHandle, atmFragmentShaderHandle;
	private int cloudVertexShaderHandle, cloudFragmentShaderHandle;
	/**
	 * The single planet vertex shader is linked into all five planet programs, each with a
	 * different fragment shader.
	 */
	private int planetVertexShaderHandle, planetFragmentShaderHandle, planetFragmentShaderHandleDeepCorr, planetFragmentShaderHandleHalfCorr,
				planetFragmentShaderHandleStandartCorr, planetFragmentShaderHandleLightCorr;
	private int satVertexShaderHandle, satFragmentShaderHandle;

	/** GL data*/
	private int m_VBO, m_IBO, m_iIndexCount;

	private final GeometryMgr m_GeometryMgr;

	/**
	 * GL texture names, where 0 means not loaded. A failed load in InitTextures sets all five back
	 * to 0.
	 */
	private int m_TextureDataHandleBump;
	private int m_TextureDataHandleNight;
	private int m_TextureDataHandleMap;
	private int m_TextureDataHandleCloud;
	private int m_TextureDataHandleSat;

	private boolean m_bIsTextureInited = false;
	/**
	 * Mode used until SetColorMode is called. Draw reads it on every frame.
	 */
	private int m_iCorrectionMode = STANDART_COLOR_MODE;
	/**
	 * Written by the colour-mode switch in Draw and uploaded only to the atmosphere program. An
	 * unknown mode leaves the values from an earlier frame in place.
	 */
	private float m_fMultGreen = 1f, m_fMultBlue = 1f;

	/**
	 * Chooses between the low and the full resolution id arrays when the textures load.
	 */
	private boolean m_bLowResMode;
	private final TextureMemMgr m_MemMgr;
	/**
	 * Scratch matrices reused on every frame so that the cloud pass allocates nothing while it
	 * builds its matrices.
	 */
	private final float[] m_mModelMatrix = new float[16];
	private final float[] m_mvpMatrix = new float[16];
	private final float[] m_mvMatrix = new float[16];

	private final TextureHelper m_TextureHelper;

	/**
	 * Cloud rotation as a fraction of a full turn. Draw multiplies it by 360 to get degrees and
	 * also copies it into the w component of the caller's offset vector.
	 */
	private float m_fCloudPosition = 0f;

	/**
	 * Set to true by either seven-array setter and never reset. Once it is true, both resolutions
	 * load map, bump and cloud from a colour array plus a separate alpha array instead of as ETC2
	 * textures.
	 */
	private boolean m_bSeparatedAlpha = false;

	/**
	 * Resource id arrays supplied through the setters. The arrays for the resolution chosen at
	 * construction, and the satellite array, must be set before Init runs.
	 */
	private int[] m_iTexMapId, m_iTexCloudId, m_iTexBumpId, m_iTexMapNightId, m_iTexMapAlphaId, m_iTexBumpAlphaId, m_iTexCloudAlphaId, m_iTexSatId;
	private int[] m_iTexMapIdLow, m_iTexMapNightIdLow, m_iTexBumpIdLow, m_iTexCloudIdLow, m_iTexMapAlphaIdLow, m_iTexBumpAlphaIdLow, m_iTexCloudAlphaIdLow;

	/**
	 * Only stores its collaborators. No GL work happens until Init is called.
	 */
	public PlanetEarth(Context ctx, boolean bLowResMode, TextureMemMgr mem, TextureHelper textureHelper, GeometryMgr geometryMgr)
	{
		m_ActivityContext = ctx;
		m_bLowResMode = bLowResMode;
		m_MemMgr = mem;
		m_TextureHelper = textureHelper;
		m_GeometryMgr = geometryMgr;
	}

	/**
	 * Reads both shader sources from raw resources, compiles them, and links them into the
	 * atmosphere program. The same five attribute names are bound as in every other program,
	 * because all passes draw the same tangent-sphere buffers.
	 */
	private void InitAtmShader()
	{
		final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_atm_vertex_shader);
		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_atm_fragment_shader);

		atmVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		atmFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(atmVertexShaderHandle, atmFragmentShaderHandle,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});
	}

	/**
	 * Builds the cloud-layer program in the same way as the atmosphere program, from its own pair
	 * of raw resource sources.
	 */
	private void InitCloudShader()
	{
		final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_cloud_vertex_shader);
		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_cloud_fragment_shader);

		cloudVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		cloudFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		m_ShaderHandleCloud = ShaderHelper.createAndLinkProgram(cloudVertexShaderHandle, cloudFragmentShaderHandle,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});
	}

	/**
	 * All four passes draw these same sphere buffers. The index count comes from ShapeBuilder and
	 * must match the IBO that GeometryMgr returns.
	 */
	private void InitGeometry()
	{
		m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
		m_IBO = m_GeometryMgr.GetIBO_Sphere();
		m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
	}

	/**
	 * Compiles one vertex shader and five fragment variants, then links five programs that share
	 * the vertex shader. Draw picks one of them per frame according to the colour mode.
	 */
	private void InitPlanetShader()
	{
		final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_planet_vertex_shader);

		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_planet_fragment_shader);
		final String fragmentShaderHalfCorr = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_planet_half_corr_fragment_shader);
		final String fragmentShaderFullCorr = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_planet_full_corr_fragment_shader);
		final String fragmentShaderDeepCorr = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_planet_deep_corr_fragment_shader);
		final String fragmentShaderLightCorr = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.earth_planet_light_corr_fragment_shader);

		planetVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);

		planetFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		planetFragmentShaderHandleHalfCorr = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderHalfCorr);
		// The full-correction source is the fragment shader that STANDART_COLOR_MODE uses.
		planetFragmentShaderHandleStandartCorr = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderFullCorr);
		planetFragmentShaderHandleDeepCorr = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderDeepCorr);
		planetFragmentShaderHandleLightCorr = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderLightCorr);

		m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandle,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});

		m_ShaderHandlePlanetHalfCorrection = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandleHalfCorr,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});

		m_ShaderHandlePlanetStandartCorrection = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandleStandartCorr,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});

		m_ShaderHandlePlanetDeepCorrection = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandleDeepCorr,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});

		m_ShaderHandlePlanetLightCorrection = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandleLightCorr,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});
	}

	/**
	 * The satellite program pairs the moon vertex shader source with the satellite fragment shader
	 * source.
	 */
	private void InitSatShader()
	{
		final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.satellite_moon_vertex_shader);
		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.satellite_fragment_shader);

		satVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		satFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		m_ShaderHandleSat = ShaderHelper.createAndLinkProgram(satVertexShaderHandle, satFragmentShaderHandle,
				new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});
	}

	/**
	 * Loads the satellite texture first, whatever the mode, and then the night, map, bump and
	 * cloud textures for the chosen resolution and alpha layout. Between loads, a shutdown returns
	 * at once and skips both the remaining loads and the failure check at the end.
	 */
	private void InitTextures(boolean bLowResMode)
	{
		m_TextureDataHandleSat = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexSatId, true, false, m_MemMgr);

		if (bLowResMode)
		{
			// In separated-alpha mode, night is loaded from a single array, while map, bump and
			// cloud each merge a colour array with an alpha array.
			if (m_bSeparatedAlpha)
			{
				if (m_bShutdown) return;
				m_TextureDataHandleNight = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapNightIdLow, true, false, m_MemMgr);
				if (m_bShutdown) return;
				m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow, m_iTexMapAlphaIdLow, false, m_MemMgr);
				if (m_bShutdown) return;
				m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, m_iTexBumpAlphaIdLow, false, m_MemMgr);
				if (m_bShutdown) return;
				m_TextureDataHandleCloud = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexCloudIdLow, m_iTexCloudAlphaIdLow, false, m_MemMgr);
			}
			else
			{
				// ETC2 path. The night texture is the only one loaded with the third argument set
				// to false.
				if (m_bShutdown) return;
				m_TextureDataHandleNight = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapNightIdLow, false, false);
				if (m_bShutdown) return;
				m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, true, false);
				if (m_bShutdown) return;
				m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpIdLow, true, false);
				if (m_bShutdown) return;
				m_TextureDataHandleCloud = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexCloudIdLow, true, false);
			}
		}
		else
		{
			if (m_bSeparatedAlpha)
			{
				if (m_bShutdown) return;
				m_TextureDataHandleNight = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapNightId, true, false, m_MemMgr);
				if (m_bShutdown) return;
				m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, m_iTexMapAlphaId, false, m_MemMgr);
				if (m_bShutdown) return;
				m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, m_iTexBumpAlphaId, false, m_MemMgr);
				if (m_bShutdown) return;
				m_TextureDataHandleCloud = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexCloudId, m_iTexCloudAlphaId, false, m_MemMgr);
			}
			else
			{
				if (m_bShutdown) return;
				m_TextureDataHandleNight = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapNightId, false, false);
				if (m_bShutdown) return;
				m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, true, false);
				if (m_bShutdown) return;
				m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, true, false);
				if (m_bShutdown) return;
				m_TextureDataHandleCloud = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexCloudId, true, false);
			}
		}

		// A zero handle counts as a failed load. Every handle that did load is deleted and zeroed,
		// and m_bError is set. Init then returns false with m_bIsTextureInited still false, so the
		// next Init retries all five loads.
		if (m_TextureDataHandleNight == 0 ||
			m_TextureDataHandleMap == 0 ||
			m_TextureDataHandleBump == 0 ||
			m_TextureDataHandleCloud == 0 ||
			m_TextureDataHandleSat == 0)
		{
			m_bError = true;
			// One single-element array is reused for each separate glDeleteTextures call.
			int[] textures = new int[1];

			if (m_TextureDataHandleSat != 0)
			{
				textures[0] = m_TextureDataHandleSat;
				GLES20.glDeleteTextures(1, textures, 0);
				m_TextureDataHandleSat = 0;
			}
			if (m_TextureDataHandleCloud != 0)
			{
				textures[0] = m_TextureDataHandleCloud;
				GLES20.glDeleteTextures(1, textures, 0);
				m_TextureDataHandleCloud = 0;
			}
			if (m_TextureDataHandleNight != 0)
			{
				textures[0] = m_TextureDataHandleNight;
				GLES20.glDeleteTextures(1, textures, 0);
				m_TextureDataHandleNight = 0;
			}
			if (m_TextureDataHandleBump != 0)
			{
				textures[0] = m_TextureDataHandleBump;
				GLES20.glDeleteTextures(1, textures, 0);
				m_TextureDataHandleBump = 0;
			}
			if (m_TextureDataHandleMap != 0)
			{
				textures[0] = m_TextureDataHandleMap;
				GLES20.glDeleteTextures(1, textures, 0);
				m_TextureDataHandleMap = 0;
			}
		}
	}

	/**
	 * Needs a current GL context and a successful Init. It writes into the caller's vecOffset and
	 * vecSunConst, so both must hold at least four floats, since they upload as vec4. The
	 * brightness and saturation levels are integers in tenths.
	 */
	public void Draw(float[] viewProjMatrix, float[] viewMatrix, float[] projMatrix,
			float[] vecEyePos, float[] vecSunConst, float[] vecOffset, int iSetBrightnessLevelLocal, int iSetColorSaturationLocal, boolean bIsInteracted)
	{
		if (m_bShutdown || !m_bIsInited) return;

		// Both writes persist in the caller's arrays. The cloud phase goes to offset w, and the
		// sun constant z is forced to 1.03 on every frame before any pass uploads it.
		vecOffset[3] = m_fCloudPosition;
		vecSunConst[2] = 1.03f;

		// Levels are scaled by a tenth and capped, with no lower bound. Brightness 15 gives 1.5
		// and 25 gives 2. Saturation 7 gives 0.7 and 12 gives 1.
		float fBrightness = Math.min(2, iSetBrightnessLevelLocal / 10f);
		float fSaturation = Math.min(1, iSetColorSaturationLocal / 10f);

		// Uniform locations are looked up by name on each frame for each program instead of being
		// cached.
		GLES20.glUseProgram(m_ShaderHandleSat);
		int u_MVPMatrix_Loc = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_MVPMatrix");
		int u_Brightness_Loc = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_Brightness");
		int u_Saturation_Loc = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_Saturation");
		int u_VecSunConst_Loc = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_SunConst");
		int u_VecOffset_Loc = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_PlanetOffset");
		int u_Texture_Loc = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_TextureMap");

		GLES20.glUniformMatrix4fv(u_MVPMatrix_Loc, 1, false, viewProjMatrix, 0);
		GLES20.glUniform1f(u_Brightness_Loc, fBrightness);
		GLES20.glUniform1f(u_Saturation_Loc, fSaturation);
		GLES20.glUniform4fv(u_VecSunConst_Loc, 1, vecSunConst, 0);
		GLES20.glUniform4fv(u_VecOffset_Loc, 1, vecOffset, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleSat);
		GLES20.glUniform1i(u_Texture_Loc, 0);
		// Filtering and wrap parameters are set again on the bound texture on every frame. The
		// mipmap minification filter relies on the loader having built mipmaps.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		// The satellite program and its uniforms are set up every frame, but the sphere is drawn
		// only when bIsInteracted is true.
		if (bIsInteracted)
			GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		// The uncorrected planet program is the fallback for BLUE_COLOR_MODE and for any value
		// that matches no case.
		int shHandle = m_ShaderHandlePlanet;

		// An unknown mode matches no case, so it keeps both the default program and the
		// multipliers left from the last matched mode.
		switch(m_iCorrectionMode)
		{
			case DEEP_BLUE_COLOR_MODE:
				m_fMultGreen = 0.9f;
				m_fMultBlue = 0.62f;
				shHandle = m_ShaderHandlePlanetDeepCorrection;
				break;
			case HALF_BLUE_COLOR_MODE:
				m_fMultGreen = 0.96f;
				m_fMultBlue = 0.86f;
				shHandle = m_ShaderHandlePlanetHalfCorrection;
				break;
			case STANDART_COLOR_MODE:
				m_fMultGreen = 0.93f;
				m_fMultBlue = 0.72f;
				shHandle = m_ShaderHandlePlanetStandartCorrection;
				break;
			case LIGHT_BLUE_COLOR_MODE:
				m_fMultGreen = 1.4f;
				m_fMultBlue = 1f;
				shHandle = m_ShaderHandlePlanetLightCorrection;
				break;
			case BLUE_COLOR_MODE:
				m_fMultGreen = 1f;
				m_fMultBlue = 1f;
				break;
		}

		// The surface pass binds the map, bump, night and cloud textures to texture units 0 to 3
		// and points each sampler uniform at its unit.
		GLES20.glUseProgram(shHandle);
		u_MVPMatrix_Loc = GLES20.glGetUniformLocation(shHandle, "u_MVPMatrix");
		u_Brightness_Loc = GLES20.glGetUniformLocation(shHandle, "u_Brightness");
		u_Saturation_Loc = GLES20.glGetUniformLocation(shHandle, "u_Saturation");
		int u_EyePos_Loc = GLES20.glGetUniformLocation(shHandle, "u_EyePos");
		u_VecSunConst_Loc = GLES20.glGetUniformLocation(shHandle, "u_SunConst");
		u_VecOffset_Loc = GLES20.glGetUniformLocation(shHandle, "u_PlanetOffset");
		u_Texture_Loc = GLES20.glGetUniformLocation(shHandle, "u_TextureMap");
		int u_TextureBump_Loc = GLES20.glGetUniformLocation(shHandle, "u_TextureBump");
		int u_TextureNight_Loc = GLES20.glGetUniformLocation(shHandle, "u_TextureNight");
		int u_TextureCloud_Loc = GLES20.glGetUniformLocation(shHandle, "u_TextureCloud");

		GLES20.glUniformMatrix4fv(u_MVPMatrix_Loc, 1, false, viewProjMatrix, 0);
		GLES20.glUniform1f(u_Brightness_Loc, fBrightness);
		GLES20.glUniform1f(u_Saturation_Loc, fSaturation);
		GLES20.glUniform4fv(u_EyePos_Loc, 1, vecEyePos, 0);
		GLES20.glUniform4fv(u_VecSunConst_Loc, 1, vecSunConst, 0);
		GLES20.glUniform4fv(u_VecOffset_Loc, 1, vecOffset, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleMap);
		GLES20.glUniform1i(u_Texture_Loc, 0);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleBump);
		GLES20.glUniform1i(u_TextureBump_Loc, 1);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleNight);
		GLES20.glUniform1i(u_TextureNight_Loc, 2);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleCloud);
		GLES20.glUniform1i(u_TextureCloud_Loc, 3);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		// Draws the planet surface with depth testing in whatever state the caller left it.
		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		//clouds layer
		Matrix.setIdentityM(m_mModelMatrix, 0);
		Matrix.translateM(m_mModelMatrix, 0, 0, 0, 0);
		// Rotates about the y axis by minus the phase in degrees, so a phase of 0.25 gives -90.
		// This rotation goes into the MVP matrix used by the cloud pass.
		Matrix.rotateM(m_mModelMatrix, 0, (0f - m_fCloudPosition) * 360, 0, 1f, 0);
		Matrix.multiplyMM(m_mvMatrix, 0, viewMatrix, 0, m_mModelMatrix, 0);
		Matrix.multiplyMM(m_mvpMatrix, 0, projMatrix, 0, m_mvMatrix, 0);

		// Rebuilds the model matrix with the opposite angle, +90 for a phase of 0.25. This matrix
		// is what u_MVMatrix receives.
		Matrix.setIdentityM(m_mModelMatrix, 0);
		Matrix.translateM(m_mModelMatrix, 0, 0, 0, 0);
		Matrix.rotateM(m_mModelMatrix, 0, m_fCloudPosition * 360, 0, 1f, 0);


		GLES20.glUseProgram(m_ShaderHandleCloud);

		u_MVPMatrix_Loc = GLES20.glGetUniformLocation(m_ShaderHandleCloud, "u_MVPMatrix");
		int u_MVMatrix_Loc = GLES20.glGetUniformLocation(m_ShaderHandleCloud, "u_MVMatrix");
		u_Brightness_Loc = GLES20.glGetUniformLocation(m_ShaderHandleCloud, "u_Brightness");
		u_Saturation_Loc = GLES20.glGetUniformLocation(m_ShaderHandleCloud, "u_Saturation");
		u_EyePos_Loc = GLES20.glGetUniformLocation(m_ShaderHandleCloud, "u_EyePos");
		u_VecSunConst_Loc = GLES20.glGetUniformLocation(m_ShaderHandleCloud, "u_SunConst");
		u_VecOffset_Loc = GLES20.glGetUniformLocation(m_ShaderHandleCloud, "u_PlanetOffset");
		u_TextureCloud_Loc = GLES20.glGetUniformLocation(m_ShaderHandleCloud, "u_TextureCloud");

		// Unlike the other passes, the cloud pass uses its own MVP, built from the view and
		// projection matrices instead of viewProjMatrix.
		GLES20.glUniformMatrix4fv(u_MVPMatrix_Loc, 1, false, m_mvpMatrix, 0);
		// u_MVMatrix receives only this y rotation, without the view matrix.
		GLES20.glUniformMatrix4fv(u_MVMatrix_Loc, 1, false, m_mModelMatrix, 0);
		GLES20.glUniform1f(u_Brightness_Loc, fBrightness);
		GLES20.glUniform1f(u_Saturation_Loc, fSaturation);
		GLES20.glUniform4fv(u_EyePos_Loc, 1, vecEyePos, 0);
		GLES20.glUniform4fv(u_VecSunConst_Loc, 1, vecSunConst, 0);
		GLES20.glUniform4fv(u_VecOffset_Loc, 1, vecOffset, 0);

		// The cloud pass samples only unit 0. Units 1 to 3 are unbound so the surface textures do
		// not stay attached to them.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleCloud);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glUniform1i(u_TextureCloud_Loc, 0);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// The cloud shell is drawn over the surface with depth testing and depth writes off and
		// blending on. No blend function is set in this class.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_BLEND);

		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		//atmosphere
		GLES20.glUseProgram(m_ShaderHandleAtm);

		// The atmosphere is the only pass that receives the green and blue multipliers chosen by
		// the colour-mode switch above.
		u_MVPMatrix_Loc = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
		u_Brightness_Loc = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
		u_Saturation_Loc = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
		int u_MultGreen_Loc = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MultGreen");
		int u_MultBlue_Loc = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MultBlue");
		u_EyePos_Loc = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
		u_VecSunConst_Loc = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
		u_VecOffset_Loc = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");

		GLES20.glUniformMatrix4fv(u_MVPMatrix_Loc, 1, false, viewProjMatrix, 0);
		GLES20.glUniform1f(u_Brightness_Loc, fBrightness);
		GLES20.glUniform1f(u_Saturation_Loc, fSaturation);
		GLES20.glUniform1f(u_MultGreen_Loc, m_fMultGreen);
		GLES20.glUniform1f(u_MultBlue_Loc, m_fMultBlue);
		GLES20.glUniform4fv(u_EyePos_Loc, 1, vecEyePos, 0);
		GLES20.glUniform4fv(u_VecSunConst_Loc, 1, vecSunConst, 0);
		GLES20.glUniform4fv(u_VecOffset_Loc, 1, vecOffset, 0);

		// All four units are unbound, so the atmosphere program has no texture from this class
		// bound to it.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// Depth writes stay off and blending stays on from the cloud pass, and depth testing is
		// still disabled.
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_BLEND);

		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		// Restores depth writes, turns blending off and turns depth testing back on, so that later
		// drawing by the caller starts from that state.
		GLES20.glDepthMask(true);
		GLES20.glDisable(GLES20.GL_BLEND);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	}

	/**
	 * Works in two stages, first the textures and then the shaders with geometry, and a finished
	 * texture stage is not repeated on a later call. Returns true only when the second stage
	 * completes during this call. It returns false on shutdown, on a texture error, or when the
	 * object is already inited.
	 */
	public boolean Init()
	{
		if (m_bShutdown) return false;
		m_bError = false;

		if (!m_bIsTextureInited)
		{
			CrashLog.Log("Planet Earth - InitTextures");

			InitTextures(m_bLowResMode);
			// Stops before any shader work, so a failed load never leaves linked programs behind.
			if (m_bError) return false;

			m_bIsTextureInited = true;
		}

		// When the object is already inited, the else branch returns false even though nothing
		// failed.
		if (!m_bIsInited)
		{
			CrashLog.Log("Planet Earth - InitOther");

			if (m_bShutdown) return false;
			InitPlanetShader();
			InitCloudShader();
			InitAtmShader();
			InitSatShader();

			if (m_bShutdown) return false;
			InitGeometry();
			m_bIsInited = true;
		}
		else return false;

		return true;
	}

	/**
	 * True once Draw is able to render.
	 */
	public boolean IsInited() {
		return m_bIsInited;
	}

	public boolean IsTexturesInited() {
		return m_bIsTextureInited;
	}

	/**
	 * Stored without range checking and applied on the next Draw.
	 */
	public void SetColorMode(int iMode)
	{
		m_iCorrectionMode = iMode;
	}

	/**
	 * Does not clear m_bSeparatedAlpha, so a seven-array setter called earlier still forces the
	 * alpha layout.
	 */
	public void SetTextureId(int[] iTexMapIdLocal, int[] iTexMapNightIdLocal, int[] iTexBumpIdLocal, int[] iTexCloudIdLocal)
	{
		m_iTexMapId = iTexMapIdLocal;
		m_iTexMapNightId = iTexMapNightIdLocal;
		m_iTexBumpId = iTexBumpIdLocal;
		m_iTexCloudId = iTexCloudIdLocal;
	}

	/**
	 * The alpha flag set here is shared by both resolutions, so the low-resolution path will also
	 * expect separate alpha arrays.
	 */
	public void SetTextureId(int[] iTexMapIdLocal, int[] iTexMapAlphaIdLocal, int[] iTexMapNightIdLocal, int[] iTexBumpIdLocal,
							int[] iTexBumpAlphaIdLocal, int[] iTexCloudIdLocal, int[] iTexCloudAlphaIdLocal)
	{
		m_iTexMapId = iTexMapIdLocal;
		m_iTexMapAlphaId = iTexMapAlphaIdLocal;
		m_iTexMapNightId = iTexMapNightIdLocal;
		m_iTexBumpId = iTexBumpIdLocal;
		m_iTexBumpAlphaId = iTexBumpAlphaIdLocal;
		m_iTexCloudId = iTexCloudIdLocal;
		m_iTexCloudAlphaId = iTexCloudAlphaIdLocal;
		m_bSeparatedAlpha = true;
	}

	/**
	 * Sets the arrays used when low-resolution mode is active. Like the other four-array setter,
	 * it leaves the alpha flag unchanged.
	 */
	public void SetTextureIdLow(int[] iTexMapIdLocal, int[] iTexMapNightIdLocal, int[] iTexBumpIdLocal, int[] iTexCloudIdLocal)
	{
		m_iTexMapIdLow = iTexMapIdLocal;
		m_iTexMapNightIdLow = iTexMapNightIdLocal;
		m_iTexBumpIdLow = iTexBumpIdLocal;
		m_iTexCloudIdLow = iTexCloudIdLocal;
	}

	/**
	 * Also sets the shared alpha flag, which affects the full-resolution path as well.
	 */
	public void SetTextureIdLow(int[] iTexMapIdLocal, int[] iTexMapAlphaIdLocal, int[] iTexMapNightIdLocal, int[] iTexBumpIdLocal,
							int[] iTexBumpAlphaIdLocal, int[] iTexCloudIdLocal, int[] iTexCloudAlphaIdLocal)
	{
		m_iTexMapIdLow = iTexMapIdLocal;
		m_iTexMapAlphaIdLow = iTexMapAlphaIdLocal;
		m_iTexMapNightIdLow = iTexMapNightIdLocal;
		m_iTexBumpIdLow = iTexBumpIdLocal;
		m_iTexBumpAlphaIdLow = iTexBumpAlphaIdLocal;
		m_iTexCloudIdLow = iTexCloudIdLocal;
		m_iTexCloudAlphaIdLow = iTexCloudAlphaIdLocal;
		m_bSeparatedAlpha = true;
	}


	/**
	 * The satellite texture is loaded from this array in every mode, always through loadTexture.
	 */
	public void SetTextureIdSat(int[] iTexSatId)
	{
		m_iTexSatId = iTexSatId;
	}

	/**
	 * Only raises the flag that Init, InitTextures and Draw check. GL objects stay allocated until
	 * onDestroy.
	 */
	public void Shutdown()
	{
		m_bShutdown = true;
	}

	/**
	 * Adds fTimeDelta times 2.166666672565043e-05 to the phase, so a delta of 1000 adds about
	 * 0.0217 and a full turn takes about 46154 units. The wrap subtracts 1 once, and only when the
	 * phase goes above 1.
	 */
	public void Update(double fTimeDelta)
	{
		m_fCloudPosition = (float)(m_fCloudPosition + fTimeDelta * 2.166666672565043e-05);
		if (m_fCloudPosition > 1f) m_fCloudPosition -= 1f;
	}

	/**
	 * Reports whether the last Init failed at the texture stage.
	 */
	public boolean isError()
	{
		return m_bError;
	}

	/**
	 * Frees textures and programs once the textures loaded, also when a shutdown stopped Init
	 * before it completed, and clears both flags so a later Init loads everything again.
	 */
	public void onDestroy()
	{
		// Runs when either flag is set, which also covers a state where the textures loaded but
		// the programs were never built.
		if (m_bIsInited || m_bIsTextureInited)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			// Deletes all five textures in one call. glDeleteTextures silently ignores names that
			// are 0.
			GLES20.glDeleteTextures(5, new int[] {m_TextureDataHandleMap, m_TextureDataHandleBump, m_TextureDataHandleNight, m_TextureDataHandleCloud, m_TextureDataHandleSat}, 0);

			// Unbinds the current program before the programs are deleted.
			GLES20.glUseProgram(0);

			// For each correction program, the shared vertex shader is only detached, and only the
			// variant fragment shader is deleted. The vertex shader is handed to DestroyShader
			// with the plain planet program afterwards.
			GLES20.glDetachShader(m_ShaderHandlePlanetHalfCorrection, planetVertexShaderHandle);
			GLES20.glDetachShader(m_ShaderHandlePlanetHalfCorrection, planetFragmentShaderHandleHalfCorr);
			GLES20.glDeleteShader(planetFragmentShaderHandleHalfCorr);
			GLES20.glDeleteProgram(m_ShaderHandlePlanetHalfCorrection);

			GLES20.glDetachShader(m_ShaderHandlePlanetStandartCorrection, planetVertexShaderHandle);
			GLES20.glDetachShader(m_ShaderHandlePlanetStandartCorrection, planetFragmentShaderHandleStandartCorr);
			GLES20.glDeleteShader(planetFragmentShaderHandleStandartCorr);
			GLES20.glDeleteProgram(m_ShaderHandlePlanetStandartCorrection);

			GLES20.glDetachShader(m_ShaderHandlePlanetDeepCorrection, planetVertexShaderHandle);
			GLES20.glDetachShader(m_ShaderHandlePlanetDeepCorrection, planetFragmentShaderHandleDeepCorr);
			GLES20.glDeleteShader(planetFragmentShaderHandleDeepCorr);
			GLES20.glDeleteProgram(m_ShaderHandlePlanetDeepCorrection);

			GLES20.glDetachShader(m_ShaderHandlePlanetLightCorrection, planetVertexShaderHandle);
			GLES20.glDetachShader(m_ShaderHandlePlanetLightCorrection, planetFragmentShaderHandleLightCorr);
			GLES20.glDeleteShader(planetFragmentShaderHandleLightCorr);
			GLES20.glDeleteProgram(m_ShaderHandlePlanetLightCorrection);

			GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
			GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);
			GLHelper.DestroyShader(m_ShaderHandleCloud, cloudVertexShaderHandle, cloudFragmentShaderHandle);
			GLHelper.DestroyShader(m_ShaderHandleSat, satVertexShaderHandle, satFragmentShaderHandle);

			// Clearing both flags makes the next Init reload the textures and rebuild all
			// programs.
			m_bIsInited = false;
			m_bIsTextureInited = false;
		}
	}
}
