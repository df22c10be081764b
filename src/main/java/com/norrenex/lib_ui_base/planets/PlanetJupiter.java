/*
 * Draws a bump-mapped sphere in two passes over the same sphere geometry: an opaque planet pass
 * sampling a map and a bump texture, then a blended atmosphere pass. Init works in two stages:
 * textures first, using low or high resolution ids and either the separate-alpha or the ETC2
 * loader, then both shader programs and the geometry handles. Each stage sets its own flag only on
 * success, so Init can be called again after a failure. Update moves a cloud position that Draw
 * turns into four fractional offsets, and Draw also writes into the caller's arrays. Shutdown sets
 * a flag that the loading steps check between textures, and onDestroy deletes the GL objects and
 * clears both flags.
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

public class PlanetJupiter {

    private final Context m_ActivityContext;
    private final TextureMemMgr m_MemMgr;
    private final TextureHelper m_TextureHelper;
    private final GeometryMgr m_GeometryMgr;
    /**
     * Volatile so that a Shutdown call from another thread is seen by the checks inside Init and
     * InitTextures.
     */
    private volatile boolean m_bShutdown = false;
    private boolean m_bLowResMode;
    private boolean m_bIsInited = false;
    /**
     * Set by InitTextures when either texture handle comes back 0, and cleared at the start of
     * each Init.
     */
    private boolean m_bError = false;
    private boolean m_bIsTextureInited = false;

    /**
     * A value of 0 means no texture is held. InitTextures returns both handles to 0 when either
     * load fails.
     */
    private int m_TextureDataHandleMap;
    private int m_TextureDataHandleBump;

    private int m_ShaderHandlePlanet;
    private int m_ShaderHandleAtm;

    private int planetVertexShaderHandle;
    private int planetFragmentShaderHandle;

    private int atmVertexShaderHandle;
    private int atmFragmentShaderHandle;

    private int m_IBO;
    private int m_VBO;
    private int m_iIndexCount;

    /**
     * Resource id arrays given by the SetTextureId overloads. They must be set before Init for the
     * resolution chosen in the constructor.
     */
    private int[] m_iTexMapId;
    private int[] m_iTexMapAlphaId;
    private int[] m_iTexBumpId;

    private int[] m_iTexMapIdLow;
    private int[] m_iTexMapAlphaIdLow;
    private int[] m_iTexBumpIdLow;

    /**
     * Starts at 7.0 and only decreases through Update, so it goes negative after enough frames.
     */
    private float m_fCloudPosition = 7.0f;

    /**
     * Reused by every Draw call, so no array is allocated per frame.
     */
    private final float[] m_fCloudPos = new float[4];

    /**
     * Becomes true when either three-argument setter is called and is never reset. It chooses
     * loadTexture over loadETC2Texture for both resolutions.
     */
    private boolean m_bSeparatedAlpha = false;
    //=================================================================
    private void InitAtmShader() {
        // Same attribute list as InitPlanetShader, and both programs draw the same tangent sphere
        // buffers.
        String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.jupiter_atm_vertex_shader);
        String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.jupiter_atm_fragment_shader);

        atmVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        atmFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        final String[] attribs = {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"};
        m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(atmVertexShaderHandle, atmFragmentShaderHandle, attribs);
    }

    private void InitGeometry() {
        // The buffers come from the shared GeometryMgr, and onDestroy does not delete them.
        m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
        m_IBO = m_GeometryMgr.GetIBO_Sphere();
        m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
    }

    private void InitPlanetShader() {
        String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.jupiter_planet_vertex_shader);
        String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.jupiter_planet_fragment_shader);

        planetVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        planetFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        final String[] attribs = {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"};
        m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandle, attribs);
    }

    /**
     * Picks one of four loader paths from the resolution flag and m_bSeparatedAlpha, then checks
     * the pair of handles.
     */
    private void InitTextures(boolean bLowRes) {

        if (bLowRes) {
            if (m_bSeparatedAlpha) {

                // Shutdown is checked before each load, so a stop request takes effect after at
                // most one more texture.
                if (m_bShutdown) {
                    return;
                }

                m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow, m_iTexMapAlphaIdLow, false, m_MemMgr);

                if (m_bShutdown) {
                    return;
                }

                m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, true, false, m_MemMgr);

            } else {
                if (m_bShutdown) {
                    return;
                }
                m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, true, false);

                if (m_bShutdown) {
                    return;
                }
                m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpIdLow, false, false);

            }
        } else {
            if (m_bSeparatedAlpha) {

                if (m_bShutdown) {
                    return;
                }

                m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, m_iTexMapAlphaId, false, m_MemMgr);

                if (m_bShutdown) {
                    return;
                }
                m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, true, false, m_MemMgr);

            } else {
                if (m_bShutdown) {
                    return;
                }
                m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, true, false);

                if (m_bShutdown) {
                    return;
                }
                m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, false, false);
            }
        }

        // If either load failed, the one that did load is deleted, so no half-loaded pair is left.
        // Example: map handle 5 and bump handle 0 sets the error flag, deletes texture 5, and
        // leaves both handles at 0.
        if ((m_TextureDataHandleMap == 0) || (m_TextureDataHandleBump == 0)) {

            m_bError = true;
            final int[] textureHandles = new int[1];

            if (m_TextureDataHandleBump != 0) {
                textureHandles[0] = m_TextureDataHandleBump;
                GLES20.glDeleteTextures(1, textureHandles, 0);
                m_TextureDataHandleBump = 0;
            }

            if (m_TextureDataHandleMap != 0) {
                textureHandles[0] = m_TextureDataHandleMap;
                GLES20.glDeleteTextures(1, textureHandles, 0);
                m_TextureDataHandleMap = 0;
            }
        }
    }
    //=================================================================
    public void Draw(float[] mvpMatrix, float[] eyePos, float[] sunConst, float[] planetOffset, int brightness, int saturation) {

        // Nothing is drawn until Init has finished its second stage.
        if (m_bShutdown) {
            return;
        }

        if (!m_bIsInited) {
            return;
        }

        // Writes into the caller's arrays, which need at least four elements. The same values then
        // reach both shaders.
        planetOffset[3] = m_fCloudPosition;
        sunConst[2] = 1.05f;
        // Java float remainder keeps the sign of the dividend. At the start value 7.0 this gives
        // about 0.0, 0.9, 0.5 and 0.8. Once the position is negative, the results lie in (-1, 0].
        m_fCloudPos[0] = (4.0f * m_fCloudPosition) % 1.0f;
        m_fCloudPos[1] = (4.7f * m_fCloudPosition) % 1.0f;
        m_fCloudPos[2] = (5.5f * m_fCloudPosition) % 1.0f;
        m_fCloudPos[3] = (6.4f * m_fCloudPosition) % 1.0f;

        // Scales the 0-based settings and caps them only from above. Brightness 15 gives 1.5 and
        // 25 gives 2.0. Saturation 7 gives 0.7 and 12 gives 1.0.
        float fBrightness = Math.min(2.0f, brightness / 10.0f);
        float fSaturation = Math.min(1.0f, saturation / 10.0f);

        GLES20.glUseProgram(m_ShaderHandlePlanet);

        // Locations are looked up on every frame. A name the shader lacks gives -1, and GL
        // silently ignores uniform calls at -1.
        int uMVPMatrix = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_MVPMatrix");
        int uBrightness = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Brightness");
        int uSaturation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Saturation");
        int uEyePos = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_EyePos");
        int uSunConst = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_SunConst");
        int uCloudPos = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_CloudPosition");
        int uPlanetOffset = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_PlanetOffset");
        int TextureMapUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureMap");
        int TextureBumpUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureBump");


        GLES20.glUniformMatrix4fv(uMVPMatrix, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(uBrightness, fBrightness);
        GLES20.glUniform1f(uSaturation, fSaturation);
        GLES20.glUniform4fv(uEyePos, 1, eyePos, 0);
        GLES20.glUniform4fv(uSunConst, 1, sunConst, 0);
        GLES20.glUniform4fv(uCloudPos, 1, m_fCloudPos, 0);
        GLES20.glUniform4fv(uPlanetOffset, 1, planetOffset, 0);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleMap);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(TextureMapUniform, 0);

        // These parameters apply to the texture bound on unit 0 at this point, and are set again
        // every frame.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // Set the active texture unit to texture unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleBump);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
        GLES20.glUniform1i(TextureBumpUniform, 1);

        // The same settings, applied to the bump texture bound on unit 1.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);


        // The atmosphere pass reuses the uniforms above except the cloud offsets and samplers.
        GLES20.glUseProgram(m_ShaderHandleAtm);

        int uMVPMatrix2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
        int uBrightness2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
        int uSaturation2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
        int uEyePos2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
        int uSunConst2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
        int uPlanetOffset2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");


        GLES20.glUniformMatrix4fv(uMVPMatrix2, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(uBrightness2, fBrightness);
        GLES20.glUniform1f(uSaturation2, fSaturation);
        GLES20.glUniform4fv(uEyePos2, 1, eyePos, 0);
        GLES20.glUniform4fv(uSunConst2, 1, sunConst, 0);
        GLES20.glUniform4fv(uPlanetOffset2, 1, planetOffset, 0);

        // Both units are left with no texture bound for the atmosphere pass.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // The blended shell writes no depth, so it does not hide what is drawn after it. The blend
        // function is not set here, so the current one applies.
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_BLEND);

        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

        // Restores depth writes and disables blending, so later draws start from that state.
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);

    }

    /**
     * Returns false on shutdown, on a texture failure, or when already initialised. Only the call
     * that completes the second stage returns true.
     */
    public boolean Init() {

        if (m_bShutdown) {
            return false;
        }

        m_bError = false;

        // Textures are loaded only once, and a failed load leaves the flag false so the next Init
        // tries again.
        if (!m_bIsTextureInited) {
            CrashLog.Log("Planet Jupiter - InitTextures");
            InitTextures(m_bLowResMode);
            if (m_bError) {
                return false;
            }

            m_bIsTextureInited = true;
        }

        if (!m_bIsInited) {
            CrashLog.Log("Planet Jupiter - InitOther");

            // Checked again because the texture stage may have been long, and a stop request may
            // have arrived during it.
            if (m_bShutdown) {
                return false;
            }

            InitPlanetShader();

            InitAtmShader();

            if (m_bShutdown) {
                return false;
            }

            // Runs after both shader programs are built. The flag is set last, so Draw cannot run
            // with missing geometry.
            InitGeometry();

            m_bIsInited = true;

            return true;
        }
        return false;
    }

    public boolean IsInited() {
        return m_bIsInited;
    }

    public boolean IsTexturesInited() {
        return m_bIsTextureInited;
    }

    /**
     * Releases GL objects once the textures loaded, also when Init stopped before the second stage
     * completed, and must run on the thread that owns the GL context. Both flags are cleared, so a
     * later Init loads everything again.
     */
    public void onDestroy() {
        if (m_bIsInited || m_bIsTextureInited) {

            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            // Handles that are 0 are ignored by glDeleteTextures, so a partly loaded state is
            // still deleted correctly.
            final int[] textureHandles = {m_TextureDataHandleMap, m_TextureDataHandleBump};
            GLES20.glDeleteTextures(2, textureHandles, 0);

            // The program is unbound before the shaders are destroyed.
            GLES20.glUseProgram(0);
            GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
            GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);

            m_bIsInited = false;
            m_bIsTextureInited = false;
        }
    }

    /**
     * Only sets the flag and frees nothing. Nothing clears it, so Init and Draw return early from
     * then on.
     */
    public void Shutdown() {
        m_bShutdown = true;
    }

    /**
     * Leaves m_bSeparatedAlpha unchanged. If a three-argument setter ran earlier, loading still
     * uses the separate-alpha path.
     */
    public void SetTextureId(int[] iTexMapId, int[] iTexBumpId) {
        m_iTexMapId = iTexMapId;
        m_iTexBumpId = iTexBumpId;
    }

    /**
     * Switches both resolutions to the separate-alpha loader.
     */
    public void SetTextureId(int[] iTexMapId, int[] iTexMapAlphaId, int[] iTexBumpId) {
        m_iTexMapId = iTexMapId;
        m_iTexMapAlphaId = iTexMapAlphaId;
        m_iTexBumpId = iTexBumpId;
        m_bSeparatedAlpha = true;
    }

    /**
     * Like SetTextureId, this also does not clear m_bSeparatedAlpha.
     */
    public void SetTextureIdLow(int[] iTexMapId, int[] iTexBumpId) {
        m_iTexMapIdLow = iTexMapId;
        m_iTexBumpIdLow = iTexBumpId;
    }

    public void SetTextureIdLow(int[] iTexMapId, int[] iTexMapAlphaId, int[] iTexBumpId) {
        m_iTexMapIdLow = iTexMapId;
        m_iTexMapAlphaIdLow = iTexMapAlphaId;
        m_iTexBumpIdLow = iTexBumpId;
        m_bSeparatedAlpha = true;
    }

    /**
     * The resolution mode is fixed here for the life of the object.
     */
    public PlanetJupiter(Context ActivityContext, boolean bLowResMode, TextureMemMgr MemMgr, TextureHelper textureHelper, GeometryMgr GeometryMgr) {
        m_ActivityContext = ActivityContext;
        m_bLowResMode = bLowResMode;
        m_MemMgr = MemMgr;
        m_TextureHelper = textureHelper;
        m_GeometryMgr = GeometryMgr;
    }

    public void Update(double dFrameTime) {
        // The position falls by frame time times this rate. A frame time of 16.0 lowers it by
        // about 0.000462, so reaching 0 from 7.0 takes about 242,000 units of frame time.
        double dRotationTime = 2.8888889573863707e-05;
        m_fCloudPosition = (float) (m_fCloudPosition - dFrameTime * dRotationTime);
    }

    /**
     * Reports the result of the last texture stage. It is reset to false at the start of each
     * Init.
     */
    public boolean isError() {
        return m_bError;
    }
}
