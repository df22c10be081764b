/*
 * Draws a bump-mapped, textured sphere, a blended atmosphere shell around it and a ring, using
 * OpenGL ES 2.0 with three shader programs. Texture resource id arrays must be supplied through
 * SetTextureId or SetTextureIdLow before Init. Init runs in two stages: it loads the three
 * textures once, then compiles the shaders and takes shared buffers from GeometryMgr. Draw renders
 * the planet, atmosphere and ring passes in that order, and Update moves the cloud offset that
 * Draw sends to the planet shader. Shutdown raises a volatile flag that the loading steps and Draw
 * check, and onDestroy releases textures and programs and clears both init flags.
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

import static android.opengl.GLES20.*;

public class PlanetNeptune {

    private final Context m_ActivityContext;
    private final TextureMemMgr m_MemMgr;
    private final TextureHelper m_TextureHelper;
    private final GeometryMgr m_GeometryMgr;
    /**
     * Volatile so that a Shutdown call from another thread is seen by Init, InitTextures and Draw,
     * which stop at their next check of this flag.
     */
    private volatile boolean m_bShutdown = false;
    /**
     * Covers only shaders and geometry. It is kept apart from m_bIsTextureInited so a failed
     * texture load can be retried without redoing this stage, and the other way round.
     */
    private boolean m_bIsInited = false;
    /**
     * Set when any of the three textures fails to load. Draw does nothing while it is set, and
     * each Init call clears it before trying again.
     */
    private boolean m_bError = false;
    /**
     * Fixed at construction. InitTextures reads it to choose between the low-resolution and
     * full-resolution id arrays.
     */
    private boolean m_bLowResMode;
    private boolean m_bIsTextureInited = false;

    // Texture Ids
    private int[] m_iTexMapId;
    private int[] m_iTexBumpId;
    private int[] m_iTexMapIdLow;
    private int[] m_iTexBumpIdLow;

    /**
     * The alpha arrays are read only when m_bSeparatedAlpha is true, that is, after one of the
     * five-argument setters has run.
     */
    private int[] m_iTexMapAlphaId;
    private int[] m_iTexMapAlphaIdLow;
    private int[] m_iTexRingId;
    private int[] m_iTexRingIdLow;
    private int[] m_iTexRingAlphaId;
    private int[] m_iTexRingAlphaIdLow;
    /**
     * Starts at 7 and only decreases through Update. Draw passes the raw value in planetOffset[3]
     * and fractional multiples of it in m_fCloudPos.
     */
    private float m_fCloudPosition = 7f;
    /**
     * Reused by every Draw call instead of being allocated each frame.
     */
    private final float[] m_fCloudPos = new float[4];

    // Texture Handles
    private int m_TextureDataHandleMap;
    private int m_TextureDataHandleBump;
    private int m_TextureDataHandleRing;

    // Index Buffer Objects
    private int m_IBO;
    private int m_IBORing;

    // Vertex Buffer Objects
    private int m_VBO;
    private int m_VBORing;

    // Mesh Data
    private int m_iIndexCount;
    private int m_iRingIndexCount;

    // OpenGL handles to our programs
    private int m_ShaderHandlePlanet;
    private int m_ShaderHandleRing;
    private int m_ShaderHandleAtm;
    /**
     * Shader object handles are kept next to the program handles so onDestroy can pass each triple
     * to GLHelper.DestroyShader.
     */
    private int planetVertexShaderHandle;
    private int planetFragmentShaderHandle;
    private int atmVertexShaderHandle;
    private int atmFragmentShaderHandle;
    private int ringVertexShaderHandle;
    private int ringFragmentShaderHandle;

    /**
     * One flag covers both resolutions. Either five-argument setter turns it on, and no method
     * turns it off again, so a later three-argument call still loads with separate alpha arrays.
     */
    private boolean m_bSeparatedAlpha = false;

    /**
     * Only stores references. No GL work happens here; textures, programs and buffers are created
     * later by Init.
     */
    public PlanetNeptune(final Context context, boolean bLowResMode, final TextureMemMgr memMgr, final TextureHelper textureHelper, GeometryMgr geometryMgr) {
        m_ActivityContext = context;
        m_bLowResMode = bLowResMode;
        m_MemMgr = memMgr;
        m_TextureHelper = textureHelper;
        m_GeometryMgr = geometryMgr;
    }

    /**
     * Binds the same five attribute names as the planet program because both programs draw the
     * same tangent-sphere buffers.
     */
    private void InitAtmShader() {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.neptune_atm_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.neptune_atm_fragment_shader);

        atmVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        atmFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(
                atmVertexShaderHandle,
                atmFragmentShaderHandle,
                new String[]{
                        "a_Position",
                        "a_Normal",
                        "a_TexCoordinate",
                        "a_Tangent",
                        "a_Binormal"});
    }

    /**
     * The buffers belong to GeometryMgr and are only borrowed here. The ShapeBuilder index counts
     * must match the meshes those buffers hold, or the draws read the wrong number of indices.
     */
    private void InitGeometry() {
        m_VBORing = m_GeometryMgr.GetVBO_RingNeptune();
        m_IBORing = m_GeometryMgr.GetIBO_Ring();
        m_iRingIndexCount = ShapeBuilder.GetRingIndexCount();

        m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
        m_IBO = m_GeometryMgr.GetIBO_Sphere();
        m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
    }

    private void InitPlanetShader() {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.neptune_planet_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.neptune_planet_fragment_shader);

        planetVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        planetFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(
                planetVertexShaderHandle,
                planetFragmentShaderHandle,
                new String[]{
                        "a_Position",
                        "a_Normal",
                        "a_TexCoordinate",
                        "a_Tangent",
                        "a_Binormal"});
    }

    /**
     * Binds only position, normal and texture coordinate, without the tangent and binormal that
     * the sphere programs take.
     */
    private void InitRingShader() {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.neptune_ring_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.neptune_ring_fragment_shader);

        ringVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        ringFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        m_ShaderHandleRing = ShaderHelper.createAndLinkProgram(
                ringVertexShaderHandle,
                ringFragmentShaderHandle,
                new String[]{
                        "a_Position",
                        "a_Normal",
                        "a_TexCoordinate"});
    }

    /**
     * Compiles the programs in the order planet, atmosphere, ring. It runs only after the texture
     * stage of Init has succeeded.
     */
    private void InitShaders() {
        InitPlanetShader();
        InitAtmShader();
        InitRingShader();
    }

    /**
     * Four branches, chosen by resolution and alpha mode, each load the map, bump and ring
     * textures in that order. The bump texture never takes an alpha array. A shutdown seen before
     * any load returns at once and skips the failure check below.
     */
    private void InitTextures(final boolean bLowMode) {
        if (bLowMode) {
            if (m_bSeparatedAlpha) {
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow, m_iTexMapAlphaIdLow, false, m_MemMgr);
                }
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, true, false, m_MemMgr);
                }
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleRing = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexRingIdLow, m_iTexRingAlphaIdLow, false, m_MemMgr);
                }
            }
            else {
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, true, false);
                }
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpIdLow, false, false);
                }
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleRing = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexRingIdLow, true, false);
                }
            }
        }
        else {
            if (m_bSeparatedAlpha) {
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, m_iTexMapAlphaId, false,m_MemMgr);
                }
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, true, false,m_MemMgr);
                }
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleRing = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexRingId, m_iTexRingAlphaId, false,m_MemMgr);
                }
            }
            else {
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, true, false);
                }
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, false, false);
                }
                {
                    if (m_bShutdown) return;
                    m_TextureDataHandleRing = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexRingId, true, false);
                }
            }
        }
        // A zero handle means a load failed. The error flag is set and whichever textures did load
        // are deleted, so no partial set is left. For example, if map and bump load but ring
        // returns 0, both are deleted and all three handles end at 0.
        if (
                (m_TextureDataHandleMap == 0) ||
                        (m_TextureDataHandleBump == 0) ||
                        (m_TextureDataHandleRing == 0)
        ) {
            m_bError = true;
            // One single-element array is reused for each of the up to three deletes.
            final int[] resources = new int[1];
            if (m_TextureDataHandleRing != 0) {
                resources[0] = m_TextureDataHandleRing;
                glDeleteTextures(1, resources, 0);
                m_TextureDataHandleRing = 0;
            }
            if (m_TextureDataHandleBump != 0) {
                resources[0] = m_TextureDataHandleBump;
                glDeleteTextures(1, resources, 0);
                m_TextureDataHandleBump = 0;
            }
            if (m_TextureDataHandleMap != 0) {
                resources[0] = m_TextureDataHandleMap;
                glDeleteTextures(1, resources, 0);
                m_TextureDataHandleMap = 0;
            }
        }
    }

    /**
     * Requires a successful Init. The uniform values are computed once and sent to all three
     * programs, so the planet, atmosphere and ring passes light the same way.
     */
    public void Draw(final float[] mvpMatrix, final float[] eyePos, final float[] sunConst, final float[] planetOffset, final int brightness, final int saturation) {
        if (m_bShutdown || m_bError) {
            return;
        }
        // Draw writes into the caller's arrays: planetOffset[3] becomes the cloud position and
        // sunConst[2] is forced to 1.05, so the caller sees these values after the call and any
        // values it put there are lost.
        planetOffset[3] = m_fCloudPosition;
        sunConst[2] = 1.05f;
        // Each entry is the fractional part of a scaled cloud position. At the start value 7:
        // 4.0·7=28 gives 0, 4.7·7=32.9 gives about 0.9, 5.5·7=38.5 gives 0.5, and 6.4·7=44.8 gives
        // about 0.8. Java's % keeps the sign of the dividend, so once Update drives the position
        // below zero these become negative.
        m_fCloudPos[0] = 4.0f * m_fCloudPosition % 1.0f;
        m_fCloudPos[1] = 4.7f * m_fCloudPosition % 1.0f;
        m_fCloudPos[2] = 5.5f * m_fCloudPosition % 1.0f;
        m_fCloudPos[3] = 6.4f * m_fCloudPosition % 1.0f;
        // Settings are in tenths: brightness 25 gives 2.5, capped to 2.0, and saturation 7 gives
        // 0.7, with a cap of 1.0. Neither value has a lower bound, so negative inputs pass through
        // unchanged.
        float fBrightness = brightness / 10f;
        if (fBrightness > 2.0f) {
            fBrightness = 2.0f;
        }
        float fSaturation = saturation / 10f;
        if (fSaturation > 1.0f) {
            fSaturation = 1.0f;
        }
        // Set our per-vertex lighting program.
        glUseProgram(m_ShaderHandlePlanet);
        // Set program handles for planet drawing.
        final int mvpMatrixHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_MVPMatrix");
        final int brightnessHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_Brightness");
        final int saturationHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_Saturation");
        final int eyePosHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_EyePos");
        final int sunConstHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_SunConst");
        final int cloudPositionHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_CloudPosition");
        final int planetOffsetHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_PlanetOffset");
        final int textureMapHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureMap");
        final int textureBumpHandle = glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureBump");

        // Uniform locations are looked up by name on every frame. A name the program lacks yields
        // -1, and the glUniform calls ignore that location.
        glUniformMatrix4fv(mvpMatrixHandle, 1, false, mvpMatrix, 0);
        glUniform1f(brightnessHandle, fBrightness);
        glUniform1f(saturationHandle, fSaturation);
        glUniform4fv(eyePosHandle, 1, eyePos, 0);
        glUniform4fv(sunConstHandle, 1, sunConst, 0);
        glUniform4fv(cloudPositionHandle, 1, m_fCloudPos, 0);
        glUniform4fv(planetOffsetHandle, 1, planetOffset, 0);

        // Set the active texture unit to texture unit 0.
        glActiveTexture(GL_TEXTURE0);
        // The filter and wrap parameters apply to the texture bound on the active unit, so they
        // are set again after each bind, on every frame.
        glBindTexture(GL_TEXTURE_2D, m_TextureDataHandleMap);
        glUniform1i(textureMapHandle, 0);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);

        // Set the active texture unit to texture unit 1.
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, m_TextureDataHandleBump);
        glUniform1i(textureBumpHandle, 1);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);

        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

        // Atmosphere
        glUseProgram(m_ShaderHandleAtm);
        // Set program handles for atmosphere drawing.
        final int a_mvpMatrixHandle = glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
        final int a_brightnessHandle = glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
        final int a_saturationHandle = glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
        final int a_eyePosHandle = glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
        final int a_sunConstHandle = glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
        final int a_planetOffsetHandle = glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");

        glUniformMatrix4fv(a_mvpMatrixHandle, 1, false, mvpMatrix, 0);
        glUniform1f(a_brightnessHandle, fBrightness);
        glUniform1f(a_saturationHandle, fSaturation);
        glUniform4fv(a_eyePosHandle, 1, eyePos, 0);
        glUniform4fv(a_sunConstHandle, 1, sunConst, 0);
        glUniform4fv(a_planetOffsetHandle, 1, planetOffset, 0);
        // Set the active texture unit to texture unit 0.
        glActiveTexture(GL_TEXTURE0);
        // Both units are left unbound for the atmosphere pass, which sets no sampler uniforms.
        glBindTexture(GL_TEXTURE_2D, 0);

        // Set the active texture unit to texture unit 1.
        glActiveTexture(GL_TEXTURE1);
        glBindTexture(GL_TEXTURE_2D, 0);

        // Depth writes are off while the translucent shell is drawn, so the depth buffer keeps
        // what the planet pass wrote. Blending stays on through the ring pass as well.
        glDepthMask(false);
        glEnable(GL_BLEND);

        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

        // Depth writes are restored before the ring pass.
        glDepthMask(true);

        // Ring
        glUseProgram(m_ShaderHandleRing);
        // Set program handles for ring drawing.
        final int mvpRingMatrixHandle = glGetUniformLocation(m_ShaderHandleRing, "u_MVPMatrix");
        final int brightnessRingHandle = glGetUniformLocation(m_ShaderHandleRing, "u_Brightness");
        final int satRingHandle = glGetUniformLocation(m_ShaderHandleRing, "u_Saturation");
        final int eyeRingHandle = glGetUniformLocation(m_ShaderHandleRing, "u_EyePos");
        final int sunRingHandle = glGetUniformLocation(m_ShaderHandleRing, "u_SunConst");
        final int planetOffsetRingHandle = glGetUniformLocation(m_ShaderHandleRing, "u_PlanetOffset");
        final int ringTexHandle = glGetUniformLocation(m_ShaderHandleRing, "u_TextureMap");

        glUniformMatrix4fv(mvpRingMatrixHandle, 1, false, mvpMatrix, 0);
        glUniform1f(brightnessRingHandle, fBrightness);
        glUniform1f(satRingHandle, fSaturation);
        glUniform4fv(eyeRingHandle, 1, eyePos, 0);
        glUniform4fv(sunRingHandle, 1, sunConst, 0);
        glUniform4fv(planetOffsetRingHandle, 1, planetOffset, 0);

        // Set the active texture unit to texture unit 0.
        glActiveTexture(GL_TEXTURE0);
        glBindTexture(GL_TEXTURE_2D, m_TextureDataHandleRing);
        glUniform1i(ringTexHandle, 0);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MAG_FILTER, GL_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_MIN_FILTER, GL_LINEAR_MIPMAP_LINEAR);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_S, GL_REPEAT);
        glTexParameteri(GL_TEXTURE_2D, GL_TEXTURE_WRAP_T, GL_REPEAT);
        // Culling is off so both faces of the flat ring are drawn. The ring is drawn with blending
        // still enabled from the atmosphere pass.
        glDisable(GL_CULL_FACE);
        GLHelper.DrawRing(m_VBORing, m_IBORing, m_iRingIndexCount, 32);

        // Draw always ends with blending off and culling on, whatever they were before it ran.
        glDisable(GL_BLEND);
        glEnable(GL_CULL_FACE);
    }

    /**
     * Returns true only on the call that finishes shaders and geometry. It returns false on
     * shutdown, on texture failure, or when already initialised. A second call after success
     * returns false even though everything is ready, so callers should use IsInited to check the
     * state.
     */
    public boolean Init() {
        if (m_bShutdown) return false;
        m_bError = false;
        if ( ! m_bIsTextureInited ) {
            CrashLog.Log("Planet Neptune - InitTextures");
            InitTextures(m_bLowResMode);
            // The texture flag stays false after a failure, so the next Init tries the texture
            // loads again.
            if (m_bError) {
                return false;
            }
            m_bIsTextureInited = true;
        }
        if ( ! m_bIsInited ) {
            CrashLog.Log("Planet Neptune - InitOther");
            if (m_bShutdown) return false;
            InitShaders();
            if (m_bShutdown) return false;
            InitGeometry();
            m_bIsInited = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean IsInited() {
        return m_bIsInited;
    }
    public boolean IsTexturesInited() { return m_bIsTextureInited; }

    /**
     * Must run before Init. It leaves m_bSeparatedAlpha and the alpha arrays as they were.
     */
    public void SetTextureId(final int[] mapId, final int[] bumpId, final int[] ringId) {
        m_iTexMapId = mapId;
        m_iTexBumpId = bumpId;
        m_iTexRingId = ringId;
    }

    /**
     * Switches loading to the separate-alpha path for both resolutions, not just the
     * full-resolution one.
     */
    public void SetTextureId(final int[] mapId,final int[] mapAlphaId, final int[] bumpId, final int[] ringId,final int[] ringAlphaId) {
        m_iTexMapId = mapId;
        m_iTexMapAlphaId = mapAlphaId;
        m_iTexBumpId = bumpId;
        m_iTexRingId = ringId;
        m_iTexRingAlphaId = ringAlphaId;
        m_bSeparatedAlpha = true;
    }

    public void SetTextureIdLow(final int[] mapId, final int[] bumpId, final int[] ringId) {
        m_iTexMapIdLow = mapId;
        m_iTexBumpIdLow = bumpId;
        m_iTexRingIdLow = ringId;
    }
    public void SetTextureIdLow(final int[] mapId, final int[] mapAlphaId, final int[] bumpId, final int[] ringId, final int[] ringAlphaId) {
        m_iTexMapIdLow = mapId;
        m_iTexMapAlphaIdLow = mapAlphaId;
        m_iTexBumpIdLow = bumpId;
        m_iTexRingIdLow = ringId;
        m_iTexRingAlphaIdLow = ringAlphaId;
        m_bSeparatedAlpha = true;
    }

    /**
     * Only raises the flag. Loads already in progress finish, and nothing is released until
     * onDestroy runs.
     */
    public void Shutdown() {
        m_bShutdown = true;
    }

    /**
     * The position falls linearly with elapsed time. For example, elapsed 1000 lowers it by about
     * 0.0289. The product is computed in double and narrowed to float by the compound assignment.
     */
    public void Update(double elapsed) {
        m_fCloudPosition -= (elapsed * 0.000028888889573864f);
    }

    public boolean isError() {
        return m_bError;
    }

    /**
     * Cleanup runs once textures loaded, also when an Init then stopped before shaders and
     * geometry were set up. The geometry buffers come from GeometryMgr and are not deleted by this
     * class. Both flags are cleared, so a later Init loads the textures again.
     */
    public void onDestroy() {
        // glDeleteTextures ignores zero names, so deleting all three handles here is harmless even
        // if some are 0.
        if ( m_bIsInited || m_bIsTextureInited ) {
            // Unbind Textures
            glBindTexture(GL_TEXTURE_2D, 0);

            // Delete Textures
            glDeleteTextures(3, new int[]{
                    m_TextureDataHandleMap,
                    m_TextureDataHandleBump,
                    m_TextureDataHandleRing
            }, 0);

            // Unbind Program
            glUseProgram(0);

            // Delete Shader Program
            GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
            GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);
            GLHelper.DestroyShader(m_ShaderHandleRing, ringVertexShaderHandle, ringFragmentShaderHandle);

            // The handle fields keep their old values after this point; only a new Init reloads
            // them.
            m_bIsInited = false;
            m_bIsTextureInited = false;
        }
    }
}
