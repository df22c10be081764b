/*
 * Renders a textured, bump-mapped sphere and then a blended second pass over the same sphere with
 * another shader program. A caller first hands over texture resource id arrays through
 * SetTextureId or SetTextureIdLow, then calls Init on a thread with a current GL context; Init
 * loads the two textures, compiles both programs and takes shared sphere buffers from the geometry
 * manager. Draw uploads the same per-frame uniforms to each program in turn. Shutdown raises a
 * volatile flag that the loading steps poll so setup can stop early, and onDestroy deletes the
 * textures and programs and clears the init flags.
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

public class PlanetMars
{
	private int m_ShaderHandlePlanet;
	private int planetVertexShaderHandle;
	private int planetFragmentShaderHandle;

	private int m_ShaderHandleAtm;
	private int atmVertexShaderHandle;
	private int atmFragmentShaderHandle;

	private int m_TextureDataHandleMap;
	private int m_TextureDataHandleBump;
	private int[] m_iTexMapId;
	private int[] m_iTexBumpId;
	private int[] m_iTexBumpAlphaId;

	private int[] m_iTexMapIdLow;
	private int[] m_iTexBumpIdLow;
	private int[] m_iTexBumpAlphaIdLow;

	private int m_IBO;
	private int m_VBO;
	private int m_iIndexCount;

	private final Context m_ActivityContext;
	/**
	 * Volatile so a Shutdown call made from another thread is seen by the checks inside Init and
	 * InitTextures without locking.
	 */
	private volatile boolean m_bShutdown;
	/**
	 * Kept apart from m_bIsTextureInited so a later Init can skip the texture step that already
	 * succeeded and only redo shaders and geometry.
	 */
	private boolean m_bIsInited;
	private boolean m_bError;
	private final TextureHelper m_TextureHelper;
	private final TextureMemMgr m_MemMgr;
	private final GeometryMgr m_GeometryMgr;
	private boolean m_bIsTextureInited;
	private boolean m_bLowResMode;
	/**
	 * Set only by the three-argument setters; it picks loadTexture with a separate alpha array
	 * over loadETC2Texture, and one flag serves both the high and low resolution id sets.
	 */
	private boolean m_bSeparatedAlpha;

	/**
	 * No GL work is done here; nothing is loaded until Init runs.
	 */
	public PlanetMars(final Context activityContext, boolean bLowResMode, TextureMemMgr memMgr, TextureHelper textureHelper, GeometryMgr geometryMgr)
	{
		m_bShutdown = false;
		m_bIsInited = false;
		m_bError = false;
		m_bIsTextureInited = false;
		m_bSeparatedAlpha = false;
		m_ActivityContext = activityContext;
		m_bLowResMode = bLowResMode;
		m_MemMgr = memMgr;
		m_TextureHelper = textureHelper;
		m_GeometryMgr = geometryMgr;
	}

	/**
	 * Uses the same five attribute names as the planet program, since both programs draw the same
	 * tangent sphere buffers.
	 */
	private void InitAtmShader()
	{
		final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.mars_atm_vertex_shader);
		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.mars_atm_fragment_shader);

		atmVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		atmFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		final String[] attributes= {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal" };
		m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(atmVertexShaderHandle, atmFragmentShaderHandle, attributes);
	}

	/**
	 * The buffers belong to the geometry manager; onDestroy does not delete them.
	 */
	private void InitGeometry()
	{
		m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
		m_IBO = m_GeometryMgr.GetIBO_Sphere();
		m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
	}

	private void InitPlanetShader()
	{
		final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.mars_planet_vertex_shader);
		final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.mars_planet_fragment_shader);

		planetVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		planetFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

		final String[] attributes= {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal" };
		m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandle, attributes);
	}

	/**
	 * Chooses one of four load paths from resolution mode and alpha layout; each path loads the
	 * color map first, then the bump map.
	 */
	private void InitTextures(boolean bLowResMode)
	{
		if (bLowResMode)
		{
			if(m_bSeparatedAlpha)
			{
				// Shutdown is rechecked before each load so a pending Shutdown stops work between
				// the two texture uploads; an early return leaves m_bError false, so Init still
				// sets m_bIsTextureInited and onDestroy deletes what did load.
				if (m_bShutdown)
				{
					return;
				}
				m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow, true, false, m_MemMgr);
				if (m_bShutdown)
				{
					return;
				}
				m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, m_iTexBumpAlphaIdLow, false, m_MemMgr);
			}
			else
			{
				if (m_bShutdown)
				{
					return;
				}
				m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, false, false);
				if (m_bShutdown)
				{
					return;
				}
				m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpIdLow, true, false);
			}
		}
		else
		{
			if(m_bSeparatedAlpha)
			{
				if (m_bShutdown)
				{
					return;
				}
				m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, true, false, m_MemMgr);
				if (m_bShutdown)
				{
					return;
				}
				m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, m_iTexBumpAlphaId, false, m_MemMgr);
			}
			else
			{
				if (m_bShutdown)
				{
					return;
				}
				m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, false, false);
				if (m_bShutdown)
				{
					return;
				}
				m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, true, false);
			}
		}

		// Either load returning 0 fails the pair: the one that did load is deleted so no half pair
		// stays alive. Example: map loads as 5, bump returns 0, so texture 5 is deleted, both
		// handles become 0, m_bError is set, and Init returns false with m_bIsTextureInited still
		// false, so the next Init retries the load.
		if (m_TextureDataHandleMap == 0 || m_TextureDataHandleBump == 0)
		{
			m_bError = true;
			// One-element scratch array reused for each single glDeleteTextures call.
			int iTexturesToDelete[] =
					{
							-1
					};
			if (m_TextureDataHandleBump != 0)
			{
				iTexturesToDelete[0] = m_TextureDataHandleBump;
				GLES20.glDeleteTextures(1, iTexturesToDelete, 0);
				m_TextureDataHandleBump =0;
			}
			if (m_TextureDataHandleMap != 0)
			{
				iTexturesToDelete[0] = m_TextureDataHandleMap;
				GLES20.glDeleteTextures(1, iTexturesToDelete, 0);
				m_TextureDataHandleMap =0;
			}
		}
	}

	/**
	 * Does nothing after Shutdown or an error; the caller supplies the matrix and 4-component
	 * vectors for each frame.
	 */
	public void Draw(float[] mvpMatrix, float[] eyePos, float[] sunConst, float[] planetOffset, int iBrightness, int iSaturation)
	{
		if (m_bShutdown || m_bError)
			return;

		// Writes into the caller's sunConst array, so the caller's own copy is changed before both
		// programs receive it.
		sunConst[2] = 1.02f;
		// Only an upper clamp: brightness 15 gives 1.5 and 25 gives 2.0; saturation 7 gives 0.7
		// and 12 gives 1.0. Negative inputs pass through as negative values.
		float fBrightness = Math.min(2.0f, iBrightness/10.0f);
		float fSaturation = Math.min(1.0f, iSaturation/10.0f);

		GLES20.glUseProgram(m_ShaderHandlePlanet);

		// Uniform locations are looked up by name on every frame rather than cached after linking.
		int mvpMatrixUniformHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_MVPMatrix");
		int brightnessUniformHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Brightness");
		int saturationUniformHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Saturation");
		int eyePosUniformHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_EyePos");
		int sunConstUniformHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_SunConst");
		int planetOffsetUniformHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_PlanetOffset");
		int textureMapHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureMap");
		int textureBumpHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureBump");

		GLES20.glUniformMatrix4fv(mvpMatrixUniformHandle, 1, false, mvpMatrix, 0);
		GLES20.glUniform1f(brightnessUniformHandle, fBrightness);
		GLES20.glUniform1f(saturationUniformHandle, fSaturation);
		GLES20.glUniform4fv(eyePosUniformHandle, 1, eyePos, 0);
		GLES20.glUniform4fv(sunConstUniformHandle, 1, sunConst, 0);
		GLES20.glUniform4fv(planetOffsetUniformHandle, 1, planetOffset, 0);

		// The map goes on unit 0 and the bump on unit 1, and the sampler uniforms receive those
		// unit indexes; the filter and wrap parameters apply to whichever texture is bound at that
		// moment, so they follow each bind.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleMap);
		GLES20.glUniform1i(textureMapHandle, 0);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleBump);
		GLES20.glUniform1i(textureBumpHandle, 1);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		// --- atm
		GLES20.glUseProgram(m_ShaderHandleAtm);

		int mvpMatrixUniformHandle2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
		int brightnessUniformHandle2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
		int saturationUniformHandle2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
		int eyePosUniformHandle2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
		int sunConstUniformHandle2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
		int planetOffsetUniformHandle2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");

		GLES20.glUniformMatrix4fv(mvpMatrixUniformHandle2, 1, false, mvpMatrix, 0);
		GLES20.glUniform1f(brightnessUniformHandle2, fBrightness);
		GLES20.glUniform1f(saturationUniformHandle2, fSaturation);
		GLES20.glUniform4fv(eyePosUniformHandle2, 1, eyePos, 0);
		GLES20.glUniform4fv(sunConstUniformHandle2, 1, sunConst, 0);
		GLES20.glUniform4fv(planetOffsetUniformHandle2, 1, planetOffset, 0);

		// Both units are unbound before the second pass, which binds no texture of its own.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// The blended shell writes no depth, so it does not hide anything drawn after it; the
		// blend function is whatever is currently set.
		GLES20.glDepthMask(false);
		GLES20.glEnable(GLES20.GL_BLEND);

		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		// Restores depth writes and disables blending so later draws start from the usual state.
		GLES20.glDepthMask(true);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Returns true only on the call that finishes shader and geometry setup; a call after that, a
	 * shutdown or a failed texture load all return false, so isError tells a failure apart from an
	 * already initialized object.
	 */
	public boolean Init()
	{
		if(m_bShutdown)
			return false;

		// Clears an earlier failure so a retry can succeed.
		m_bError = false;

		if(!m_bIsTextureInited)
		{
			CrashLog.Log("Planet Mars - InitTextures");
			InitTextures(m_bLowResMode);
			if(m_bError)
				return false;
			m_bIsTextureInited = true;
		}

		if(!m_bIsInited)
		{
			CrashLog.Log("Planet Mars - InitOther");
			if(m_bShutdown)
				return false;

			// Both programs are built before geometry; a shutdown seen after this point skips
			// InitGeometry and leaves m_bIsInited false.
			InitPlanetShader();
			InitAtmShader();

			// A shutdown during shader compilation leaves m_bIsInited false; onDestroy still
			// deletes the programs created above, since the textures are marked loaded.
			if(m_bShutdown)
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
	 * Empty: nothing changes between frames.
	 */
	public void Update(double dFrameTime)
	{
	}

	/**
	 * The two-argument setters leave m_bSeparatedAlpha unchanged, so once a three-argument setter
	 * has run, the alpha path stays selected.
	 */
	public void SetTextureId(int[] iTexMapId, int[] iTexBumpId)
	{
		m_iTexMapId = iTexMapId;
		m_iTexBumpId = iTexBumpId;
	}
	public void SetTextureId(int[] iTexMapId, int[] iTexBumpId, int[] iTexBumpAlphaId)
	{
		m_iTexMapId = iTexMapId;
		m_iTexBumpId = iTexBumpId;
		m_iTexBumpAlphaId = iTexBumpAlphaId;
		m_bSeparatedAlpha = true;
	}
	public void SetTextureIdLow(int[] iTexMapIdLow, int[] iTexBumpIdLow)
	{
		m_iTexMapIdLow = iTexMapIdLow;
		m_iTexBumpIdLow = iTexBumpIdLow;
	}

	public void SetTextureIdLow(int[] iTexMapIdLow, int[] iTexBumpIdLow, int[] iTexBumpAlphaIdLow)
	{
		m_iTexMapIdLow = iTexMapIdLow;
		m_iTexBumpIdLow = iTexBumpIdLow;
		m_iTexBumpAlphaIdLow = iTexBumpAlphaIdLow;
		m_bSeparatedAlpha = true;
	}

	/**
	 * Only raises the flag; releasing GL objects is left to onDestroy.
	 */
	public void Shutdown()
	{
		m_bShutdown = true;
	}

	public boolean isError()
	{
		return m_bError;
	}

	public void onDestroy()
	{
		// Cleanup runs once the textures loaded, also after a run whose shader step was cut short
		// by shutdown. Both flags are cleared so a later Init loads everything again.
		if (m_bIsInited || m_bIsTextureInited)
		{
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			// Both handles go in one call; a handle left at 0 by a failed load is ignored by
			// glDeleteTextures.
			GLES20.glDeleteTextures(2, new int[]{m_TextureDataHandleMap, m_TextureDataHandleBump}, 0);

			// The current program is cleared before both programs and their shaders are destroyed.
			GLES20.glUseProgram(0);

			GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
			GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);

			m_bIsInited = false;
			m_bIsTextureInited = false;
		}
	}
}
