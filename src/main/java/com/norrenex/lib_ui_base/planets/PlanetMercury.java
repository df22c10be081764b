/*
 * Draws one planet as a textured, bump-mapped sphere, then draws the same sphere mesh again with a
 * second program under blending and with depth writes off. Callers first pass texture resource id
 * arrays through SetTextureId or SetTextureIdLow, then call Init with a current GL context until
 * it has loaded everything, then call Draw each frame and finally onDestroy to free the textures
 * and programs. Init runs two stages in order: textures first, then both shader programs and the
 * sphere buffers shared through GeometryMgr. Shutdown only raises a flag that Init, InitTextures
 * and Draw check between steps, so loading or drawing stops early.
 */
package com.norrenex.lib_ui_base.planets;

import android.content.Context;
import android.opengl.GLES20;

import com.norrenex.lib_ui_base.R;
import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.lib_ui_base.common.GLHelper;
import com.norrenex.lib_ui_base.common.GeometryMgr;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.ShapeBuilder;
import com.norrenex.lib_ui_base.common.TextureHelper;
import com.norrenex.lib_ui_base.common.TextureMemMgr;

public class PlanetMercury
{
	/**
	 * Resource id arrays handed to TextureHelper; the Low set is used only when m_bLowResMode is
	 * true, and the BumpAlpha arrays are read only when m_bSeparatedAlpha is set.
	 */
	private int[] m_iTexMapId;
	private int[] m_iTexBumpId;
	private int[] m_iTexBumpAlphaId;
	private int[] m_iTexMapIdLow;
	private int[] m_iTexBumpIdLow;
	private int[] m_iTexBumpAlphaIdLow;
	/**
	 * The compiled shader stages are kept so onDestroy can pass them to GLHelper.DestroyShader
	 * with their program.
	 */
	private int planetVertexShaderHandle;
	private int planetFragmentShaderHandle;
	private int atmVertexShaderHandle;
	private int atmFragmentShaderHandle;
	private int m_ShaderHandlePlanet;
	private int m_ShaderHandleAtm;
	/**
	 * These come from GeometryMgr and onDestroy does not delete them.
	 */
	private int m_VBO;
	private int m_IBO;
	private int m_iIndexCount;
	private int m_TextureDataHandleMap;
	private int m_TextureDataHandleBump;
	/**
	 * Declared volatile, so a write by Shutdown on another thread becomes visible to the checks in
	 * Init, InitTextures and Draw.
	 */
	private volatile boolean m_bShutdown = false;
	private boolean m_bIsInited = false;
	/**
	 * Set when either texture failed to load; Draw does nothing while it is set, and each Init
	 * call clears it before retrying.
	 */
	private boolean m_bError = false;
	private boolean m_bIsTextureInited = false;
	/**
	 * Set to true only by the three-array setters and never cleared here; it chooses loadTexture
	 * over loadETC2Texture for both resolutions.
	 */
	private boolean m_bSeparatedAlpha = false;
	private boolean m_bLowResMode = false;

	private final Context m_ActivityContext;
	private final TextureMemMgr m_MemMgr;
	private final TextureHelper m_TextureHelper;
	private final GeometryMgr m_GeometryMgr;

	public PlanetMercury(Context context, boolean lowResMode, TextureMemMgr memMgr, TextureHelper textureHelper, GeometryMgr geometryMgr)
	{
		m_ActivityContext = context;
		m_bLowResMode = lowResMode;
		m_MemMgr = memMgr;
		m_TextureHelper = textureHelper;
		m_GeometryMgr = geometryMgr;
	}

	/**
	 * Binds the same five attribute names in the same order as InitPlanetShader, because both
	 * programs draw the one tangent sphere buffer.
	 */
	private void InitAtmShader()
	{
		final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.mercury_atm_vertex_shader);
		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.mercury_atm_fragment_shader);
		atmVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		atmFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(atmVertexShaderHandle, atmFragmentShaderHandle, new String[] { "a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal" });
	}

	/**
	 * The index count from ShapeBuilder has to match the index buffer GeometryMgr returns, since
	 * Draw passes it straight to the draw call.
	 */
	private void InitGeometry()
	{
		m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
		m_IBO = m_GeometryMgr.GetIBO_Sphere();
		m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
	}

	private void InitPlanetShader()
	{
		final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.mercury_planet_vertex_shader);
		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.mercury_planet_fragment_shader);
		planetVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		planetFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandle, new String[] { "a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal" });
	}

	/**
	 * Picks one of four paths from resolution and alpha mode, and checks for shutdown before each
	 * load. Returning early on shutdown leaves m_bError unchanged.
	 */
	private void InitTextures(boolean bLowRes)
	{
		boolean bRepeat = true;
		boolean bFlip = false;

		if (bLowRes)
		{
			if (m_bSeparatedAlpha)
			{
				if (m_bShutdown)
					return;

				// With separated alpha the bump texture is built from two id arrays, the bump data
				// plus its alpha data.
				m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow, bRepeat, bFlip, m_MemMgr);

				if (m_bShutdown)
					return;

				m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, m_iTexBumpAlphaIdLow, bFlip, m_MemMgr);
			}
			else
			{
				if (m_bShutdown)
					return;

				// The ETC2 map is loaded with repeat off while the bump map uses repeat, though
				// Draw sets REPEAT wrapping on both textures on every frame.
				m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, false, bFlip);

				if (m_bShutdown)
					return;

				m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpIdLow, bRepeat, bFlip);
			}
		}
		else
		{
			if (m_bSeparatedAlpha)
			{
				if (m_bShutdown)
					return;

				m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, bRepeat, bFlip, m_MemMgr);

				if (m_bShutdown)
					return;

				m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, m_iTexBumpAlphaId, bFlip, m_MemMgr);
			}
			else
			{
				if (m_bShutdown)
					return;

				m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, false, bFlip);

				if (m_bShutdown)
					return;

				m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, bRepeat, bFlip);
			}
		}

		// A pair is kept only if both loads worked. If one fails, the other is deleted as well and
		// both handles are set to zero, so Init returns false, leaves m_bIsTextureInited false,
		// and the next Init reloads both.
		if ((m_TextureDataHandleMap == 0) || (m_TextureDataHandleBump == 0))
		{
			m_bError = true;

			int deletes[] = new int[1];

			if (m_TextureDataHandleBump != 0)
			{
				deletes[0] = m_TextureDataHandleBump;
				GLES20.glDeleteTextures(1, deletes, 0);
				m_TextureDataHandleBump = 0;
			}

			if (m_TextureDataHandleMap != 0)
			{
				deletes[0] = m_TextureDataHandleMap;
				GLES20.glDeleteTextures(1, deletes, 0);
				m_TextureDataHandleMap = 0;
			}
		}
	}

	/**
	 * Uses two passes: the planet program with map and bump textures, then the second program over
	 * the same mesh with blending. It writes SunConst[2] into the caller's array, so the change
	 * outlasts this call.
	 */
	public void Draw(float[] MVPMatrix, float[] EyePos, float[] SunConst, float[] PlanetOffset, int iBrightness, int iSaturation)
	{
		if (m_bShutdown)
			return;

		if (m_bError)
			return;

		// Fixed third component of the sun constants for this planet
		SunConst[2] = 1.02f;

		// Brightness factor, capped at 2.0
		float brightness = Math.min(2.0f, iBrightness / 10.0f);

		// Saturation factor, capped at 1.0
		float saturation = Math.min(1.0f, iSaturation / 10.0f);

		// Planet shader start
		GLES20.glUseProgram(m_ShaderHandlePlanet);

		// Shader params
		int mvpLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_MVPMatrix");
		// Locations are looked up on every frame. A name the program lacks gives -1, and GL
		// ignores glUniform calls made with location -1.
		int brightnessLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Brightness");
		int saturationLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Saturation");
		int eyePosLoc = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_EyePos");
		int sunConstLoc = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_SunConst");
		int planetOffsetLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_PlanetOffset");
		int textureMapLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureMap");
		int textureBumpLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureBump");

		// Shader params
		GLES20.glUniformMatrix4fv(mvpLocation, 1, false, MVPMatrix, 0);
		// Brightness and saturation are the input divided by 10 and capped. For example,
		// iBrightness 15 gives 1.5 and 25 gives 2.0. iSaturation 7 gives 0.7 and 12 gives 1.0. There is
		// no lower bound, so negative inputs pass through unchanged.
		GLES20.glUniform1f(brightnessLocation, brightness);
		GLES20.glUniform1f(saturationLocation, saturation);
		GLES20.glUniform4fv(eyePosLoc, 1, EyePos, 0);
		GLES20.glUniform4fv(sunConstLoc, 1, SunConst, 0);
		GLES20.glUniform4fv(planetOffsetLocation, 1, PlanetOffset, 0);

		// Map texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Filter and wrap parameters are stored in the texture object that is bound, so they are
		// set again after each bind.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleMap);
		GLES20.glUniform1i(textureMapLocation, 0);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		// Bump texture
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleBump);
		GLES20.glUniform1i(textureBumpLocation, 1);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		// Draw
		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		// Shader start
		GLES20.glUseProgram(m_ShaderHandleAtm);

		// Shader params
		int mvpLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
		// The second pass receives the same matrix, brightness, saturation, eye, sun and offset
		// values, but no texture samplers.
		int brightnessLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
		int saturationLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
		int eyePosLocAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
		int sunConstLocAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
		int planetOffsetLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");

		// Shader params
		GLES20.glUniformMatrix4fv(mvpLocationAtm, 1, false, MVPMatrix, 0);
		GLES20.glUniform1f(brightnessLocationAtm, brightness);
		GLES20.glUniform1f(saturationLocationAtm, saturation);
		GLES20.glUniform4fv(eyePosLocAtm, 1, EyePos, 0);
		GLES20.glUniform4fv(sunConstLocAtm, 1, SunConst, 0);
		GLES20.glUniform4fv(planetOffsetLocationAtm, 1, PlanetOffset, 0);

		// Reset
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		// Both units are unbound before the second pass, and GL_TEXTURE1 remains the active unit
		// afterward.
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// The second sphere is blended over the first without writing depth. The blend function is
		// not set here, so whatever the caller last configured applies.
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_BLEND);

		// Draw
		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		// Resets
		GLES20.glDepthMask(true);
		// Restores the depth mask and blend state so later draws by other code start from the
		// defaults.
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Returns true only on the call that completes the shader and geometry stage. It returns false
	 * on shutdown, on texture failure, or when already initialized, so callers should test
	 * IsInited rather than this result. If shutdown stops the second stage, the loaded textures
	 * stay marked as initialized and the next call goes straight to shaders.
	 */
	public boolean Init()
	{
		if (m_bShutdown)
			return false;

		m_bError = false;

		if (!m_bIsTextureInited)
		{
			CrashLog.Log("Planet Mercury - InitTextures");
			InitTextures(m_bLowResMode);

			if (m_bError)
				return false;

			m_bIsTextureInited = true;
		}

		if (!m_bIsInited)
		{
			CrashLog.Log("Planet Mercury - InitOther");

			if (m_bShutdown)
				return false;

			InitPlanetShader();
			InitAtmShader();

			if (m_bShutdown)
				return false;

			InitGeometry();
			m_bIsInited = true;

			return true;
		}

		return false;
	}

	public boolean IsInited()
	{
		return m_bIsInited;
	}

	public boolean IsTexturesInited()
	{
		return m_bIsTextureInited;
	}

	/**
	 * Leaves the alpha arrays and m_bSeparatedAlpha untouched, so an earlier three-array call
	 * still selects loadTexture.
	 */
	public void SetTextureId(int iTexMapId[], int iTexBumpId[])
	{
		m_iTexMapId = iTexMapId;
		m_iTexBumpId = iTexBumpId;
	}

	public void SetTextureId(int iTexMapId[], int iTexBumpId[], int iTexBumpAlphaId[])
	{
		m_iTexMapId = iTexMapId;
		m_iTexBumpId = iTexBumpId;
		m_iTexBumpAlphaId = iTexBumpAlphaId;
		m_bSeparatedAlpha = true;
	}

	public void SetTextureIdLow(int iTexMapIdLow[], int iTexBumpIdLow[])
	{
		m_iTexMapIdLow = iTexMapIdLow;
		m_iTexBumpIdLow = iTexBumpIdLow;
	}

	public void SetTextureIdLow(int iTexMapIdLow[], int iTexBumpIdLow[], int iTexBumpAlphaIdLow[])
	{
		m_iTexMapIdLow = iTexMapIdLow;
		m_iTexBumpIdLow = iTexBumpIdLow;
		m_iTexBumpAlphaIdLow = iTexBumpAlphaIdLow;
		m_bSeparatedAlpha = true;
	}

	/**
	 * Does not free any GL object; onDestroy does that.
	 */
	public void Shutdown()
	{
		m_bShutdown = true;
	}

	/**
	 * Empty; the class keeps no per-frame state.
	 */
	public void Update(double delta)
	{

	}

	public boolean isError()
	{
		return m_bError;
	}

	public void onDestroy()
	{
		// Cleanup runs once the textures loaded, also when Init stopped before the shader stage.
		// GL ignores a zero handle in glDeleteTextures, so a zero entry does no harm. Both flags
		// are cleared so a later Init loads everything again.
		if (m_bIsInited || m_bIsTextureInited)
		{
			// Unbinds the texture on the active unit before deleting. glUseProgram(0) below makes
			// sure neither program is current when both are destroyed. m_bError is not reset here.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

			int deletes[] = new int[2];
			deletes[0] = m_TextureDataHandleMap;
			deletes[1] = m_TextureDataHandleBump;
			GLES20.glDeleteTextures(2, deletes, 0);

			GLES20.glUseProgram(0);
			GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
			GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);

			m_bIsInited = false;
			m_bIsTextureInited = false;
		}
	}
}
