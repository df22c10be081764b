/*
 * Draws a textured, ringed planet with OpenGL ES 2.0 in three passes per frame: a bump-mapped
 * sphere, a blended shell on the same sphere mesh, and a flat ring drawn with face culling off.
 * The caller first hands over texture id arrays through SetTextureId or SetTextureIdLow. It then
 * calls Init on the GL thread, which loads the three textures, then compiles the three programs
 * and fetches shared geometry from GeometryMgr. After that, Update advances a drift value each
 * tick that Draw turns into shader uniforms, and onDestroy releases the textures and programs. A
 * volatile shutdown flag can stop loading between steps and suppresses drawing, and an error flag
 * set by a failed texture load also suppresses drawing.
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

public class PlanetSaturn {

    /**
     * Used both to read the shader sources from raw resources and to load textures.
     */
    private final Context m_ActivityContext;
    private final TextureMemMgr m_MemMgr;
    private final TextureHelper m_TextureHelper;
    private final GeometryMgr m_GeometryMgr;

    /**
     * Volatile so that a Shutdown call from another thread is seen by Init, InitTextures and Draw
     * running on the GL thread.
     */
    private volatile boolean    m_bShutdown             = false;

    // OpenGL memory
    private int m_TextureDataHandleMap;
    /**
     * Like the map handle, the bump and ring GL texture names stay 0 until loaded and are reset to
     * 0 when any of the three loads fails.
     */
    private int m_TextureDataHandleBump;
    private int m_TextureDataHandleRing;

    /**
     * Full-resolution id arrays, passed unchanged to TextureHelper; the alpha arrays are filled
     * only by the five-argument SetTextureId and are read only when m_bSeparatedAlpha is true.
     */
    private int[] m_iTexMapId;
    private int[] m_iTexBumpId;
    private int[] m_iTexRingId;
    private int[] m_iTexMapAlphaId;
    private int[] m_iTexRingAlphaId;
    /**
     * Low-resolution counterparts, read instead of the arrays above when the constructor's
     * bLowResMode is true.
     */
    private int[] m_iTexMapIdLow;
    private int[] m_iTexBumpIdLow;
    private int[] m_iTexRingIdLow;
    private int[] m_iTexMapAlphaIdLow;
    private int[] m_iTexRingAlphaIdLow;

    /**
     * Linked program handles, and below them the shader handles, kept so that onDestroy can pass
     * each trio to GLHelper.DestroyShader.
     */
    private int m_ShaderHandlePlanet;
    private int m_ShaderHandleAtm;
    private int m_ShaderHandleRing;

    /**
     * Buffer names come from GeometryMgr, which this class only reads; onDestroy does not delete
     * them.
     */
    private int m_VBORing;
    private int m_IBORing;
    private int m_iRingIndexCount;

    private int m_VBO;
    private int m_IBO;
    private int m_iIndexCount;

    private int planetVertexShaderHandle;
    private int planetFragmentShaderHandle;
    private int atmVertexShaderHandle;
    private int atmFragmentShaderHandle;
    private int ringVertexShaderHandle;
    private int ringFragmentShaderHandle;

    /**
     * Set by InitTextures when a texture fails to load, cleared at the start of each Init, and
     * checked by Draw before any GL call.
     */
    private boolean  m_bError = false;
    private boolean  m_bIsInited = false;
    private boolean  m_bIsTextureInited = false;
    /**
     * Fixed at construction; picks which set of id arrays InitTextures loads.
     */
    private boolean  m_bLowResMode = false;
    /**
     * Starts at 7.0 and is lowered by Update; Draw forwards it as uPlanetOffset[3] and derives
     * m_fCloudPos from it.
     */
    private float    m_fCloudPosition = 7.0f;
    /**
     * Reused by every Draw call so no array is allocated per frame.
     */
    private final float[] m_fCloudPos = new float[4];
    /**
     * Only the five-argument setters set this, and nothing resets it, so once set it stays true
     * even if a three-argument setter is called later.
     */
    private boolean  m_bSeparatedAlpha = false;

    /**
     * Stores collaborators only; no GL work happens here, so an instance can be built off the GL
     * thread.
     */
    public PlanetSaturn(final Context activityContext,
                        final boolean bLowResMode,
                        final TextureMemMgr MemMgr,
                        final TextureHelper textureHelper,
                        final GeometryMgr geometryMgr
    )
    {
        m_ActivityContext = activityContext;
        m_bLowResMode = bLowResMode;
        m_MemMgr = MemMgr;
        m_TextureHelper = textureHelper;
        m_GeometryMgr = geometryMgr;
    }

    /**
     * Reads, compiles and links the shell program; it takes the same five attribute names as the
     * planet program because both draw the same tangent sphere buffer.
     */
    private void InitAtmShader()
    {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext,R.raw.saturn_atm_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext,R.raw.saturn_atm_fragment_shader);

        atmVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        atmFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(atmVertexShaderHandle, atmFragmentShaderHandle,
                new String[] {"a_Position",  "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});
    }

    private void InitGeometry()
    {

        // Each VBO is paired with an index count from ShapeBuilder, and DrawTangentSphere and
        // DrawRing rely on these pairs matching.
        m_VBORing = m_GeometryMgr.GetVBO_RingSaturn();
        m_IBORing = m_GeometryMgr.GetIBO_Ring();
        m_iRingIndexCount = ShapeBuilder.GetRingIndexCount();

        m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
        m_IBO = m_GeometryMgr.GetIBO_Sphere();
        m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
    }

    /**
     * Builds the bump-mapped surface program, which needs tangent and binormal attributes for its
     * normal map.
     */
    private void InitPlanetShader()
    {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext,R.raw.saturn_planet_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext,R.raw.saturn_planet_fragment_shader);

        planetVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        planetFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandle,
                new String[] {"a_Position",  "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});
    }

    private void InitRingShader()
    {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext,R.raw.saturn_ring_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext,R.raw.saturn_ring_fragment_shader);

        ringVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        ringFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        // Only three attributes are named, matching the ring buffer's 32-byte stride used in Draw,
        // which is shorter than the sphere's 56.
        m_ShaderHandleRing = ShaderHelper.createAndLinkProgram(ringVertexShaderHandle, ringFragmentShaderHandle,
                new String[] {"a_Position",  "a_Normal", "a_TexCoordinate"});
    }

    /**
     * Called only from Init, after textures succeeded; the order sets no dependency between the
     * three programs.
     */
    private void InitShaders()
    {
        InitPlanetShader();
        InitAtmShader();
        InitRingShader();
    }

    /**
     * Loads map, bump and ring textures in that order, checking the shutdown flag before each
     * load. A shutdown returns at once and skips the failure check below, so m_bError stays false
     * for that case.
     */
    private void InitTextures(boolean bLowResMode)
    {
        if (bLowResMode)
        {
            // With separated alpha, map and ring combine a colour array with an alpha array, while
            // the bump map uses the overload taking a boolean instead.
            if (m_bSeparatedAlpha)
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow,
                        m_iTexMapAlphaIdLow, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, true, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleRing = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexRingIdLow,
                        m_iTexRingAlphaIdLow, false, m_MemMgr);
            }
            else
            {
                if (m_bShutdown) return;
                // Without separated alpha, ETC2 loads are used; the second argument is true for
                // map and ring and false for the bump map.
                m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, true, false);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpIdLow, false, false);

                if (m_bShutdown) return;
                m_TextureDataHandleRing = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexRingIdLow, true, false);
            }
        }
        else
        {
            if (m_bSeparatedAlpha)
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, m_iTexMapAlphaId, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, true, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleRing = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexRingId, m_iTexRingAlphaId, false, m_MemMgr);
            }
            else
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, true, false);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, false, false);

                if (m_bShutdown) return;
                m_TextureDataHandleRing = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexRingId, true, false);
            }
        }

        // All-or-nothing: if any of the three handles is 0, the loaded ones are deleted one at a
        // time through a one-element array and zeroed, so onDestroy and a later Init never see a
        // partial set.
        final int[] textureHandles;
        if (m_TextureDataHandleMap == 0 || m_TextureDataHandleBump == 0 ||
                m_TextureDataHandleRing == 0) {
            m_bError = true;
            textureHandles = new int[1];

            if (m_TextureDataHandleRing != 0) {
                textureHandles[0] = m_TextureDataHandleRing;
                GLES20.glDeleteTextures(1, textureHandles, 0);
                m_TextureDataHandleRing = 0;
            }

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

    /**
     * Per-frame draw; it needs a current GL context and a successful Init. Both uSunConst and
     * uPlanetOffset are written to, so the caller's arrays are changed and need at least 3 and 4
     * elements.
     */
    public void Draw(final float[] mvpMatrix, final float[] uEyePos, final float[] uSunConst, final float[] uPlanetOffset,
                     final int brightness, final int saturation)
    {
        if (m_bShutdown) return;
        if (m_bError) return;

        // The drift value travels to all three shaders through the fourth component of the offset
        // vector.
        uPlanetOffset[3] = m_fCloudPosition;

        // Overwrites the caller's third sun constant with a fixed value on every frame.
        uSunConst[2] = 1.05f;

        // Java float % keeps the sign of the dividend. At the start value 7.0 the four entries are
        // about 0.0, 0.9, 0.5 and 0.8 (28, 32.9, 38.5, 44.8 mod 1). Once Update drives the value
        // negative, they fall in (-1, 0].
        m_fCloudPos[0] = (4*m_fCloudPosition) % 1;
        m_fCloudPos[1] = (4.7f*m_fCloudPosition) % 1;
        m_fCloudPos[2] = (5.5f*m_fCloudPosition) % 1;
        m_fCloudPos[3] = (6.4f*m_fCloudPosition) % 1;

        // Scales the integer setting by a tenth with only an upper cap: 15 gives 1.5 and 25 gives
        // 2.0; negative input is passed through.
        final float fBrightness = Math.min(2.0f, brightness / 10.0f);
        // Capped at 1.0, so 7 gives 0.7 and 12 gives 1.0.
        final float fSaturation = Math.min(1.0f, saturation / 10.0f);

        //////////////////////////////////
        // Planet
        GLES20.glUseProgram(m_ShaderHandlePlanet);

        // Locations are looked up by name on every frame; a name the program lacks yields -1,
        // which the glUniform calls ignore.
        final int mvpMatrixUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_MVPMatrix");
        final int u_BrightnessUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Brightness");
        final int u_SaturationUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Saturation");
        final int u_EyeUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_EyePos");
        final int u_SunUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_SunConst");
        final int u_CloudPosUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_CloudPosition");
        final int u_PlanetOffsetUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_PlanetOffset");
        final int u_TextureMapUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureMap");
        final int u_TextureBumpUniform = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureBump");

        GLES20.glUniformMatrix4fv(mvpMatrixUniformLocation, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(u_BrightnessUniform, fBrightness);
        GLES20.glUniform1f(u_SaturationUniform, fSaturation);
        GLES20.glUniform4fv(u_EyeUniform, 1, uEyePos, 0);
        GLES20.glUniform4fv(u_SunUniform, 1, uSunConst, 0);
        GLES20.glUniform4fv(u_CloudPosUniform, 1, m_fCloudPos, 0);
        GLES20.glUniform4fv(u_PlanetOffsetUniform, 1, uPlanetOffset, 0);

        // Map on unit 0 and bump on unit 1; the sampler uniforms receive the unit index, not the
        // texture name.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleMap);
        GLES20.glUniform1i(u_TextureMapUniform, 0);
        // Texture parameters belong to the bound texture object, so they are set right after
        // binding. The mipmap min filter needs the loaders to have produced mipmaps for sampling
        // to be complete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleBump);
        GLES20.glUniform1i(u_TextureBumpUniform, 1);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // 56 = vertex stride in bytes of the tangent sphere
        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

        //////////////////////////////////
        // Atmosphere
        GLES20.glUseProgram(m_ShaderHandleAtm);

        // The shell program gets the same matrix, colour and light uniforms but no cloud positions
        // or samplers.
        final int mvpMatrixUniformLocation2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
        final int u_BrightnessUniform2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
        final int u_SaturationUniform2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
        final int u_EyeUniform2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
        final int u_SunUniform2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
        final int u_PlanetOffsetUniform2 = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");

        GLES20.glUniformMatrix4fv(mvpMatrixUniformLocation2, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(u_BrightnessUniform2, fBrightness);
        GLES20.glUniform1f(u_SaturationUniform2, fSaturation);
        GLES20.glUniform4fv(u_EyeUniform2, 1, uEyePos, 0);
        GLES20.glUniform4fv(u_SunUniform2, 1, uSunConst, 0);
        GLES20.glUniform4fv(u_PlanetOffsetUniform2, 1, uPlanetOffset, 0);

        // Both units are unbound so the shell pass samples no planet texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // The shell does not write depth, so it blends over the surface just drawn without hiding
        // it; blending uses whatever blend function is current.
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);
        // Depth writes come back on, but blending stays enabled for the ring pass.
        GLES20.glDepthMask(true);

        //////////////////////////////////
        // Ring
        GLES20.glUseProgram(m_ShaderHandleRing);

        final int mvpMatrixUniformLocation3 = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_MVPMatrix");
        final int u_BrightnessUniform3 = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_Brightness");
        final int u_SaturationUniform3 = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_Saturation");
        final int u_EyeUniform3 = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_EyePos");
        final int u_SunUniform3 = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_SunConst");
        final int u_OffsetUniform3 = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_PlanetOffset");
        // The ring program samples only one texture, on unit 0.
        final int u_TextureMapUniform3 = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_TextureMap");

        GLES20.glUniformMatrix4fv(mvpMatrixUniformLocation3, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(u_BrightnessUniform3, fBrightness);
        GLES20.glUniform1f(u_SaturationUniform3, fSaturation);
        GLES20.glUniform4fv(u_EyeUniform3, 1, uEyePos, 0);
        GLES20.glUniform4fv(u_SunUniform3, 1, uSunConst, 0);
        GLES20.glUniform4fv(u_OffsetUniform3, 1, uPlanetOffset, 0);

        // Unit 1 remains unbound from the shell pass; only unit 0 is rebound, here to the ring
        // texture.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleRing);
        GLES20.glUniform1i(u_TextureMapUniform3, 0);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // Culling is off so both sides of the flat ring are visible; 32 is the ring vertex stride
        // in bytes.
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLHelper.DrawRing(m_VBORing, m_IBORing, m_iRingIndexCount, 32);
        // Restores the blend and cull state that the shell and ring passes changed.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
    }

    /**
     * Returns true only on the call that finishes shader and geometry setup. It returns false on
     * shutdown, on a failed texture load (isError then reports true), or when setup was already
     * done. Textures and the rest are tracked by separate flags, so a call after a
     * shutdown-interrupted setup skips the textures already marked done.
     */
    public boolean Init()
    {
        if (m_bShutdown) return false;

        // Cleared so that a retry after a failed texture load starts clean; a new failure sets it
        // again.
        m_bError = false;

        if (!m_bIsTextureInited)
        {
            CrashLog.Log("Planet Saturn - InitTextures");
            InitTextures(m_bLowResMode);

            // The texture flag stays false on failure, so the next Init attempts the load again.
            if (m_bError) return false;

            m_bIsTextureInited = true;
        }

        // The shutdown checks here sit between steps; a shutdown during a step lets that step
        // finish before returning.
        if (!m_bIsInited)
        {
            CrashLog.Log("Planet Saturn - InitOther");

            if (m_bShutdown) return false;

            InitShaders();

            if (m_bShutdown) return false;

            InitGeometry();

            m_bIsInited = true;

            return true;
        }
        else
        {
            // Already set up; callers treat false here the same as a failure, so use IsInited to
            // tell the two apart.
            return false;
        }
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
     * Must be called before Init, which reads the arrays; this form leaves m_bSeparatedAlpha as it
     * is.
     */
    public void SetTextureId(int[] textureIdPlanetMap, int[] textureIdPlanetBump, int[] textureIdRingMap)
    {
        m_iTexMapId        = textureIdPlanetMap;
        m_iTexBumpId       = textureIdPlanetBump;
        m_iTexRingId       = textureIdRingMap;
    }

    /**
     * Switches texture loading to the separated-alpha path for both resolutions, since the flag is
     * shared.
     */
    public void SetTextureId(int[] iTexMapId, int[] iTexMapAlphaId, int[] iTexBumpId, int[] iTexRingId,
                             int[] iTexRingAlphaId)
    {
        m_iTexMapId        = iTexMapId;
        m_iTexMapAlphaId   = iTexMapAlphaId;
        m_iTexBumpId       = iTexBumpId;
        m_iTexRingId       = iTexRingId;
        m_iTexRingAlphaId  = iTexRingAlphaId;
        m_bSeparatedAlpha  = true;
    }

    /**
     * Low-resolution set, used only when the constructor got bLowResMode true; it must be given
     * before Init in that mode.
     */
    public void SetTextureIdLow(int[] textureIdPlanetMap, int[] textureIdPlanetBump, int[] textureIdRingMap)
    {
        m_iTexMapIdLow        = textureIdPlanetMap;
        m_iTexBumpIdLow       = textureIdPlanetBump;
        m_iTexRingIdLow       = textureIdRingMap;
    }

    public void SetTextureIdLow(int[] iTexMapId, int[] iTexMapAlphaId, int[] iTexBumpId, int[] iTexRingId,
                                int[] iTexRingAlphaId)
    {
        m_iTexMapIdLow        = iTexMapId;
        m_iTexMapAlphaIdLow   = iTexMapAlphaId;
        m_iTexBumpIdLow       = iTexBumpId;
        m_iTexRingIdLow       = iTexRingId;
        m_iTexRingAlphaIdLow  = iTexRingAlphaId;
        m_bSeparatedAlpha     = true;
    }

    /**
     * Only raises the flag; GL objects stay alive until onDestroy runs on the GL thread.
     */
    public void Shutdown()
    {
        m_bShutdown = true;
    }

    /**
     * Linear drift with no wrap: a timeDelta of 1000 lowers the value by about 0.0289, so it keeps
     * falling and Draw's modulo keeps the shader inputs within one unit.
     */
    public void Update(double timeDelta)
    {
        // slow drift of the cloud bands
        m_fCloudPosition -= timeDelta * 2.8888889573863707e-05;
    }

    /**
     * True after a failed texture load, until the next Init clears it.
     */
    public boolean isError()
    {
        return m_bError;
    }

    /**
     * Must run on the GL thread. Deletes the textures and the three programs with their shaders
     * once the textures have loaded, also when a shutdown stopped Init before the shader setup
     * completed, and clears both flags so a later Init loads everything again.
     */
    public void onDestroy()
    {
        // Either flag being true is enough to enter, which covers textures loaded while the shader
        // setup never ran.
        if (m_bIsInited || m_bIsTextureInited)
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

            // A handle that a shutdown left unloaded is 0, which GL ignores.
            GLES20.glDeleteTextures(3, new int[] {m_TextureDataHandleMap,
                    m_TextureDataHandleBump, m_TextureDataHandleRing}, 0);

            // The current program is released before the three programs are destroyed.
            GLES20.glUseProgram(0);

            GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
            GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);
            GLHelper.DestroyShader(m_ShaderHandleRing, ringVertexShaderHandle, ringFragmentShaderHandle);

            m_bIsInited = false;
            m_bIsTextureInited = false;
        }
    }
}
