/*
 * Draws a bump-mapped moon sphere, an optional satellite sphere and a blended atmosphere shell,
 * using three GL programs that share one tangent-sphere vertex and index buffer. The caller first
 * hands over texture resource id arrays through the SetTextureId* setters, then calls Init, and
 * Init, Draw and onDestroy run while a GL context is current. Init loads the textures first, then
 * builds the shaders and fetches the geometry, and each step is remembered in a flag so a repeated
 * call skips finished work. Shutdown only raises a volatile flag, which the loading steps check
 * between GL jobs. onDestroy frees the GL objects and clears the flags so that Init can run again.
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

public class PlanetMoon {
	/**
	 * Volatile so that a Shutdown call from another thread is seen by the checks in Init,
	 * InitTextures and Draw; nothing in this class ever sets it back to false.
	 */
	private volatile boolean m_bShutdown = false;
	private boolean m_bIsInited = false;
	/**
	 * Set by InitTextures when any texture handle comes back 0, and cleared at the start of each
	 * Init; while it is true, Draw returns at once.
	 */
	private boolean m_bError = false;
	private boolean m_bIsTextureInited = false;
	/**
	 * Set by either three-argument setter and never cleared; it chooses loadTexture with a
	 * separate alpha array over loadETC2Texture, for both resolutions.
	 */
	private boolean m_bSeparatedAlpha = false;

	/**
	 * Both buffers come from m_GeometryMgr, and onDestroy does not delete them; m_iIndexCount is
	 * passed to every DrawTangentSphere call.
	 */
	private int m_VBO, m_IBO, m_iIndexCount;
	private final Context m_ActivityContext;
	private boolean m_bLowResMode;
	private final TextureMemMgr m_MemMgr;
	private final TextureHelper m_TextureHelper;
	private final GeometryMgr m_GeometryMgr;

	private int m_ShaderHandlePlanet, m_ShaderHandleSat, m_ShaderHandleAtm;
	private int m_TextureDataHandleMap, m_TextureDataHandleBump, m_TextureDataHandleSat;
	private int planetVertexShaderHandle, planetFragmentShaderHandle, atmVertexShaderHandle, atmFragmentShaderHandle, satVertexShaderHandle, satFragmentShaderHandle;

	/**
	 * Resource id arrays kept by reference from the setters; they are read only by InitTextures,
	 * so they must be set before the first Init.
	 */
	private int[] m_iTexMapId;
	private int[] m_iTexBumpId;
	private int[] m_iTexSatId;
	private int[] m_iTexBumpAlphaId;

	private int[] m_iTexMapIdLow;
	private int[] m_iTexBumpIdLow;
	private int[] m_iTexBumpAlphaIdLow;

	/**
	 * Only stores its arguments and makes no GL calls; m_bLowResMode then decides which id arrays
	 * InitTextures reads.
	 */
	public PlanetMoon(Context activityContext, boolean bLowResMode, TextureMemMgr memMgr, TextureHelper textureHelper, GeometryMgr geometryMgr) {
		m_ActivityContext = activityContext;
		m_bLowResMode = bLowResMode;
		m_MemMgr = memMgr;
		m_TextureHelper = textureHelper;
		m_GeometryMgr = geometryMgr;
	}

	private void InitAtmShader() {
		final String vertexShader;
		final String fragmentShader;
		final String[] planetAttributes;

		// Define our attribute data's variable names that we want to pass in to our shaders.
		planetAttributes = new String[] { "a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal" };

		// Retreive our shader code as raw strings.
		vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.moon_atm_vertex_shader);
		fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.moon_atm_fragment_shader);

		// Create and link shaders.
		atmVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		atmFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		// The shader handles are kept in fields so that onDestroy can pass them to
		// GLHelper.DestroyShader along with the program.
		m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(atmVertexShaderHandle, atmFragmentShaderHandle, planetAttributes);
	}

	private void InitGeometry() {
		m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
		m_IBO = m_GeometryMgr.GetIBO_Sphere();
		// The index count comes from ShapeBuilder rather than from the manager, so it has to match
		// the sphere that GetIBO_Sphere returns.
		m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
	}

	private void InitPlanetShader() {
		final String vertexShader;
		final String fragmentShader;
		final String[] planetAttributes;

		// Define our attribute data's variable names that we want to pass in to our shaders.
		planetAttributes = new String[] { "a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal" };

		// Retreive our shader code as raw strings.
		vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.moon_planet_vertex_shader);
		fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.moon_planet_fragment_shader);

		// Create and link shaders.
		planetVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		planetFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandle, planetAttributes);
	}

	private void InitSatShader() {
		final String vertexShader;
		final String fragmentShader;
		final String[] planetAttributes;

		// Define our attribute data's variable names that we want to pass in to our shaders.
		planetAttributes = new String[] { "a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal" };

		// Retreive our shader code as raw strings.
		vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.satellite_vertex_shader);
		fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.satellite_fragment_shader);

		// Create and link shaders.
		satVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
		satFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
		m_ShaderHandleSat = ShaderHelper.createAndLinkProgram(satVertexShaderHandle, satFragmentShaderHandle, planetAttributes);
	}

	/**
	 * The satellite texture always loads first and is not skipped on shutdown. A shutdown return
	 * leaves the later handles unset and m_bError false, so Init still sets m_bIsTextureInited and
	 * onDestroy deletes the textures that did load.
	 */
	private void InitTextures(boolean bIsLowRes) {
		m_TextureDataHandleSat = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexSatId, true, false, m_MemMgr);

		// The resolution flag picks the Low or full id arrays, and m_bSeparatedAlpha picks the
		// loader; in every branch the map texture loads before the bump texture.
		if (bIsLowRes) {
			if (m_bSeparatedAlpha) {
				if (m_bShutdown) return;
				m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow, true, false, m_MemMgr);
				if (m_bShutdown) return;
				m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, m_iTexBumpAlphaIdLow, false, m_MemMgr);
			} else {
				if (m_bShutdown) return;
				m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, false, false);
				if (m_bShutdown) return;
				m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpIdLow, true, false);
			}
		} else {
			if (m_bSeparatedAlpha) {
				if (m_bShutdown) return;
				m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, true, false, m_MemMgr);
				if (m_bShutdown) return;
				m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, m_iTexBumpAlphaId, false, m_MemMgr);
			} else {
				if (m_bShutdown) return;
				m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, false, false);
				if (m_bShutdown) return;
				m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, true, false);
			}
		}


		// If any of the three handles is 0, the ones that did load are deleted and zeroed. For
		// example, if the map loads as handle 5 and the bump returns 0, then the satellite and the
		// map are deleted, all three handles are 0, and Init returns false with m_bIsTextureInited
		// still false, so a later Init loads all three again.
		if ( m_TextureDataHandleMap == 0 || m_TextureDataHandleBump == 0 || m_TextureDataHandleSat == 0 ) {
			m_bError = true;
			// A one-element scratch array, reused for each of up to three deletes.
			int textures[] = new int[1];
			if (m_TextureDataHandleSat != 0) {
				textures[0] = m_TextureDataHandleSat;
				GLES20.glDeleteTextures(1, textures, 0);
				m_TextureDataHandleSat = 0;
			}
			if (m_TextureDataHandleBump != 0) {
				textures[0] = m_TextureDataHandleBump;
				GLES20.glDeleteTextures(1, textures, 0);
				m_TextureDataHandleBump = 0;
			}
			if (m_TextureDataHandleMap != 0) {
				textures[0] = m_TextureDataHandleMap;
				GLES20.glDeleteTextures(1, textures, 0);
				m_TextureDataHandleMap = 0;
			}
		}
	}

	/**
	 * Runs three passes in a fixed order: the satellite, then the moon with its map on unit 0 and
	 * its bump on unit 1, then the atmosphere with both units cleared. vSunConst, vEyePos and
	 * vPlanetOffset must each hold at least four floats, because glUniform4fv reads four values
	 * from offset 0.
	 */
	public void Draw(float[] a_MVPMatrix, float[] vEyePos, float[] vSunConst, float[] vPlanetOffset, int brightness, int satur, boolean bDrawSat) {
		// if shut down or failed, leave
		if (m_bShutdown || m_bError) return;
		// Writes into the caller's array before any upload, so all three programs get z = 1.02,
		// and the caller's array keeps that value after Draw returns.
		vSunConst[2] = 1.02f;

		// Update application brightness level
		float fBright = 0.95f * Math.min(2.0f, brightness / 10.0f);
		float fSat = Math.min(1.0f, satur / 10.0f);

		GLES20.glUseProgram(m_ShaderHandleSat);

		// Uniform locations are looked up by name on every frame; a name the program lacks yields
		// -1, and GL ignores uploads to -1.
		int mvpMatrixHandle = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_MVPMatrix");
		int brightnessHandle = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_Brightness");
		int saturationHandle = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_Saturation");
		int sunConstHandleSat = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_SunConst");
		int planetOffsetHandleSat = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_PlanetOffset");
		int textureMapHandleSat = GLES20.glGetUniformLocation(m_ShaderHandleSat, "u_TextureMap");

		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, a_MVPMatrix, 0);
		GLES20.glUniform1f(brightnessHandle, fBright);
		GLES20.glUniform1f(saturationHandle, fSat);
		GLES20.glUniform4fv(sunConstHandleSat, 1, vSunConst, 0);
		GLES20.glUniform4fv(planetOffsetHandleSat, 1, vPlanetOffset, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleSat);
		GLES20.glUniform1i(textureMapHandleSat, 0);
		// glTexParameteri acts on the texture bound to the active unit, so the parameters are set
		// after each bind, and each texture gets its own set.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		// The satellite uniforms and texture are set even when bDrawSat is false; only the draw
		// call is skipped.
		if (bDrawSat) GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		GLES20.glUseProgram(m_ShaderHandlePlanet);

		mvpMatrixHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_MVPMatrix");
		brightnessHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Brightness");
		saturationHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Saturation");
		int eyePosHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_EyePos");
		int sunConstHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_SunConst");
		int planetOffsetHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_PlanetOffset");
		int textureMapHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureMap");
		int textureBumpHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureBump");

		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, a_MVPMatrix, 0);
		GLES20.glUniform1f(brightnessHandle, fBright);
		GLES20.glUniform1f(saturationHandle, fSat);
		GLES20.glUniform4fv(eyePosHandle, 1, vEyePos, 0);
		GLES20.glUniform4fv(sunConstHandle, 1, vSunConst, 0);
		GLES20.glUniform4fv(planetOffsetHandle, 1, vPlanetOffset, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleMap);
		GLES20.glUniform1i(textureMapHandle, 0);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);  // Enable bilinear filtering and wrapping
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);
		// Bind texture to texture unit 1.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleBump);
		GLES20.glUniform1i(textureBumpHandle, 1);	// Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

		// The atmosphere program gets no sampler uniforms, and both texture units are unbound
		// before it draws.
		GLES20.glUseProgram(m_ShaderHandleAtm);

		mvpMatrixHandle = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
		brightnessHandle = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
		saturationHandle = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
		eyePosHandle = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
		sunConstHandle = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
		planetOffsetHandle = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");

		GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, a_MVPMatrix, 0);
		GLES20.glUniform1f(brightnessHandle, fBright);
		GLES20.glUniform1f(saturationHandle, fSat);
		GLES20.glUniform4fv(eyePosHandle, 1, vEyePos, 0);
		GLES20.glUniform4fv(sunConstHandle, 1, vSunConst, 0);
		GLES20.glUniform4fv(planetOffsetHandle, 1, vPlanetOffset, 0);

		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

		// Draw the atmosphere blended, without writing depth
		GLES20.glDepthMask(false);
		// The blend function is not set here, so the pass uses whatever glBlendFunc state is
		// current.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);
		// Depth writes are turned back on and blending off after the draw, whatever their state
		// was before Draw.
		GLES20.glDepthMask(true);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Returns true only on the call that finishes shader and geometry setup. It returns false on
	 * shutdown, on a texture failure, and on every call after setup, so use IsInited to test
	 * whether the moon is ready. For example, the first good call returns true and the second
	 * returns false.
	 */
	public boolean Init() {
		if (m_bShutdown) return false;

		// Clearing the error lets a retry run after a failed texture load, which left every handle
		// at 0.
		m_bError = false;

		// Initialize the texture if needed
		if (!m_bIsTextureInited) {
			CrashLog.Log("Planet Moon - InitTextures");
			InitTextures(m_bLowResMode);
			if (m_bError) return false;
			// This is reached even when InitTextures returned early on shutdown, so the flag can
			// be true while some handles are still 0.
			m_bIsTextureInited = true;
		}

		if (!m_bIsInited) {
			CrashLog.Log("Planet Moon - InitOther");

			// Checked before the shaders and again before the geometry; a shutdown in between
			// leaves m_bIsInited false.
			if (m_bShutdown) return false;
			InitPlanetShader();
			InitAtmShader();
			InitSatShader();

			if (m_bShutdown) return false;
			InitGeometry();

			m_bIsInited = true;
			return true;
		}

		return false;
	}

	public boolean IsInited() {
		return m_bIsInited;
	}

	public boolean IsTexturesInited() { return m_bIsTextureInited; }

	/**
	 * The two-argument setters leave m_bSeparatedAlpha as it was, so an earlier three-argument
	 * call still selects the separate-alpha loader.
	 */
	public void SetTextureId(int[] iTexMapId, int[] iTexBumpId) {
		m_iTexMapId = iTexMapId;
		m_iTexBumpId = iTexBumpId;
	}

	public void SetTextureId(int[] iTexMapId, int[] iTexBumpId, int[] iTexAlphaId) {
		m_iTexMapId = iTexMapId;
		m_iTexBumpId = iTexBumpId;
		m_iTexBumpAlphaId = iTexAlphaId;
		m_bSeparatedAlpha = true;
	}

	public void SetTextureIdLow(int[] iTexMapId, int[] iTexBumpId) {
		m_iTexMapIdLow = iTexMapId;
		m_iTexBumpIdLow = iTexBumpId;
	}

	public void SetTextureIdLow(int[] iTexMapId, int[] iTexBumpId, int[] iTexAlphaId) {
		m_iTexMapIdLow = iTexMapId;
		m_iTexBumpIdLow = iTexBumpId;
		m_iTexBumpAlphaIdLow = iTexAlphaId;
		m_bSeparatedAlpha = true;
	}

	/**
	 * The satellite ids are used at both resolutions and are always loaded first.
	 */
	public void SetTextureIdSat(int[] iTexId) {
		m_iTexSatId = iTexId;
	}

	public void Shutdown() {
		// Makes no GL calls, so onDestroy is still needed to free the GL objects.
		m_bShutdown = true;
	}

	/**
	 * The body is empty; the moon keeps no state that changes with time.
	 */
	public void Update(double dFrameTime) {
	}

	public boolean isError() {
		return m_bError;
	}

	/**
	 * Cleans up once textures loaded, also when an Init stopped before shader setup finished.
	 * Clearing both flags lets a later Init load the textures and build the shaders again.
	 */
	public void onDestroy() {
		if(m_bIsInited || m_bIsTextureInited) {
			// unbind
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

			// Delete program
			GLES20.glDeleteProgram(m_ShaderHandleSat);

			// Delete texture handles
			int textures[] = new int[3];
			// A handle of 0, left by a load that was skipped or failed, is ignored by
			// glDeleteTextures.
			textures[0] = m_TextureDataHandleMap;
			textures[1] = m_TextureDataHandleBump;
			textures[2] = m_TextureDataHandleSat;
			GLES20.glDeleteTextures(3, textures, 0);

			// Cleanup other opengl stuff
			GLES20.glUseProgram(0);
			GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
			GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);
			GLHelper.DestroyShader(m_ShaderHandleSat, satVertexShaderHandle, satFragmentShaderHandle);

			m_bIsInited = false;
			m_bIsTextureInited = false;
		}
	}
}
