/*
 * Draws a flat quad whose size comes from a scale factor and whose position comes from a
 * caller-supplied matrix, with an opacity uniform that fades over time. On first use, Draw builds
 * the shader program and the vertex and index buffer objects. It then renders with either the
 * decaying standard opacity or a one-shot custom value. Update lowers the standard opacity and
 * Reset restores it to 0.9; once it drops below zero, Draw stops rendering. onDestroy releases the
 * buffers and the program.
 */
package com.norrenex.lib_ui_base.mainrender;

import android.content.Context;
import android.opengl.GLES20;

import com.norrenex.lib_ui_base.R;
import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.TextureMemMgr;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Fader
{
    //OpenGL
    private int m_iIndexCount;
    private int m_ShaderHandle;
    private int faderVertexShaderHandle;
    private int faderFragmentShaderHandle;
    /**
     * Single-element arrays because glGenBuffers writes buffer names into an int array; a value of
     * 0 means no buffer was created.
     */
    final int m_VBO [] = new int[1];
    final int m_IBO [] = new int[1];

    //Utility
    private boolean m_bIsInited = false;
    private boolean m_bError = false;
    private final Context m_ActivityContext;
    private final TextureMemMgr m_MemMgr;

    /**
     * Standard opacity: it starts at 0.9, Update lowers it and Reset returns it to 0.9.
     */
    private float m_fFaderOpacity = 0.9f;
    private float m_fCustomFaderOpacity = 0.9f;
    /**
     * One-shot flag. The next Draw uses m_fCustomFaderOpacity and clears the flag, and later
     * frames fall back to m_fFaderOpacity.
     */
    private boolean m_bCustomFade = false;
    float m_fScale;


    public Fader (Context activityContext, float fScale, TextureMemMgr memMgr)
    {
        m_ActivityContext = activityContext;
        m_fScale = fScale;
        m_MemMgr = memMgr;
    }

    public void Draw (float[] mvpMatrix)
    {
        if (!m_bError)
        {
            if (!m_bIsInited)
            {
                // Create shader pipeline for the fader
                Init();
            }

            // If we need to process fader
            if (m_bCustomFade || !(m_fFaderOpacity < 0))
            {
                // Use the fader program
                GLES20.glUseProgram (m_ShaderHandle);

                // Set program handles for fader drawing.
                int faderMVPMatrixHandle = GLES20.glGetUniformLocation (m_ShaderHandle, "u_MVPMatrix");
                int faderFaderHandle = GLES20.glGetUniformLocation (m_ShaderHandle, "u_Fader");
                int faderPositionHandle = GLES20.glGetAttribLocation (m_ShaderHandle, "a_Position");

                // Pass in the combined matrix.
                GLES20.glUniformMatrix4fv (faderMVPMatrixHandle, 1, false, mvpMatrix, 0);

                if (m_bCustomFade)
                {
                    // Set custom value
                    GLES20.glUniform1f (faderFaderHandle, m_fCustomFaderOpacity);
                    m_bCustomFade = false;
                }
                else
                {
                    // Standard opacity
                    GLES20.glUniform1f (faderFaderHandle, m_fFaderOpacity);
                }

                // Bind texture to texture unit 0
                GLES20.glActiveTexture (GLES20.GL_TEXTURE0);

                // Bind the texture to the fader
                GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, 0);

                // The buffers are 0 if creation failed in Init; in that case the program and
                // uniforms are set but nothing is drawn.
                if (m_VBO[0] > 0 && m_IBO[0] > 0)
                {
                    GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, m_VBO[0]);
                    // Stride 12 is 3 floats × 4 bytes per vertex; with a VBO bound, offset 0 reads
                    // from that buffer rather than from client memory.
                    GLES20.glVertexAttribPointer (faderPositionHandle, 3, GLES20.GL_FLOAT, false, 12, 0);
                    GLES20.glEnableVertexAttribArray (faderPositionHandle);
                    GLES20.glBindBuffer (GLES20.GL_ELEMENT_ARRAY_BUFFER, m_IBO[0]);
                    GLES20.glDrawElements (GLES20.GL_TRIANGLES, m_iIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);
                    // Unbinding afterwards matters because client-array draws, such as
                    // Background's, only read client memory while no array buffer is bound.
                    GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, 0);
                    GLES20.glBindBuffer (GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                }
            }
        }
    }

    //Create the shapes
    public void Init ()
    {
        if (!m_bIsInited)
        {
            try
            {
                // Load shaders
                final String faderVertexShader = RawResourceReader.readTextFileFromRawResource (m_ActivityContext, R.raw.fader_vertex_shader);
                final String faderFragmentShader = RawResourceReader.readTextFileFromRawResource (m_ActivityContext, R.raw.fader_fragment_shader);

                faderVertexShaderHandle = ShaderHelper.compileShader (GLES20.GL_VERTEX_SHADER, faderVertexShader);
                faderFragmentShaderHandle = ShaderHelper.compileShader (GLES20.GL_FRAGMENT_SHADER, faderFragmentShader);

                m_ShaderHandle = ShaderHelper.createAndLinkProgram (faderVertexShaderHandle, faderFragmentShaderHandle,
                        new String[]{"a_Position"});

                // Scaled quad covering the view
                float[] mFaderVertices =
                        {
                                m_fScale * 1f, m_fScale * 1f, 0f,
                                m_fScale * 1f, m_fScale * -1f, 0f,
                                m_fScale * -1f, m_fScale * -1f, 0f,
                                m_fScale * -1f, m_fScale * 1f, 0f,
                        };

                FloatBuffer vertices = ByteBuffer.allocateDirect (mFaderVertices.length * 4)
                        .order (ByteOrder.nativeOrder ()).asFloatBuffer ();
                vertices.put (mFaderVertices, 0, mFaderVertices.length).position (0);

                // Two triangles that share the diagonal from corner 0 to corner 2: (0,1,2) and
                // (2,3,0).
                short[] mFaderIndices = {0, 1, 2, 2, 3, 0};

                ShortBuffer faderindices = ByteBuffer.allocateDirect (mFaderIndices.length * 2)
                        .order (ByteOrder.nativeOrder ()).asShortBuffer ();
                faderindices.put (mFaderIndices, 0, mFaderIndices.length).position (0);

                m_iIndexCount = mFaderIndices.length;

                // initialize buffers
                GLES20.glGenBuffers (1, m_VBO, 0);
                GLES20.glGenBuffers (1, m_IBO, 0);

                if (m_VBO[0] > 0 && m_IBO[0] > 0)
                {
                    // Bind Attributes
                    GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, m_VBO[0]);
                    // Sizes are in bytes: 12 floats × 4 = 48 for the vertices and 6 shorts × 2 =
                    // 12 for the indices.
                    GLES20.glBufferData (GLES20.GL_ARRAY_BUFFER, vertices.capacity () * 4, vertices, GLES20.GL_STATIC_DRAW);

                    GLES20.glBindBuffer (GLES20.GL_ELEMENT_ARRAY_BUFFER, m_IBO[0]);
                    GLES20.glBufferData (GLES20.GL_ELEMENT_ARRAY_BUFFER, faderindices.capacity () * 2, faderindices, GLES20.GL_STATIC_DRAW);

                    GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, 0);
                    GLES20.glBindBuffer (GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
                }

                // Marked done even when no buffers were generated, so Init is not retried; Draw
                // then skips the draw call.
                m_bIsInited = true;
            }
            catch (Exception ex)
            {
                CrashLog.Log ("Fader - Init - FAIL");
                m_bIsInited = false;
                m_bError = true;
                ex.printStackTrace ();
            }
        }
    }

    /**
     * Restarts the standard fade; a pending custom value is left untouched.
     */
    public void Reset ()
    {
        m_fFaderOpacity = 0.9f;
    }

    /**
     * Applies only to the next Draw, even if the standard fade has already ended.
     */
    public void SetCustomFade (float opacity)
    {
        m_fCustomFaderOpacity = opacity;
        m_bCustomFade = true;
    }

    public void Update (double deltaTime)
    {
        if (m_fFaderOpacity > 0.0f)
        {
            // Drops by 0.075 per unit of deltaTime, so starting from 0.9 it reaches 0 after 12
            // units. The last step can overshoot below 0, after which Update stops changing it and
            // Draw skips the quad.
            m_fFaderOpacity -= (float) (deltaTime * 0.075f);
        }
    }

    public void onDestroy ()
    {
        // Runs only after a successful Init and clears the flag, so a later Draw would build
        // everything again.
        if (m_bIsInited)
        {
            GLES20.glBindBuffer (GLES20.GL_ARRAY_BUFFER, 0);
            GLES20.glBindBuffer (GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
            GLES20.glDeleteBuffers (1, m_VBO, 0);
            GLES20.glDeleteBuffers (1, m_IBO, 0);

            // Delete shaders
            GLES20.glUseProgram (0);
            GLES20.glDetachShader (m_ShaderHandle, faderVertexShaderHandle);
            GLES20.glDetachShader (m_ShaderHandle, faderFragmentShaderHandle);
            GLES20.glDeleteShader (faderVertexShaderHandle);
            GLES20.glDeleteShader (faderFragmentShaderHandle);
            GLES20.glDeleteProgram (m_ShaderHandle);

            m_bIsInited = false;
        }
    }
}
