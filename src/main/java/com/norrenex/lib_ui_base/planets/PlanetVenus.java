/*
 * Renders Venus as two passes over one shared tangent-space sphere. The first is a textured
 * surface pass with map, bump and cloud textures on units 0 to 2. The second is a blended
 * atmosphere pass that writes no depth. Setup runs in a fixed order: the caller supplies raw
 * resource id arrays through SetTextureId and SetTextureIdLow, then calls Init, which loads
 * textures once, then compiles both shader programs and fetches geometry. Update moves a cloud
 * position that Draw turns into shader uniforms each frame. Shutdown may come from another thread
 * and makes loading, Init and Draw return early, while onDestroy frees textures and shaders and
 * clears the init flags.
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

public class PlanetVenus
{
    /**
     * Volatile because Shutdown may be called from a thread other than the one running Init, and
     * the loading code polls it between steps; once set, nothing in this class clears it, so the
     * object cannot be reused afterwards.
     */
    private volatile boolean m_bShutdown = false;
    /**
     * Set only when both shader programs and the geometry are ready; Draw does not test it, so
     * callers must check IsInited before drawing.
     */
    private boolean m_bIsInited = false;
    /**
     * Set when any texture fails to load; Draw skips all GL work while it is set, and Init clears
     * it at the start of each attempt so a failed load can be retried.
     */
    private boolean m_bError = false;
    private boolean m_bIsTextureInited = false;

    private final Context m_ActivityContext;
    private boolean m_bLowResMode;

    private final TextureMemMgr m_MemMgr;
    private final TextureHelper m_TextureHelper;
    private final GeometryMgr m_GeometryMgr;

    private int m_VBO;
    private int m_IBO;
    private int m_iIndexCount;

    private int[] m_iTexMapIdLow;
    private int[] m_iTexBumpIdLow;
    private int[] m_iTexCloudIdLow;
    private int[] m_iTexMapId;
    private int[] m_iTexBumpId;
    private int[] m_iTexCloudId;

    private int[] m_iTexBumpAlphaIdLow;
    private int[] m_iTexCloudAlphaIdLow;
    private int[] m_iTexBumpAlphaId;
    private int[] m_iTexCloudAlphaId;
    /**
     * Turned on by either five-array setter and never turned off here; it then selects the
     * colour-plus-alpha loading path for both the low and the full resolution sets.
     */
    private boolean m_bSeparatedAlpha = false;

    private int m_TextureDataHandleMap;
    private int m_TextureDataHandleBump;
    private int m_TextureDataHandleCloud;

    /**
     * Starts at 7 and only decreases through Update; Draw reads it once per frame to derive the
     * cloud offsets and planet_offset[3].
     */
    private float m_fCloudPosition = 7f;
    /**
     * Reused every frame to hold the three cloud offsets sent as one vec4, so Draw allocates
     * nothing per frame.
     */
    private final float[] m_fCloudPos = new float[4];

    private int planetVertexShaderHandle, planetFragmentShaderHandle, m_ShaderHandlePlanet;
    private int atmVertexShaderHandle, atmFragmentShaderHandle, m_ShaderHandleAtm;


    /**
     * Only stores references and makes no GL call, so it may run before a GL context exists;
     * nothing in this class changes the resolution choice afterwards.
     */
    public PlanetVenus(Context context, boolean low_res_mode, TextureMemMgr mem_mgr, TextureHelper texture_helper, GeometryMgr geometry_mgr)
    {
        m_ActivityContext = context;
        m_bLowResMode = low_res_mode;

        m_MemMgr = mem_mgr;
        m_TextureHelper = texture_helper;
        m_GeometryMgr = geometry_mgr;
    }

    /**
     * Compiles and links the surface program from raw resources; the two shader handles are kept
     * so onDestroy can release them together with the program.
     */
    private void InitPlanetShader()
    {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.venus_planet_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.venus_planet_fragment_shader);

        final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        planetVertexShaderHandle = vertexShaderHandle;
        planetFragmentShaderHandle = fragmentShaderHandle;
        // Both programs get the same attribute names because both draw the same tangent sphere
        // buffer.
        m_ShaderHandlePlanet = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[]{"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});
    }

    /**
     * Mirrors InitPlanetShader for the atmosphere program, keeping its handles in a separate set.
     */
    private void InitAtmShader()
    {
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.venus_atm_vertex_shader);
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.venus_atm_fragment_shader);

        final int vertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
        final int fragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

        atmVertexShaderHandle = vertexShaderHandle;
        atmFragmentShaderHandle = fragmentShaderHandle;
        m_ShaderHandleAtm = ShaderHelper.createAndLinkProgram(vertexShaderHandle, fragmentShaderHandle, new String[]{"a_Position", "a_Normal", "a_TexCoordinate", "a_Tangent", "a_Binormal"});
    }

    /**
     * Loads the map, bump and cloud textures for the chosen resolution, storing one GL texture
     * name for each, where 0 means that load failed. Separated-alpha sets go through loadTexture,
     * pairing bump and cloud with their alpha arrays; otherwise loadETC2Texture is used. The id
     * arrays for the chosen resolution must already have been set.
     */
    private void InitTextures(boolean low_res_mode)
    {
        if (low_res_mode)
        {
            if (m_bSeparatedAlpha)
            {
                // Shutdown can be set from another thread while loading runs, so it is checked
                // before each load. An early return leaves some handles unset without setting
                // m_bError, so Init marks the textures loaded and onDestroy deletes those that did.
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapIdLow, true, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpIdLow, m_iTexBumpAlphaIdLow, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleCloud = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexCloudIdLow, m_iTexCloudAlphaIdLow, false, m_MemMgr);
            }
            else
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapIdLow, false, false);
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
                m_TextureDataHandleMap = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexMapId, true, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexBumpId, m_iTexBumpAlphaId, false, m_MemMgr);

                if (m_bShutdown) return;
                m_TextureDataHandleCloud = m_TextureHelper.loadTexture(m_ActivityContext, m_iTexCloudId, m_iTexCloudAlphaId, false, m_MemMgr);
            }
            else
            {
                if (m_bShutdown) return;
                m_TextureDataHandleMap = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexMapId, false, false);

                if (m_bShutdown) return;
                m_TextureDataHandleBump = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexBumpId, true, false);

                if (m_bShutdown) return;
                m_TextureDataHandleCloud = m_TextureHelper.loadETC2Texture(m_ActivityContext, m_iTexCloudId, true, false);
            }
        }

        // Partial success counts as failure: each texture that did load is deleted and reset to 0,
        // so nothing leaks and onDestroy never deletes a name twice. For example, if map and bump
        // loaded but cloud returned 0, bump and then map are deleted and m_bError makes Init
        // return false.
        if (m_TextureDataHandleMap == 0 || m_TextureDataHandleBump == 0 || m_TextureDataHandleCloud == 0)
        {
            m_bError = true;

            int[] textureHandle = new int[1];
            if (m_TextureDataHandleCloud != 0)
            {
                textureHandle[0] = m_TextureDataHandleCloud;
                GLES20.glDeleteTextures(1, textureHandle, 0);
                m_TextureDataHandleCloud = 0;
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
     * Takes the shared sphere buffers and index count from GeometryMgr and ShapeBuilder; onDestroy
     * does not delete them.
     */
    private void InitGeometry()
    {
        m_VBO = m_GeometryMgr.GetVBO_SphereTangent();
        m_IBO = m_GeometryMgr.GetIBO_Sphere();
        m_iIndexCount = ShapeBuilder.GetSphereIndexCount();
    }


    /**
     * Draws the surface, then the atmosphere over it with the same matrix and lighting inputs. It
     * writes into the caller's arrays, planet_offset[3] getting the cloud position and
     * sun_const[2] becoming 1.03, and both programs receive the changed arrays. mvp_mat needs 16
     * floats and eye_pos, sun_const and planet_offset at least 4 each.
     */
    public void Draw(float[] mvp_mat, float[] eye_pos, float[] sun_const, float[] planet_offset, int planet_bright, int planet_sat)
    {
        if (m_bShutdown || m_bError) return;

        float cloud_position = m_fCloudPosition;
        planet_offset[3] = cloud_position;
        sun_const[2] = 1.03f;

        // Each channel is a different multiple of the position reduced to its fractional part, so
        // the three channels cycle at different rates. Java float % keeps the sign of the
        // dividend: at the starting position 7 the values are about 0.3, 0.9 and 0.1, but once
        // Update drives the position below 0, at -1 the first channel is about -0.9.
        m_fCloudPos[0] = (cloud_position * 3.9f) % 1.0f;
        m_fCloudPos[1] = (cloud_position * 4.7f) % 1.0f;
        m_fCloudPos[2] = (cloud_position * 7.3f) % 1.0f;
        m_fCloudPos[3] = 0.0f;

        // The integer settings are divided by ten and capped from above only: planet_bright 15
        // gives 1.5 and 25 is capped to 2.0, planet_sat 7 gives 0.7 and 12 is capped to 1.0;
        // negative inputs pass through unchanged.
        float brightness = Math.min(2.0f, planet_bright / 10.0f);
        float saturation = Math.min(1.0f, planet_sat / 10.0f);


        GLES20.glUseProgram(m_ShaderHandlePlanet);

        //Features location
        final int mvpMatrixUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_MVPMatrix");
        final int brightnessUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Brightness");
        final int saturationUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_Saturation");
        final int eyesUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_EyePos");
        final int sunUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_SunConst");
        final int cloudUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_CloudPosition");
        final int offsetUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_PlanetOffset");

        final int textureMapUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureMap");
        final int textureBumpUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureBump");
        final int textureCloudUniformLocation = GLES20.glGetUniformLocation(m_ShaderHandlePlanet, "u_TextureCloud");

        //Set values
        GLES20.glUniformMatrix4fv(mvpMatrixUniformLocation, 1, false, mvp_mat, 0);
        GLES20.glUniform1f(brightnessUniformLocation, brightness);
        GLES20.glUniform1f(saturationUniformLocation, saturation);
        GLES20.glUniform4fv(eyesUniformLocation, 1, eye_pos, 0);
        GLES20.glUniform4fv(sunUniformLocation, 1, sun_const, 0);
        GLES20.glUniform4fv(cloudUniformLocation, 1, m_fCloudPos, 0);
        GLES20.glUniform4fv(offsetUniformLocation, 1, planet_offset, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleMap);
        GLES20.glUniform1i(textureMapUniformLocation, 0);
        // Filter and wrap settings apply to the texture currently bound on the active unit, so
        // these calls change the texture objects themselves; trilinear minification needs mip
        // levels on each texture, otherwise GL treats it as incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleBump);
        GLES20.glUniform1i(textureBumpUniformLocation, 1);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandleCloud);
        GLES20.glUniform1i(textureCloudUniformLocation, 2);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_REPEAT);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_REPEAT);

        //Draw
        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);

        // The atmosphere program receives the same matrix, lighting and offset uniforms as the
        // surface, but no cloud offsets or samplers.
        GLES20.glUseProgram(m_ShaderHandleAtm);

        //Features location
        final int mvpMatrixUniformLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_MVPMatrix");
        final int brightnessUniformLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Brightness");
        final int saturationUniformLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_Saturation");
        final int eyesUniformLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_EyePos");
        final int sunUniformLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_SunConst");
        final int offsetUniformLocationAtm = GLES20.glGetUniformLocation(m_ShaderHandleAtm, "u_PlanetOffset");

        //Set values
        GLES20.glUniformMatrix4fv(mvpMatrixUniformLocationAtm, 1, false, mvp_mat, 0);
        GLES20.glUniform1f(brightnessUniformLocationAtm, brightness);
        GLES20.glUniform1f(saturationUniformLocationAtm, saturation);
        GLES20.glUniform4fv(eyesUniformLocationAtm, 1, eye_pos, 0);
        GLES20.glUniform4fv(sunUniformLocationAtm, 1, sun_const, 0);
        GLES20.glUniform4fv(offsetUniformLocationAtm, 1, planet_offset, 0);

        // Units 0 to 2 are unbound so no planet texture stays bound during the atmosphere pass;
        // unit 2 is left as the active unit afterwards.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        // Depth writes are off so the atmosphere shell leaves the depth buffer as the surface pass
        // wrote it. Blending uses whatever blend function is current. Both states are restored
        // after the draw so later draws are not affected.
        GLES20.glDepthMask(false);
        GLES20.glEnable(GLES20.GL_BLEND);

        //Draw
        GLHelper.DrawTangentSphere(m_VBO, m_IBO, m_iIndexCount, 56);
        GLES20.glDepthMask(true);
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Returns true only on the call that finishes the shader and geometry stage, and false when
     * already initialised, after Shutdown or when textures fail. The texture stage and the shader
     * stage are tracked separately, so once textures succeed a later call goes straight to the
     * shaders. It must run with a current GL context.
     */
    public boolean Init()
    {
        if (m_bShutdown) return false;
        m_bError = false;

        if (!m_bIsTextureInited)
        {
            CrashLog.Log("Planet Venus - InitTextures");
            InitTextures(m_bLowResMode);
            if (m_bError) return false;
            m_bIsTextureInited = true;
        }

        if (!m_bIsInited)
        {
            CrashLog.Log("Planet Venus - InitOther");
            if (m_bShutdown) return false;

            InitPlanetShader();
            InitAtmShader();
            // Checked again after compiling, so a Shutdown during the shader build leaves
            // m_bIsInited false and Init returns false.
            if (m_bShutdown) return false;

            InitGeometry();
            m_bIsInited = true;
            return true;
        }

        return false;
    }

    public boolean IsInited() {return m_bIsInited;}
    public boolean IsTexturesInited() {return m_bIsTextureInited;}

    /**
     * Full-resolution three-array setter; it leaves m_bSeparatedAlpha as it was, so an earlier
     * five-array call still selects the alpha path.
     */
    public void SetTextureId(int[] texMapId, int[] texBumpId, int[] texCloudId)
    {
        m_iTexMapId = texMapId;
        m_iTexBumpId = texBumpId;
        m_iTexCloudId = texCloudId;
    }
    public void SetTextureId(int[] texMapId, int[] texBumpId, int[] texBumpAlphaId, int[] texCloudId, int[] texCloudAlphaId)
    {
        m_iTexMapId = texMapId;
        m_iTexBumpId = texBumpId;
        m_iTexBumpAlphaId = texBumpAlphaId;
        m_iTexCloudId = texCloudId;
        m_iTexCloudAlphaId = texCloudAlphaId;
        m_bSeparatedAlpha = true;
    }

    /**
     * Low-resolution counterpart, used by InitTextures only when the object was built in
     * low-resolution mode.
     */
    public void SetTextureIdLow(int[] texMapId, int[] texBumpId, int[] texCloudId)
    {
        m_iTexMapIdLow = texMapId;
        m_iTexBumpIdLow = texBumpId;
        m_iTexCloudIdLow = texCloudId;
    }
    public void SetTextureIdLow(int[] texMapId, int[] texBumpId, int[] texBumpAlphaId, int[] texCloudId, int[] texCloudAlphaId)
    {
        m_iTexMapIdLow = texMapId;
        m_iTexBumpIdLow = texBumpId;
        m_iTexBumpAlphaIdLow = texBumpAlphaId;
        m_iTexCloudIdLow = texCloudId;
        m_iTexCloudAlphaIdLow = texCloudAlphaId;
        m_bSeparatedAlpha = true;
    }

    /**
     * Only raises the flag; textures and programs stay alive until onDestroy, which needs the GL
     * context current on its thread.
     */
    public void Shutdown()
    {
        m_bShutdown = true;
    }

    /**
     * Lowers the cloud position linearly with elapsed_time: an elapsed_time of 1000 lowers it by
     * about 0.0289, so from the start value 7 it reaches 0 after about 242,300 units of elapsed
     * time. Negative elapsed_time moves it back up.
     */
    public void Update(double elapsed_time)
    {
        m_fCloudPosition = (float)(m_fCloudPosition - elapsed_time * 2.8888889573863707e-05);
    }

    public boolean isError() {return m_bError;}

    /**
     * Textures are deleted once they loaded, also when Init never reached the full init stage.
     * Both flags are cleared, so a later Init loads the textures and rebuilds the shaders.
     */
    public void onDestroy()
    {
        if (m_bIsInited || m_bIsTextureInited)
        {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            int[] textureHandles = new int[] {m_TextureDataHandleMap, m_TextureDataHandleBump, m_TextureDataHandleCloud};
            // glDeleteTextures skips names equal to 0, so handles left at 0 by a failed or
            // interrupted load cause no error here.
            GLES20.glDeleteTextures(3, textureHandles, 0);
            // Program 0 is made current before both programs are destroyed; the sphere buffers
            // from GeometryMgr are left untouched.
            GLES20.glUseProgram(0);

            GLHelper.DestroyShader(m_ShaderHandlePlanet, planetVertexShaderHandle, planetFragmentShaderHandle);
            GLHelper.DestroyShader(m_ShaderHandleAtm, atmVertexShaderHandle, atmFragmentShaderHandle);

            m_bIsInited = false;
            m_bIsTextureInited = false;
        }
    }
}
