/*
 * Renders Uranus each frame in three passes: the planet sphere with a color map and a bump map, a
 * transparent atmosphere shell over the same sphere, and a textured ring. Callers first pick
 * texture resources with SetTextureId or SetTextureIdLow. They then call Init on the GL thread,
 * which loads textures first and then compiles the shaders and fetches shared geometry, and
 * afterwards call Update and Draw every frame. Shutdown sets a volatile flag that stops loading
 * and drawing, and onDestroy releases the textures and programs this class created.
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

public class PlanetUranus {

    /**
     * Used only to read shader sources and texture resources.
     */
    private final Context m_ActivityContext;

    /**
     * Volatile so that a write from any thread is seen by the thread running Init, InitTextures
     * and Draw.
     */
    private volatile boolean m_bShutdown = false;
    /**
     * Set once shaders and geometry are ready; onDestroy clears it.
     */
    private boolean m_bIsInited = false;
    /**
     * Set when any of the three textures failed to load; Draw does nothing while it is set, and
     * each Init call resets it before retrying.
     */
    private boolean m_bError = false;

    private final GeometryMgr m_GeometryMgr;

    /**
     * Full-resolution resource id arrays; the alpha arrays are read only when m_bSeparatedAlpha is
     * true.
     */
    private int[] m_iTexMapId;
    private int[] m_iTexMapAlphaId;
    private int[] m_iTexBumpId;
    private int[] m_iTexRingId;
    private int[] m_iTexRingAlphaId;

    /**
     * Low-resolution counterparts, used instead of the full set when m_bLowResMode is true.
     */
    private int[] m_iTexMapIdLow;
    private int[] m_iTexMapAlphaIdLow;
    private int[] m_iTexBumpIdLow;
    private int[] m_iTexRingIdLow;
    private int[] m_iTexRingAlphaIdLow;

    private int m_ShaderHandleAtm;
    private int m_ShaderHandleRing;
    private int m_ShaderHandlePlanet;

    /**
     * Set only after all three textures loaded; the three handles below hold GL texture names, and
     * 0 means none.
     */
    private boolean m_bIsTextureInited = false;
    private int m_TextureDataHandleMap;
    private int m_TextureDataHandleBump;
    private int m_TextureDataHandleRing;

    private final TextureMemMgr       m_MemMgr;
    private final TextureHelper       m_TextureHelper;

    /**
     * Buffers borrowed from GeometryMgr; this class never deletes them.
     */
    private int m_VBO;
    private int m_IBO;
    private int m_IBORing;
    private int m_VBORing;
    private int m_iIndexCount;
    private int m_iRingIndexCount;

    /**
     * Starts at 7.0 and falls in Update; Draw sends it as the w of planetOffset and derives four
     * fractional phases from it.
     */
    private float m_fCloudPosition = 7.0f;

    /**
     * Compiled shader objects kept so onDestroy can pass them to GLHelper.DestroyShader with their
     * programs.
     */
    private int atmVertexShaderHandle;
    private int atmFragmentShaderHandle;
    private int planetVertexShaderHandle;
    private int planetFragmentShaderHandle;
    private int ringVertexShaderHandle;
    private int ringFragmentShaderHandle;

    /**
     * Reused every frame to hold the four cloud phases, so Draw allocates no array.
     */
    private final float[] m_fCloudPos = new float[4];
    /**
     * Switched on by either five-argument setter; nothing here switches it off, so a later
     * three-argument call leaves it true.
     */
    private boolean m_bSeparatedAlpha = false;
    /**
     * Fixed at construction; chooses which id set InitTextures loads.
     */
    private boolean m_bLowResMode;

    /**
     * Only stores collaborators and makes no GL calls, so no GL context is needed to construct it.
     */
    public PlanetUranus(Context activityContext, boolean bLowResMode, TextureMemMgr memMgr,
                        TextureHelper textureHelper, GeometryMgr geometryMgr){
        // Set the context
        m_ActivityContext = activityContext;

        m_bLowResMode = bLowResMode;
        m_MemMgr      = memMgr;
        m_TextureHelper = textureHelper;
        m_GeometryMgr   = geometryMgr;
    }

    private void InitAtmShader()
    {
        // Reads both sources, compiles each stage, then links them with the attribute names passed
        // in order to ShaderHelper.
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.uranus_atm_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.uranus_atm_fragment_shader);

        atmVertexShaderHandle   = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        atmFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        final String[] str_attributes = new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"};
        m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(atmVertexShaderHandle, atmFragmentShaderHandle, str_attributes);
    }

    /**
     * Index counts come from ShapeBuilder rather than the buffers, so they must describe the same
     * meshes GeometryMgr built.
     */
    private void InitGeometry()
    {
        m_VBORing = m_GeometryMgr.GetVBO_RingUranus();
        m_IBORing = m_GeometryMgr.GetIBO_Ring();
        m_iRingIndexCount = ShapeBuilder.GetRingIndexCount();

        m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
        m_IBO = m_GeometryMgr.GetIBO_Sphere();
        m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
    }

    private void InitPlanetShader()
    {
        final String vertexShader   = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.uranus_planet_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.uranus_planet_fragment_shader);

        planetVertexShaderHandle   = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        planetFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        // Same five attribute names as the atmosphere program; both programs draw the tangent
        // sphere buffers.
        final String[] str_attributes = new String[] {"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"};
        m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(planetVertexShaderHandle, planetFragmentShaderHandle, str_attributes);
    }

    private void InitRingShader()
    {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.uranus_ring_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.uranus_ring_fragment_shader);

        ringVertexShaderHandle   = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        ringFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        // The ring program links only position, normal and texture coordinate, unlike the two
        // sphere programs.
        final String[] str_attributes = new String[] {"a_Position", "a_Normal", "a_TexCoordinate"};
        m_ShaderHandleRing = ShaderHelper.createAndLinkProgram(ringVertexShaderHandle, ringFragmentShaderHandle, str_attributes);
    }

    /**
     * Each step stores its own program and shader handles, which onDestroy frees later.
     */
    private void InitShaders()
    {
        InitPlanetShader();

        InitAtmShader();

        InitRingShader();
    }

    /**
     * The bIsLow argument picks the id set, and m_bSeparatedAlpha picks the loader: loadTexture
     * with separate alpha arrays or loadETC2Texture. Shutdown is checked before each load, so a
     * shutdown stops after the texture in progress. That early return also skips the failure check
     * below and leaves the remaining handles unchanged.
     */
    private void InitTextures(boolean bIsLow)
    {
        if (bIsLow)
        {
            if (m_bSeparatedAlpha)
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow, m_iTexMapAlphaIdLow, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, true, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleRing = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexRingIdLow, m_iTexRingAlphaIdLow, false, m_MemMgr);
            }else
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, true, false);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpIdLow, false, false);

                if (m_bShutdown) return;
                m_TextureDataHandleRing = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexRingIdLow, true, false);
            }
        }else
        {
            if (m_bSeparatedAlpha)
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, m_iTexMapAlphaId, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, true, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleRing = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexRingId, m_iTexRingAlphaId, false, m_MemMgr);
            }else
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, true, false);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, false, false);

                if (m_bShutdown) return;
                m_TextureDataHandleRing = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexRingId, true, false);
            }
        }

        // Any zero handle fails the whole set: for example, if map and bump loaded but ring
        // returned 0, the map and bump textures are deleted and all three handles end at 0. Init
        // then returns false without marking textures inited, so its next call retries from
        // scratch.
        if (m_TextureDataHandleMap == 0 || m_TextureDataHandleBump == 0 || m_TextureDataHandleRing == 0)
        {
            m_bError = true;

            // A one-element array reused for each single-texture delete call.
            final int[] textureHandle = new int[1];

            if (m_TextureDataHandleRing != 0)
            {
                textureHandle[0] = m_TextureDataHandleRing;
                GLES20.glDeleteTextures(1, textureHandle, 0);
                m_TextureDataHandleRing = 0;
            }

            if (m_TextureDataHandleBump != 0)
            {
                textureHandle[0] = m_TextureDataHandleBump;
                GLES20.glDeleteTextures(1, textureHandle, 0);
                m_TextureDataHandleBump = 0;
            }

            if (m_TextureDataHandleMap != 0)
            {
                textureHandle[0] = m_TextureDataHandleMap;
                GLES20.glDeleteTextures(1, textureHandle, 0);
                m_TextureDataHandleMap = 0;
            }
        }
    }

    /**
     * Expects a current GL context, and eyePos, sunConst and planetOffset with at least four
     * floats each. The planet, atmosphere and ring programs receive the same matrix, brightness,
     * saturation and vectors.
     */
    public void Draw(
            float[] mvpMatrix,
            float[] eyePos,
            float[] sunConst,
            float[] planetOffset,
            int brightness,
            int saturation
    ) {
        // Only shutdown and error are checked here, so Init must have completed before Draw is
        // called.
        if (m_bShutdown || m_bError) return;

        // Overwrites the caller's arrays in place, so these two values remain in them after Draw
        // returns.
        planetOffset[3] = m_fCloudPosition;
        sunConst[2] = 1.05f;

        // Each phase is the fractional part of the position times a different factor. At the
        // initial 7.0: 28.0 gives 0.0, 32.9 gives about 0.9, 38.5 gives 0.5, 44.8 gives about 0.8.
        // Java's float % keeps the sign of the dividend, so the phases turn negative once the
        // position drops below zero.
        m_fCloudPos[0] = ((m_fCloudPosition * 4.0f) % (1.0f));
        m_fCloudPos[1] = ((m_fCloudPosition * 4.7f) % (1.0f));
        m_fCloudPos[2] = ((m_fCloudPosition * 5.5f) % (1.0f));
        m_fCloudPos[3] = ((m_fCloudPosition * 6.4f) % (1.0f));

        // Inputs are tenths, capped only from above: brightness 15 gives 1.5, and 25 is capped to
        // 2.0. Saturation 7 gives 0.7, and 12 is capped to 1.0. Negative values pass through
        // unchanged.
        float brightnessUni = brightness/10.0f;
        brightnessUni = Math.min(2.0f, brightnessUni);

        float saturationUni = saturation/10.0f;
        saturationUni = Math.min(1.0f, saturationUni);

        GLES20.glUseProgram(m_ShaderHandlePlanet);

        // Locations are looked up every frame; a name the program lacks yields -1, and GL ignores
        // uniform calls made with -1.
        final int u_MVPMatrixHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_MVPMatrix");
        final int u_BrightnessHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Brightness");
        final int u_SaturationHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Saturation");
        final int u_EyePosHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_EyePos");

        final int u_SunConstHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_SunConst");
        final int u_CloudPositionHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_CloudPosition");
        final int u_PlanetOffsetHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_PlanetOffset");

        final int u_TextureMapHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureMap");
        final int u_TextureBumpHandle = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureBump");

        GLES20.glUniformMatrix4fv(u_MVPMatrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(u_BrightnessHandle, brightnessUni);
        GLES20.glUniform1f(u_SaturationHandle, saturationUni);

        GLES20.glUniform4fv(u_EyePosHandle, 1, eyePos, 0);
        GLES20.glUniform4fv(u_SunConstHandle, 1, sunConst, 0);
        GLES20.glUniform4fv(u_CloudPositionHandle, 1, m_fCloudPos, 0);
        GLES20.glUniform4fv(u_PlanetOffsetHandle, 1, planetOffset, 0);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleMap);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(u_TextureMapHandle, 0);

        // Texture parameters apply to the texture bound on the active unit, so they follow the
        // bind. The mipmap minifying filter needs the loaded textures to have mip levels.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // Set the active texture unit to texture unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleBump);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 1.
        GLES20.glUniform1i(u_TextureBumpHandle, 1);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // Draw the sphere.
        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

        // The atmosphere pass reuses the same sphere buffers and per-frame values, including
        // planetOffset with the cloud position in w.
        GLES20.glUseProgram(m_ShaderHandleAtm);

        final int u_MVPMatrixHandleAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
        final int u_BrightnessHandleAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
        final int u_SaturationHandleAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
        final int u_EyePosHandleAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
        final int u_SunConstHandleAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
        final int u_PlanetOffsetHandleAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");

        GLES20.glUniformMatrix4fv(u_MVPMatrixHandleAtm, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(u_BrightnessHandleAtm, brightnessUni);
        GLES20.glUniform1f(u_SaturationHandleAtm, saturationUni);
        GLES20.glUniform4fv(u_EyePosHandleAtm, 1, eyePos, 0);
        GLES20.glUniform4fv(u_SunConstHandleAtm, 1, sunConst, 0);
        GLES20.glUniform4fv(u_PlanetOffsetHandleAtm, 1, planetOffset, 0);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Set the active texture unit to texture unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // With depth writes off, the translucent shell blends over the planet without writing
        // depth for the ring pass. The blend function is not set here, so whatever the context
        // currently holds applies.
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_BLEND);

        // Draw the sphere.
        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

        // Depth writes come back before the ring pass, but blending stays enabled for the ring.
        GLES20.glDepthMask(true);

        // The ring program reads only texture unit 0, which is rebound to the ring texture below.
        GLES20.glUseProgram(m_ShaderHandleRing);

        final int u_MVPMatrixHandleRing = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_MVPMatrix");
        final int u_BrightnessHandleRing = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_Brightness");
        final int u_SaturationHandleRing = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_Saturation");
        final int u_EyePosHandleRing = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_EyePos");
        final int u_SunConstHandleRing = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_SunConst");
        final int u_PlanetOffsetHandleRing = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_PlanetOffset");

        final int u_TextureMapHandleRing = GLES20.glGetUniformLocation(m_ShaderHandleRing, "u_TextureMap");

        GLES20.glUniformMatrix4fv(u_MVPMatrixHandleRing, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(u_BrightnessHandleRing, brightnessUni);
        GLES20.glUniform1f(u_SaturationHandleRing, saturationUni);
        GLES20.glUniform4fv(u_EyePosHandleRing, 1, eyePos, 0);
        GLES20.glUniform4fv(u_SunConstHandleRing, 1, sunConst, 0);
        GLES20.glUniform4fv(u_PlanetOffsetHandleRing, 1, planetOffset, 0);

        // Set the active texture unit to texture unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        // Bind the texture to this unit.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleRing);

        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(u_TextureMapHandleRing, 0);

        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        // Culling is off so both faces of the flat ring are drawn.
        GLES20.glDisable(GLES20.GL_CULL_FACE);

        // Draw the ring.
        GLHelper.DrawRing(m_VBORing, m_IBORing, m_iRingIndexCount, 32);

        // Restores blending off and culling on, the state Draw leaves for whatever is drawn next.
        GLES20.glDisable(GLES20.GL_BLEND);

        GLES20.glEnable(GLES20.GL_CULL_FACE);
    }

    /**
     * Runs in two stages, each guarded by its flag, so repeated calls skip finished work. It
     * returns true only on the call that completes shaders and geometry. It returns false when
     * shut down, when a texture failed, or when everything was already inited, so false alone does
     * not mean failure; check isError to tell these apart.
     */
    public boolean Init()
    {
        if (m_bShutdown) return false;

        // Cleared first so that a retry after a failed texture load can succeed and let Draw run.
        m_bError = false;

        if (!m_bIsTextureInited) {
            CrashLog.Log("Planet Uranus - InitTextures");
            InitTextures(m_bLowResMode);

            if (m_bError) return false;

            m_bIsTextureInited = true;
        }

        if (!m_bIsInited)
        {
            CrashLog.Log("Planet Uranus - InitOther");

            // Shutdown is checked again between stages so that no new GL objects are created after
            // Shutdown.
            if (m_bShutdown) return false;

            InitShaders();

            if (m_bShutdown) return false;

            InitGeometry();

            m_bIsInited = true;

            return true;
        }

        return false;
    }

    public boolean IsInited(){
        return m_bIsInited;
    }

    public boolean IsTexturesInited(){
        return m_bIsTextureInited;
    }

    /**
     * Sets only the full-resolution ids without alpha; it must be called before Init, since
     * InitTextures reads these arrays.
     */
    public void SetTextureId(int[] texMapId, int[] texBumpId, int[] texRingId)
    {
        m_iTexMapId = texMapId;
        m_iTexBumpId = texBumpId;
        m_iTexRingId = texRingId;
    }

    /**
     * Also turns on separate-alpha loading, which then applies to both the full-resolution and
     * low-resolution sets.
     */
    public void SetTextureId(int[] texMapId, int[] texMapAlphaId, int[] texBumpId, int[] texRingId, int[] texRingAlphaId)
    {
        m_iTexMapId = texMapId;
        m_iTexMapAlphaId = texMapAlphaId;
        m_iTexBumpId = texBumpId;
        m_iTexRingId = texRingId;
        m_iTexRingAlphaId = texRingAlphaId;
        m_bSeparatedAlpha = true;
    }

    /**
     * Low-resolution ids, read only when the object was built with bLowResMode true.
     */
    public void SetTextureIdLow(int[] texMapId, int[] texBumpId, int[] texRingId)
    {
        m_iTexMapIdLow = texMapId;
        m_iTexBumpIdLow = texBumpId;
        m_iTexRingIdLow = texRingId;
    }

    public void SetTextureIdLow(int[] texMapId, int[] texMapAlphaId, int[] texBumpId, int[] texRingId, int[] texRingAlphaId)
    {
        m_iTexMapIdLow = texMapId;
        m_iTexMapAlphaIdLow = texMapAlphaId;
        m_iTexBumpIdLow = texBumpId;
        m_iTexRingIdLow = texRingId;
        m_iTexRingAlphaIdLow = texRingAlphaId;
        m_bSeparatedAlpha = true;
    }

    /**
     * Only raises the flag; GL resources stay allocated until onDestroy runs.
     */
    public void Shutdown()
    {
        m_bShutdown = true;
    }

    /**
     * The compound assignment narrows the double result back to float. For example, an elapsed
     * value of 1000 lowers the position by about 0.0289.
     */
    public void Update(double fElapsedTime)
    {
        m_fCloudPosition -= fElapsedTime * 0.000028888889573863707;
    }

    /**
     * True after the latest Init found a texture that failed to load.
     */
    public boolean isError() {
        return m_bError;
    }

    /**
     * Frees textures and programs once the textures loaded, also after a run whose shader step
     * never finished, and clears both flags so a later Init loads everything again. It must run on
     * the GL thread while the context is still valid. Geometry buffers are left to GeometryMgr.
     */
    public void onDestroy() {

        if (m_bIsInited || m_bIsTextureInited)
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            // GL ignores zero names in glDeleteTextures, so handles already zeroed after a failed
            // load pass through harmlessly.
            final int[] textureDataHandles = new int[] {m_TextureDataHandleMap, m_TextureDataHandleBump, m_TextureDataHandleRing};
            GLES20.glDeleteTextures(3, textureDataHandles, 0);

            // The program is unbound before the programs and their shaders are destroyed.
            GLES20.glUseProgram(0);
            GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
            GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);
            GLHelper.DestroyShader(m_ShaderHandleRing, ringVertexShaderHandle, ringFragmentShaderHandle);

            // Both flags are cleared so the next Init reloads textures and rebuilds shaders.
            m_bIsInited = false;
            m_bIsTextureInited = false;
        }
    }
}
