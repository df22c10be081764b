/*
 * Draws one picture, loaded from a content URI, as a full-screen textured quad, center-cropped so
 * it fills the screen without stretching. PreInit only records the screen size and URI. The first
 * Draw afterwards runs Init, which decodes and orients the bitmap, computes the crop texture
 * coordinates, uploads the texture, fills the vertex buffers and builds the shader program. Later
 * Draw calls render the quad with the current opacity. Shutdown makes Init stop at its next check
 * and stops drawing, and onDestroy releases the GL objects.
 */
package com.norrenex.lib_ui_base.mainrender;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.provider.MediaStore;

import com.norrenex.lib_ui_base.R;
import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.TextureHelper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class Background
{
    //Utility
    private volatile boolean m_bShutdown = false;
    private boolean m_bIsInited = false;
    private boolean m_bError = false;
    private final Context m_ActivityContext;
    private final TextureHelper m_TextureHelper;
    private final int m_iBytesPerFloat = 4;
    private final int mPositionDataSize = 2;
    private final int mTextureCoordinateDataSize = 2;
    private final float[] mBgMVPMatrix = new float[16];
    /**
     * Clip-space corners of the whole screen, in the order bottom-left, bottom-right, top-right,
     * top-left, which are drawn as a triangle fan.
     */
    private final float bg_quad_v[] = { -1,-1,  1,-1,  1,1,  -1,1 };
    /**
     * One (u,v) pair for each corner of bg_quad_v. v is 1 at the bottom corners, so the bitmap's
     * top row appears at the top of the screen. Init narrows either the u range or the v range in
     * place to crop the image.
     */
    private final float bg_quad_t[] = {  0, 1,  1, 1,  1,0,   0,0 };
    private float m_fOpacity = 1.0f;
    private int widthPreInit;
    private int heightPreInit;
    private String uriPreInit;
    private boolean m_bPreInitCalled;

    //OpenGL
    private FloatBuffer m_BgVertexBuffer;
    private FloatBuffer m_BgTexCoordBuffer;
    private int m_BgShaderHandle;
    private int bgVertexShaderHandle;
    private int bgFragmentShaderHandle;
    private int m_BgTextureDataHandle;

    public Background (Context activityContext, TextureHelper textureHelper)
    {
        m_ActivityContext = activityContext;
        m_bPreInitCalled = false;
        m_TextureHelper = textureHelper;
    }

    private void Init (int screenWidth, int screenHeight, String uri)
    {
        try
        {
            // Once m_bIsInited is true, or after Shutdown, further calls do nothing.
            if (!m_bIsInited && !m_bShutdown)
            {
                //Decode compressed bitmap
                Uri uri_p = Uri.parse(uri);
                final String path = new File(uri_p.getPath()).getAbsolutePath();
                // If the decode fails it throws into the catch below, which sets m_bError and
                // stops every later Draw.
                Bitmap temp = MediaStore.Images.Media.getBitmap(m_ActivityContext.getContentResolver(), uri_p);

                if (!m_bShutdown)
                {
                    // Apply the image orientation
                    final Bitmap bitmapBackground = TextureHelper.modifyOrientation(temp, path);

                    // Initiate with original values
                    float orig_W = screenWidth;
                    float orig_H = screenHeight;

                    int imageH = bitmapBackground.getHeight();
                    int imageW = bitmapBackground.getWidth();

                    // Set texture coordinates
                    if ((orig_W / orig_H) >= ((float) imageW / (float) imageH))
                    {
                        // dY is half the visible image height as a fraction of imageH, so the v
                        // range stays centered on 0.5.
                        float dY = 0.5f * (orig_H / (orig_W / (float) imageW)) / (float) imageH;
                        bg_quad_t[1] = bg_quad_t[3] = 0.5f + dY;
                        bg_quad_t[5] = bg_quad_t[7] = 0.5f - dY;
                    }
                    else
                    {
                        // dX is half the visible image width as a fraction of imageW. Example: a
                        // 1080×1920 screen and a 1000×1000 image give a scale of 1920/1000 = 1.92
                        // and a visible width of 1080/1.92 = 562.5 px. So dX = 0.5·562.5/1000 =
                        // 0.28125, and u runs from 0.21875 to 0.78125.
                        float dX = 0.5f * (orig_W / (orig_H / (float) imageH)) / (float) imageW;
                        bg_quad_t[0] = bg_quad_t[6] = 0.5f - dX;
                        bg_quad_t[2] = bg_quad_t[4] = 0.5f + dX;
                    }

                    float[] projectionMatrix = new float[16];
                    float[] viewMatrix = new float[16];
                    float[] projectionAndView = new float[16];

                    // All three matrices are identity, so mBgMVPMatrix also ends up identity and
                    // the quad's clip-space corners map straight to the screen edges.
                    Matrix.setIdentityM(projectionAndView, 0);
                    Matrix.setIdentityM(viewMatrix, 0);
                    Matrix.setIdentityM(projectionMatrix, 0);

                    // Calculate the projection and view transformation
                    Matrix.multiplyMM(mBgMVPMatrix, 0, viewMatrix, 0, projectionMatrix, 0);

                    // Combine the rotation matrix with the projection and camera view
                    // Note that the mMVPMatrix factor *must be first* in order
                    // for the matrix multiplication product to be correct.
                    Matrix.multiplyMM(mBgMVPMatrix, 0, projectionAndView, 0, mBgMVPMatrix, 0);

                    if (!m_bShutdown)
                    {
                        // Load the texture
                        m_BgTextureDataHandle = m_TextureHelper.loadTexture(bitmapBackground);

                        // Initialize the buffers.
                        m_BgVertexBuffer = ByteBuffer.allocateDirect(bg_quad_v.length * m_iBytesPerFloat)
                                .order(ByteOrder.nativeOrder()).asFloatBuffer();
                        m_BgTexCoordBuffer = ByteBuffer.allocateDirect(bg_quad_t.length * m_iBytesPerFloat)
                                .order(ByteOrder.nativeOrder()).asFloatBuffer();
                        m_BgVertexBuffer.position(0);
                        m_BgTexCoordBuffer.position(0);

                        // Copies the cropped coordinates into the direct buffers; later edits to
                        // bg_quad_t would not reach the draw without another put.
                        m_BgVertexBuffer.put(bg_quad_v).position(0);
                        m_BgTexCoordBuffer.put(bg_quad_t).position(0);

                        // Load shaders
                        final String vertexShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.bg_vertex_shader);
                        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(m_ActivityContext, R.raw.bg_fragment_shader);

                        bgVertexShaderHandle = ShaderHelper.compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
                        bgFragmentShaderHandle = ShaderHelper.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);

                        m_BgShaderHandle = ShaderHelper.createAndLinkProgram(bgVertexShaderHandle, bgFragmentShaderHandle,
                                new String[]{"a_Position", "a_TexCoordinate"});

                        // Recycle unused buffers
                        temp.recycle();
                        bitmapBackground.recycle();

                        // Initialized
                        m_bIsInited = true;
                    }
                }
            }
        }
        catch (Exception ex)
        {
            CrashLog.Log ("Background - Init - FAIL");
            // On failure the texture or shaders may already exist; m_bIsInited stays false, and
            // onDestroy deletes them because m_bError is set.
            m_bIsInited = false;
            m_bError = true;
            ex.printStackTrace();
        }
    }

    public void Draw ()
    {
        if (!m_bError)
        {
            // Init runs here because it makes GL calls, which need the context that Draw runs
            // with. Without an earlier PreInit, nothing is initialized or drawn.
            if (!m_bIsInited && m_bPreInitCalled)
            {
                // Initialize Background
                Init (widthPreInit, heightPreInit, uriPreInit);
            }

            if (m_bIsInited && !m_bShutdown)
            {
                // Position the background
                GLES20.glUseProgram (m_BgShaderHandle);
                // Uniform and attribute locations are looked up again on every frame rather than
                // cached.
                int mBgMVPMatrixHandle = GLES20.glGetUniformLocation (m_BgShaderHandle, "u_MVPMatrix");
                int mBgTextureUniformHandle = GLES20.glGetUniformLocation (m_BgShaderHandle, "u_Texture");
                int mBgPositionHandle = GLES20.glGetAttribLocation (m_BgShaderHandle, "a_Position");
                int mBgTextureCoordinateHandle = GLES20.glGetAttribLocation (m_BgShaderHandle, "a_TexCoordinate");
                int mBgFaderHandle = GLES20.glGetUniformLocation (m_BgShaderHandle, "u_Fader");

                // Bind the texture
                // Bind texture to texture unit 0
                GLES20.glActiveTexture (GLES20.GL_TEXTURE0);

                // Bind the texture to this unit
                GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, m_BgTextureDataHandle);

                // Tell texture uniform sampler to use this texture
                // in the shader by binding to texture unit 0
                GLES20.glUniform1i (mBgTextureUniformHandle, 0);

                //Position Handling
                // Bind Attributes
                m_BgVertexBuffer.position (0);
                GLES20.glVertexAttribPointer (mBgPositionHandle, mPositionDataSize, GLES20.GL_FLOAT, false, 0, m_BgVertexBuffer);
                GLES20.glEnableVertexAttribArray (mBgPositionHandle);

                m_BgTexCoordBuffer.position (0);
                GLES20.glVertexAttribPointer (mBgTextureCoordinateHandle, mTextureCoordinateDataSize, GLES20.GL_FLOAT, false, 0, m_BgTexCoordBuffer);
                GLES20.glEnableVertexAttribArray (mBgTextureCoordinateHandle);

                // Pass in the combined matrix.
                GLES20.glUniformMatrix4fv (mBgMVPMatrixHandle, 1, false, mBgMVPMatrix, 0);

                GLES20.glUniform1f (mBgFaderHandle, m_fOpacity);

                // Four vertices drawn as a triangle fan form the two triangles of the quad.
                GLES20.glDrawArrays (GLES20.GL_TRIANGLE_FAN, 0, 4);

                GLES20.glDisableVertexAttribArray (mBgTextureCoordinateHandle);
            }
        }
    }

    /**
     * Only records the arguments; no decoding or GL work happens until the next Draw. A second
     * call before initialization replaces the values that Init will use.
     */
    public void PreInit (int width, int height, String uri)
    {
        // Store these values
        widthPreInit = width;
        heightPreInit = height;
        uriPreInit = uri;
        m_bPreInitCalled = true;
    }

    public void ResetOpacity()
    {
        m_fOpacity = 1.0f;
    }

    /**
     * Stored as given, with no clamping. Draw passes it to u_Fader on every frame until
     * ResetOpacity sets it back to 1.0.
     */
    public void SetCustomOpacity (float opacity)
    {
        m_fOpacity = opacity;
    }

    /**
     * Only sets a flag. Init stops at its next check and Draw stops rendering, but the GL objects
     * stay alive until onDestroy.
     */
    public void Shutdown ()
    {
        m_bShutdown = true;
    }

    public void onDestroy ()
    {
        // Also runs after a failed Init. Handles that were never assigned are still 0, which
        // glDeleteTextures, glDeleteShader and glDeleteProgram ignore.
        if (m_bIsInited || m_bError)
        {
            // Unbind buffers and delete.
            GLES20.glBindTexture (GLES20.GL_TEXTURE_2D, 0);
            int textureHandles[] = new int[1];
            textureHandles[0] = m_BgTextureDataHandle;

            GLES20.glDeleteTextures (1, textureHandles, 0);

            // Delete program
            GLES20.glUseProgram (0);
            GLES20.glDetachShader (m_BgShaderHandle, bgVertexShaderHandle);
            GLES20.glDetachShader (m_BgShaderHandle, bgFragmentShaderHandle);
            GLES20.glDeleteShader (bgVertexShaderHandle);
            GLES20.glDeleteShader (bgFragmentShaderHandle);
            GLES20.glDeleteProgram (m_BgShaderHandle);

            m_bIsInited = false;
        }
    }
}
