/*
 * Draws a layered, additively blended sun sprite with OpenGL ES 2.0. DrawBeforePlanet and
 * DrawAfterPlanet each stack many rotated, scaled and tinted copies of one quad, each copy using
 * one of eight textures. Both first derive b, the distance from the planet center to the line from
 * the camera toward the sun, and turn it into fade factors that shrink, dim or hide layers as that
 * line nears the planet's edge. GL resources are built lazily by Init on the first draw and freed
 * by onDestroy, so the texture id setters must run before that first draw. Update advances the one
 * corona angle that every layer's rotation is derived from, and Shutdown raises a volatile flag
 * that stops initialization between stages.
 */
package com.norrenex.lib_ui_base.planets;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.norrenex.lib_ui_base.R;
import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.TextureHelper;
import com.norrenex.lib_ui_base.common.TextureMemMgr;
import com.norrenex.lib_ui_base.common.Vector3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * One instance owns one linked shader program, one quad vertex/index buffer pair and eight loaded
 * texture handles, created together in Init and deleted together in onDestroy.
 */
public class Sun
{
    /**
     * Passed to the texture loader and used to read the two raw shader sources in Init.
     */
    private final Context m_ActivityContext;
    /**
     * Handed through unchanged to every loadTexture call in InitTextures.
     */
    private final TextureMemMgr m_MemMgr;

    private final TextureHelper m_TextureHelper;
    /**
     * Texture id arrays arrive through the setters and are read only by InitTextures, so changing
     * them after Init has no effect until onDestroy and a new Init.
     */
    private int[] m_iTexId_Shine0;
    private int[] m_iTexId_Shine3;
    private int[] m_iTexId_Shine8;
    private int[] m_iTexId_SunStar;
    private int[] m_iTexId_SunDisk;
    /**
     * Disk and glow each carry a second array that goes to loadTexture as its second id argument;
     * every other texture passes its single array in both places.
     */
    private int[] m_iTexId_SunDisk_Alpha;
    private int[] m_iTexId_SunGlow;
    private int[] m_iTexId_SunGlow_Alpha;
    private int[] m_iTexId_Ray0;
    private int[] m_iTexId_Ray1;
    /**
     * Handles returned by loadTexture; these are what the draw passes bind and what onDestroy
     * deletes, eight in all.
     */
    private int m_TextureDataHandle_Shine0;
    private int m_TextureDataHandle_Shine3;
    private int m_TextureDataHandle_Shine8;
    private int m_TextureDataHandle_SunStar;
    private int m_TextureDataHandle_SunDisk;
    private int m_TextureDataHandle_SunGlow;
    private int m_TextureDataHandle_Ray0;
    private int m_TextureDataHandle_Ray1;

    /**
     * Volatile so that a write from Shutdown on another thread is seen by Init, which re-checks it
     * between stages so a pending shutdown stops further GL work.
     */
    private volatile boolean m_bShutdown = false;
    /**
     * Set only at the end of Init and cleared by onDestroy; both draw methods use it to trigger
     * the lazy build.
     */
    private boolean m_bIsInited = false;
    /**
     * Set only in Init's catch block and never cleared in this class, so once Init throws both
     * draw methods return at once for the rest of this instance's life.
     */
    private boolean m_bError = false;

    /**
     * Program handle from createAndLinkProgram; each draw uses it and looks up every uniform
     * location from it.
     */
    private int m_ShaderHandle;

    /**
     * Kept after linking so onDestroy can detach and delete both shader objects.
     */
    private int sunVertexShaderHandle;
    private int sunFragmentShaderHandle;

    // These are the locations in the shader where we are going to be passing data to in the shader program
    private int mvpMatrixUniform;
    /**
     * These locations are looked up again on every draw call from m_ShaderHandle, so they always
     * match the program that Init most recently built.
     */
    private int mvpMatrixRotationUniform;

    private int m_PosVecUniform;                    // 'float3'
    private int m_VecRightUniform;
    private int m_VecUpUniform;
    private int m_ScalerUniform;
    private int m_ColorUniform;                     // 'float4'
    private int m_TextureUniform;

    /**
     * Number of indices in the quad index buffer, 6 after Init; every glDrawElements call uses it.
     */
    private int m_iIndexCount;

    /**
     * Java zero-fills these arrays, so until glGenBuffers returns names the draw guards see 0 and
     * skip every draw call.
     */
    final int[] m_VBO = new int[1];
    final int[] m_IBO = new int[1];

    /**
     * Scratch rotation matrix, rebuilt from identity for each pass and uploaded to u_rotMatrix.
     */
    private final float[] mModelMatrix = new float[16];

    /**
     * Angle in degrees, since Matrix.rotateM takes degrees; Update advances it and each layer
     * multiplies it by its own factor.
     */
    private float m_fCoronaAngle = 0.0f;

    /**
     * Shared RGBA scratch array uploaded to u_Color; a pass that does not upload it again keeps
     * the last value, because uniform values persist in the program.
     */
    private final float[] m_tmColor = { 0.0f, 0.0f, 0.0f, 0.0f };

    /**
     * Scratch vectors reused every frame to avoid allocation; in DrawAfterPlanet m_camPT first
     * holds the camera offset and later the normalized view direction.
     */
    private final Vector3f m_camPT = new Vector3f();
    private final Vector3f m_planetVec = new Vector3f();
    private final Vector3f m_sunVec = new Vector3f();


    /**
     * Only stores the collaborators; no GL call happens here, so construction does not need the GL
     * context.
     */
    public Sun( final Context context,
                final TextureMemMgr memMgr,
                final TextureHelper texHelper )
    {
        this.m_ActivityContext = context;
        this.m_MemMgr = memMgr;
        this.m_TextureHelper = texHelper;
    }

    /**
     * Loads the eight textures in a fixed order, testing m_bShutdown before each load; a shutdown
     * partway leaves the later handles at 0, and glDeleteTextures in onDestroy ignores zero names.
     */
    private void InitTextures()
    {
        if( !this.m_bShutdown )
        {
            // Retrieve the texture data handle
            this.m_TextureDataHandle_Shine0 = this.m_TextureHelper.loadTexture( this.m_ActivityContext,
                                                                                this.m_iTexId_Shine0,
                                                                                this.m_iTexId_Shine0,
                                                                                true,
                                                                                this.m_MemMgr );
            if( !this.m_bShutdown )
            {
                this.m_TextureDataHandle_Shine3 = this.m_TextureHelper.loadTexture( this.m_ActivityContext,
                                                                                    this.m_iTexId_Shine3,
                                                                                    this.m_iTexId_Shine3,
                                                                                    true,
                                                                                    this.m_MemMgr );
                if( !this.m_bShutdown )
                {
                    this.m_TextureDataHandle_Shine8 = this.m_TextureHelper.loadTexture( this.m_ActivityContext,
                                                                                        this.m_iTexId_Shine8,
                                                                                        this.m_iTexId_Shine8,
                                                                                        true,
                                                                                        this.m_MemMgr );
                    if( !this.m_bShutdown )
                    {
                        this.m_TextureDataHandle_SunStar = this.m_TextureHelper.loadTexture( this.m_ActivityContext,
                                                                                             this.m_iTexId_SunStar,
                                                                                             this.m_iTexId_SunStar,
                                                                                             true,
                                                                                             this.m_MemMgr );
                        if( !this.m_bShutdown )
                        {
                            this.m_TextureDataHandle_SunDisk = this.m_TextureHelper.loadTexture( this.m_ActivityContext,
                                                                                                 this.m_iTexId_SunDisk,
                                                                                                 this.m_iTexId_SunDisk_Alpha,
                                                                                                 true,
                                                                                                 this.m_MemMgr );
                            if( !this.m_bShutdown )
                            {
                                this.m_TextureDataHandle_SunGlow = this.m_TextureHelper.loadTexture( this.m_ActivityContext,
                                                                                                     this.m_iTexId_SunGlow,
                                                                                                     this.m_iTexId_SunGlow_Alpha,
                                                                                                     true,
                                                                                                     this.m_MemMgr );
                                if( !this.m_bShutdown )
                                {
                                    this.m_TextureDataHandle_Ray0 = this.m_TextureHelper.loadTexture( this.m_ActivityContext,
                                                                                                      this.m_iTexId_Ray0,
                                                                                                      this.m_iTexId_Ray0,
                                                                                                      true,
                                                                                                      this.m_MemMgr );
                                    if( !this.m_bShutdown )
                                    {
                                        this.m_TextureDataHandle_Ray1 = this.m_TextureHelper.loadTexture( this.m_ActivityContext,
                                                                                                          this.m_iTexId_Ray1,
                                                                                                          this.m_iTexId_Ray1,
                                                                                                          true,
                                                                                                          this.m_MemMgr );
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    public void DrawAfterPlanet( final float[] mvpMat,      // model * view * projection matrix
                                 final float scaleX,        // sprite scale
                                 final float[] wsPos,       // camera position relative to the planet center
                                 final float[] wsDir,       // not used
                                 final float[] wsViewDir,   // view direction; also the sprite rotation axis
                                 final float[] wsPt,        // world space position of the sun
                                 final float[] vecRight,    // billboard right vector
                                 final float[] vecUp,       // billboard up vector
                                 boolean testing )          // forces all layers fully visible
    {
        // An earlier failed Init makes every later draw a no-op.
        if( this.m_bError )
        {
            return;
        }

        if( !this.m_bIsInited )
        {
            // Lazy build on the first draw; it issues GL calls, so this method must run on the
            // thread that owns the GL context.
            this.Init();
        }

        // Checked after Init because Init returns early on a pending shutdown, leaving nothing
        // valid to draw with.
        if( this.m_bShutdown )
        {
            return;
        }

        // camPT is the camera's offset from the planet center, planetVec points from the camera
        // toward that center and sunVec points from the camera toward the sun.
        this.m_camPT.setX( wsPos[ 0 ] );
        this.m_camPT.setY( wsPos[ 1 ] );
        this.m_camPT.setZ( wsPos[ 2 ] );

        this.m_planetVec.setX( -wsPos[ 0 ] );
        this.m_planetVec.setY( -wsPos[ 1 ] );
        this.m_planetVec.setZ( -wsPos[ 2 ] );

        this.m_sunVec.setX( wsPt[ 0 ] - wsPos[ 0 ] );
        this.m_sunVec.setY( wsPt[ 1 ] - wsPos[ 1 ] );
        this.m_sunVec.setZ( wsPt[ 2 ] - wsPos[ 2 ] );

        // Taken before any normalization, so it is the camera's true distance from the planet
        // center.
        final double planetRadFromCamPt = this.m_camPT.Lengthd();

        this.m_sunVec.NormalizeIn();
        this.m_planetVec.NormalizeIn();

        // Both vectors are unit length here, so the dot product is the cosine of the angle between
        // the directions to planet center and sun.
        final double dot = this.m_sunVec.Dotd( this.m_planetVec );

        // How far along the sun direction the point nearest the planet center lies; it is negative
        // when the sun direction points away from the planet, and the squaring below drops that
        // sign.
        final double camOffset = dot * planetRadFromCamPt;

        // distance of the sun ray from the planet center
        double b = planetRadFromCamPt * planetRadFromCamPt;
        // Pythagoras gives b² = |cam|² − camOffset², the squared distance from the planet center
        // to the camera-to-sun line. Example: camera at distance 2 and cosine 0.8 give camOffset
        // 1.6 and b = sqrt(4 − 2.56) = 1.2.
        b = b - ( camOffset * camOffset );
        // Rounding can make the difference slightly negative when the sun lies almost straight
        // behind the center; clamping keeps Math.sqrt from returning NaN.
        if( b < 0.0 )
        {
            b = 0.0;
        }
        b = Math.sqrt( b );

        double radius_halo = 0.87;
        float alpha_halo = 1.0f;

        // alpha_halo is 0 below 0.87, rises linearly to 1 across [0.87, 1.0] (0.13 is that width)
        // and stays 1 above; b = 0.935 gives 0.065 / 0.13 = 0.5.
        if( b < radius_halo )
        {
            alpha_halo = 0.0f;
        }
        else if( ( b >= radius_halo ) && ( b <= 1.0 ) )     // this is 'on the edge'
        {
            alpha_halo = (float) ( ( b - radius_halo ) / 0.13 );
        }


        double radius_star = 0.77;      // radius of the true image of the star
        float alpha_star = 1.0f;

        // alpha_star ramps from 0 at 0.77 to 1 at 0.95 over a width of 0.18 and stays 1 beyond; b
        // = 0.86 gives about 0.09 / 0.18 = 0.5. It scales the sizes of the ray layers.
        if( b < radius_star )
        {
            alpha_star = 0.0f;
        }
        else if( ( b >= radius_star ) && ( b <= 0.95 ) )    // this is 'on the edge'
        {
            alpha_star = (float) ( ( b - 0.7699999 ) / 0.18 );
        }


        // disk range; currently without effect
        float radius_disk = 0.818f;

        if( b < radius_disk )
        {
        }
        else if( ( b >= radius_disk ) && ( b <= 0.96 ) )
        {
        }
        else
        {
        }


        double radiusAtlmostAtSky = 1.003;      // this is there ray's can finish
        double radiusAtFullSky = 1.033;         // ray's all shown
        float alpha_rays = 1.0f;        // ray disk

        // alpha_rays is 0 until b reaches 1.003, ramps across the 0.03 span to 1 at 1.033 and
        // stays 1 beyond; b = 1.018 gives 0.5.
        if( b < radiusAtlmostAtSky )
        {
            alpha_rays = 0.0f;
        }
        else
        {
            if( ( b >= radiusAtlmostAtSky ) && ( b <= radiusAtFullSky ) )
            {
                alpha_rays = (float) ( ( b - radiusAtlmostAtSky ) / 0.03 );
            }
        }


        // Testing overrides only the three edge fades; the view-alignment factor f below still
        // applies, so the glow can remain faint or absent.
        if( testing )
        {
            alpha_star = 1.0f;
            alpha_halo = 1.0f;
            alpha_rays = 1.0f;
        }


        // m_camPT is reused here to hold the normalized view direction.
        this.m_camPT.setX( wsViewDir[ 0 ] );
        this.m_camPT.setY( wsViewDir[ 1 ] );
        this.m_camPT.setZ( wsViewDir[ 2 ] );
        this.m_camPT.NormalizeIn();

        // t is the cosine between the view direction and the sun direction, floored at 0 so a sun
        // behind the view adds no glow.
        double t = this.m_sunVec.Dotd( this.m_camPT );
        t = Math.max( t, 0.0f );

        // below 0.86 the glow falls off faster
        double w = t;

        // Below 0.86 the curve becomes (t/0.86)³·0.86, which meets the straight value at t = 0.86
        // so there is no jump; t = 0.43 gives 0.125·0.86 ≈ 0.1075.
        if( t <= 0.86 )
        {
            w = Math.pow( t / 0.86, 3.0 ) * 0.86;
        }

        // The power 4.2 sharpens the falloff: t = 1 gives 1, t = 0.86 about 0.53, t = 0.43 about
        // 0.00009. With alpha_halo at 1 the glow passes the 0.002 cutoff below only once t exceeds
        // about 0.55.
        double f = Math.pow( w, 4.2 );
        // The glow also carries the halo fade, so it is zero whenever b is at or below 0.87.
        final float alpha_glow = (float)( alpha_halo * f );


        // Culling off so the quad shows whichever way its winding faces; depth testing and depth
        // writes off so the sprites are neither hidden by other geometry nor hide anything drawn
        // later.
        GLES20.glDisable( GLES20.GL_CULL_FACE );

        GLES20.glDepthMask( false );
        GLES20.glDisable( GLES20.GL_DEPTH_TEST );
        GLES20.glDepthFunc( GLES20.GL_ALWAYS );     // how do we want to use the Z value of this model?

        // Start blending
        GLES20.glEnable( GLES20.GL_BLEND );
        // Additive blending: each pass adds its color times its alpha, so stacked layers brighten
        // one another and, with nonnegative colors, pass order does not change the result.
        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE );

        // Add program to OpenGL environment
        GLES20.glUseProgram( this.m_ShaderHandle );

        // Locations are looked up on every call instead of once in Init.
        this.mvpMatrixUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_MVPMatrix" );
        this.mvpMatrixRotationUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_rotMatrix" );

        this.m_PosVecUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_PosVec" );
        this.m_VecRightUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_RightVec" );
        this.m_VecUpUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_UpVec" );

        this.m_ScalerUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_Scaler" );
        this.m_ColorUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_Color" );

        this.m_TextureUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_TextureMap" );

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv( this.mvpMatrixUniform, 1, false, mvpMat, 0 );

        // the position of the sun center
        GLES20.glUniform3fv( this.m_PosVecUniform, 1, wsPt, 0 );

        // Right and up vectors go to the shader alongside the sun center and the per-pass
        // u_Scaler.
        GLES20.glUniform3fv( this.m_VecRightUniform, 1, vecRight, 0 );
        GLES20.glUniform3fv( this.m_VecUpUniform, 1, vecUp, 0 );

        // The sampler reads unit 0, so every glBindTexture below replaces the texture seen by the
        // next pass.
        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
        GLES20.glUniform1i( this.m_TextureUniform, 0 );

        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR );

        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

        // Only attributes 0 and 1 are fed below; arrays 2 to 4 are turned off in case other
        // drawing left them enabled.
        GLES20.glDisableVertexAttribArray( 2 );
        GLES20.glDisableVertexAttribArray( 3 );
        GLES20.glDisableVertexAttribArray( 4 );


        // Every pass inside this block depends on alpha_rays, so while b is below 1.003 only the
        // glow pass after the block can appear.
        if( alpha_rays > 0.0f )
        {
            // --- sun disk
            // outer sub rays MIX
            this.m_tmColor[ 0 ] = 0.80f;
            this.m_tmColor[ 1 ] = 0.72156864f;
            this.m_tmColor[ 2 ] = 0.68235296f;
            // Alpha is 22·alpha_rays/255, about 0.086 at full rays.
            this.m_tmColor[ 3 ] = 22.0f * alpha_rays / 255.0f;

            // ray6 = scaleX·10·alpha_star; scaleX 2 with alpha_star 0.5 gives 10. The thin outer
            // Ray0 pass below reuses it.
            final float ray6 = ( scaleX * 40.0f * alpha_star ) * 0.25f;

            // Reset to identity first: rotateM multiplies into the existing matrix, so without the
            // reset each pass would inherit the previous pass's rotation.
            Matrix.setIdentityM( this.mModelMatrix, 0 );
            // The sprite turns about the view direction at 0.87 times the corona angle; each layer
            // uses its own factor and sign so overlapping layers drift against one another.
            Matrix.rotateM( this.mModelMatrix, 0, 0.87f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            GLES20.glUniform1f( this.m_ScalerUniform, ray6 );
            GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray1 );

            // Draws only when both buffer names exist; in a build that Shutdown cut short the
            // arrays still hold 0 and the pass is skipped, though its uniforms were already set.
            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );

                // The 12-byte offset skips X, Y, Z to reach U, V.
                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );

                // With an element buffer bound, the last glDrawElements argument is a byte offset
                // into it rather than a client pointer.
                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

                // Six indices make the two triangles of the quad.
                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }


            // outer sub rays MIX inner ray
            Matrix.setIdentityM( this.mModelMatrix, 0 );
            // Only rotation and size change for this pass; it keeps the color and alpha of the
            // outer pass because u_Color is not uploaded again.
            Matrix.rotateM( this.mModelMatrix, 0, -0.73f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            // ----
            // INNER RAYS MIX
            final float ray4 = ( scaleX * 30.0f * alpha_star ) * 0.25f;

            // ray4 = scaleX·7.5·alpha_star, three quarters of ray6; the thin inner pass and both
            // disk passes reuse it.
            GLES20.glUniform1f( this.m_ScalerUniform, ray4 );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray1 );

            // same mesh
            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );

                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );

                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }


            // INNER RAYS MIX3 - overlapping inner mix; quick
            Matrix.setIdentityM( this.mModelMatrix, 0 );
            // Half of ray6: scaleX·5·alpha_star.
            final float glowStarSmall = ( scaleX * 20.0f * alpha_star ) * 0.25f;


            this.m_tmColor[ 0 ] = 0.80f;
            this.m_tmColor[ 1 ] = 0.72156864f;
            this.m_tmColor[ 2 ] = 0.68235296f;
            // Alpha 64·alpha_rays/255, about 0.25 at full rays, so this smaller layer adds more
            // light than the 22/255 outer one.
            this.m_tmColor[ 3 ] = ( 64.0f * alpha_rays ) / 255.0f;

            Matrix.rotateM( this.mModelMatrix, 0, -1.2f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            GLES20.glUniform1f( this.m_ScalerUniform, glowStarSmall );
            GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray1 );

            // same mesh
            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );

                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );

                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }

            // same technique
            Matrix.setIdentityM( this.mModelMatrix, 0 );
            Matrix.rotateM( this.mModelMatrix, 0, 1.1f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            // Size scaleX·3.75·alpha_star; color and alpha carry over from the previous pass since
            // u_Color is not uploaded here.
            GLES20.glUniform1f( this.m_ScalerUniform, ( scaleX * 15.0f * alpha_star ) * 0.25f );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray1 );

            // same mesh
            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );

                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );

                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }

            // --- RAYS2 - Thin 'at sky' outer
            this.m_tmColor[ 0 ] = 0.32941177f;
            this.m_tmColor[ 1 ] = 0.20784314f;
            this.m_tmColor[ 2 ] = 0.1764706f;
            // A darker tint at 63·alpha_rays/255 for the thin rays, which switch to the Ray0
            // texture.
            this.m_tmColor[ 3 ] = ( 63.0f * alpha_rays ) / 255.0f;


            Matrix.setIdentityM( this.mModelMatrix, 0 );
            Matrix.rotateM( this.mModelMatrix, 0, -0.9f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            // Reuses ray6, so the thin outer rays match the size of the first Ray1 layer.
            GLES20.glUniform1f( this.m_ScalerUniform, ray6 );
            GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray0 );

            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );

                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );

                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }


            // ---  RAYS2 - Thin 'at sky' inner
            Matrix.setIdentityM( this.mModelMatrix, 0 );
            // Thin inner rays keep the Ray0 tint and alpha and take ray4 as size.
            Matrix.rotateM( this.mModelMatrix, 0, 0.3f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            GLES20.glUniform1f( this.m_ScalerUniform, ray4 );
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray0 );
            // same mesh
            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );
                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );
                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );
                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }



            // ----
            // this is the main 'disk'
            this.m_tmColor[ 0 ] = 1.0f;
            this.m_tmColor[ 1 ] = 1.0f;
            this.m_tmColor[ 2 ] = 1.0f;
            // Disk alpha 150·alpha_rays/255, about 0.59 at full rays.
            this.m_tmColor[ 3 ] = ( 150.0f * alpha_rays ) / 255.0f;

            Matrix.setIdentityM( this.mModelMatrix, 0 );
            Matrix.rotateM( this.mModelMatrix, 0, this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            // The disk takes its size from ray4, so it shrinks with alpha_star, while its alpha
            // follows alpha_rays.
            GLES20.glUniform1f( this.m_ScalerUniform, ray4 );
            GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_SunDisk );

            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );
                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );
                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }

            // - second sun disk pass, same scale and color
            Matrix.setIdentityM( this.mModelMatrix, 0 );
            // Counter-rotates at −0.7 times the angle; drawing a second copy of the disk adds its
            // contribution again where the two overlap.
            Matrix.rotateM( this.mModelMatrix, 0, -0.7f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_SunDisk );
            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );
                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );
                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );
                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }


            // Draw the sun star effect
            // --- sun center
            this.m_tmColor[ 0 ] = 1.00f;
            this.m_tmColor[ 1 ] = 0.9529412f;
            this.m_tmColor[ 2 ] = 0.6509804f;
            // Star alpha is fixed at 240/255; only its size fades with the rays.
            this.m_tmColor[ 3 ] = 240.0f / 255.0f;

            // Set the size.
            final float fScaleX = ( scaleX * 16.0f * alpha_rays ) * 0.25f;

            // fScaleX here is scaleX·4·alpha_rays, so the star has zero size at b ≤ 1.003 and full
            // size from 1.033.
            Matrix.setIdentityM( this.mModelMatrix, 0 );
            Matrix.rotateM( this.mModelMatrix, 0, this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            GLES20.glUniform1f( this.m_ScalerUniform, fScaleX );
            GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_SunStar );

            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );

                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );

                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }


            // SUN STAR AGAIN, turned by half a circle
            Matrix.setIdentityM( this.mModelMatrix, 0 );
            // Same size and tint as the star pass above; the second copy adds its light on top.
            Matrix.rotateM( this.mModelMatrix, 0, this.m_fCoronaAngle + 180.0f, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_SunStar );

            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );

                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );

                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }
        }



        // --- sun glow, drawn last
        if( alpha_glow > 0.002f )
        {
            // The glow sits outside the alpha_rays block, so it is the only layer that can show
            // while b lies between 0.87 and 1.003.
            this.m_tmColor[ 0 ] = 1.00f;
            this.m_tmColor[ 1 ] = 1.00f;
            this.m_tmColor[ 2 ] = 1.00f;
            // Example: alpha_glow = 0.5 gives 224 · 0.5 / 255 ≈ 0.44.
            this.m_tmColor[ 3 ] = ( 224.0f * alpha_glow ) / 255.0f;

            Matrix.setIdentityM( this.mModelMatrix, 0 );
            Matrix.rotateM( this.mModelMatrix, 0, this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
            GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

            // Set the size.
            final float fScaleX = ( scaleX * 140.0f ) * 0.25f;

            // The glow size, scaleX·35, does not depend on any fade; only its alpha does.
            GLES20.glUniform1f( this.m_ScalerUniform, fScaleX );
            GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_SunGlow );

            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
            {
                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

                // Bind to quad vertex buffer
                GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
                GLES20.glEnableVertexAttribArray( 0 );

                GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
                GLES20.glEnableVertexAttribArray( 1 );

                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

                GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                       this.m_iIndexCount,
                                       GLES20.GL_UNSIGNED_SHORT,
                                       0 );
            }
        }


        // Finish rendering
        GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
        // Unbinding both buffers keeps later client-side vertex or index pointers from being read
        // as offsets into this quad's buffers.
        GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, 0 );

        // Fixed state is set here, not the state found at entry: culling on, depth testing on with
        // writes and GL_LESS, blending off. Callers that expect other state must set it again.
        GLES20.glEnable( GLES20.GL_CULL_FACE );

        GLES20.glEnable( GLES20.GL_DEPTH_TEST );
        GLES20.glDepthMask( true );
        GLES20.glDepthFunc( GLES20.GL_LESS );

        // Stop blending
        GLES20.glDisable( GLES20.GL_BLEND );

        // The function is set although blending is off, so the next code that enables blending
        // starts from normal alpha blending.
        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
    }

    /**
     * Draws the layers meant to go before the planet: rays, disk, shine and star passes whose
     * alpha uses rate_disk, which falls as DrawAfterPlanet's alpha_rays rises. It computes no halo
     * or glow, and its sun center ignores every fade. Early returns and the lazy Init match
     * DrawAfterPlanet.
     */
    public void DrawBeforePlanet( final float[] mvpMat,      // model * view * projection matrix
                                  final float scaleX,        // sprite scale
                                  final float[] wsPos,       // camera position relative to the planet center
                                  final float[] wsDir,       // not used
                                  final float[] wsViewDir,   // sprite rotation axis
                                  final float[] wsPt,        // world space position of the sun
                                  final float[] vecRight,    // billboard right vector
                                  final float[] vecUp,       // billboard up vector
                                  final boolean testing )    // forces all layers fully visible
    {
        if( this.m_bError )
        {
            return;
        }

        if( !this.m_bIsInited )
        {
            this.Init();
        }

        if( this.m_bShutdown )
        {
            return;
        }

        // we need the 'b'
        this.m_camPT.setX( wsPos[ 0 ] );
        this.m_camPT.setY( wsPos[ 1 ] );
        this.m_camPT.setZ( wsPos[ 2 ] );

        this.m_planetVec.setX( -wsPos[ 0 ] );
        this.m_planetVec.setY( -wsPos[ 1 ] );
        this.m_planetVec.setZ( -wsPos[ 2 ] );

        this.m_sunVec.setX( wsPt[ 0 ] - wsPos[ 0 ] );
        this.m_sunVec.setY( wsPt[ 1 ] - wsPos[ 1 ] );
        this.m_sunVec.setZ( wsPt[ 2 ] - wsPos[ 2 ] );

        // Same geometry as DrawAfterPlanet, but in float arithmetic through Length and Dot.
        final float planetRadFromCamPt = this.m_camPT.Length();

        this.m_sunVec.NormalizeIn();
        this.m_planetVec.NormalizeIn();

        final float dot = this.m_sunVec.Dot( this.m_planetVec );

        final float camOffset = dot * planetRadFromCamPt;

        float b = planetRadFromCamPt * planetRadFromCamPt;
        b = b - ( camOffset * camOffset );
        // Floored at 1e-7 rather than 0, so after the square root b never drops below about
        // 0.000316.
        if( b < 1.e-7f )
        {
            b = 1.e-7f;
        }
        b = (float) Math.sqrt( b );


        float radius_star = 0.77f;      // radius of the true image of the star
        float alpha_star = 1.0f;

        // Same 0.77 to 0.95 ramp as in DrawAfterPlanet, in float.
        if( b < radius_star )
        {
            alpha_star = 0.0f;
        }
        else if( ( b >= radius_star ) && ( b <= 0.95f ) )    // this is 'on the edge'
        {
            alpha_star = ( b - 0.7699999f ) / 0.18f;
        }


        // disk range; currently without effect
        final float radius_disk = 0.818f;

        if( b < radius_disk )
        {
        }
        else if( ( b >= radius_disk ) && ( b <= 0.96f ) )
        {
        }
        else
        {
        }


        final float radiusAtlmostAtSky = 1.003f;    // this is there ray's can finish
        final float radiusAtFullSky = 1.033f;       // ray's all shown
        float alpha_rays = 1.0f;                  // ray disk

        // Same 1.003 to 1.033 ramp as in DrawAfterPlanet; here it only feeds rate_disk, since no
        // pass is skipped on it.
        if( b < radiusAtlmostAtSky )
        {
            alpha_rays = 0.0f;
        }
        else
        {
            if( ( b >= radiusAtlmostAtSky ) && ( b <= radiusAtFullSky ) )
            {
                alpha_rays = ( b - radiusAtlmostAtSky ) / 0.03f;
            }
        }


        // Only star and rays are forced; there is no halo or glow in this method.
        if( testing )
        {
            alpha_star = 1.0f;
            alpha_rays = 1.0f;
        }


        // Same blend and depth setup as DrawAfterPlanet, for the same reasons.
        GLES20.glDisable( GLES20.GL_CULL_FACE );

        GLES20.glDepthMask( false );
        GLES20.glDisable( GLES20.GL_DEPTH_TEST );
        GLES20.glDepthFunc( GLES20.GL_ALWAYS );         // how do we want to use the Z value of this model?

        // Start blending
        GLES20.glEnable( GLES20.GL_BLEND );
        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE );

        // Add program to OpenGL environment
        GLES20.glUseProgram( this.m_ShaderHandle );

        this.mvpMatrixUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_MVPMatrix" );
        this.mvpMatrixRotationUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_rotMatrix" );

        this.m_PosVecUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_PosVec" );           // vec3
        this.m_VecRightUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_RightVec" );       // vec3
        this.m_VecUpUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_UpVec" );             // vec3

        this.m_ScalerUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_Scaler" );
        this.m_ColorUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_Color" );
        this.m_TextureUniform = GLES20.glGetUniformLocation( this.m_ShaderHandle, "u_TextureMap" );

        // Pass in the combined matrix.
        GLES20.glUniformMatrix4fv( this.mvpMatrixUniform, 1, false, mvpMat, 0 );

        // the position of the sun center
        GLES20.glUniform3fv( this.m_PosVecUniform, 1, wsPt, 0 );
        GLES20.glUniform3fv( this.m_VecRightUniform, 1, vecRight, 0 );
        GLES20.glUniform3fv( this.m_VecUpUniform, 1, vecUp, 0 );

        GLES20.glActiveTexture( GLES20.GL_TEXTURE0 );
        GLES20.glUniform1i( this.m_TextureUniform, 0 );

        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR );

        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE );
        GLES20.glTexParameteri( GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE );

        // Arrays 2 to 4 are turned off as in DrawAfterPlanet; only 0 and 1 are fed.
        GLES20.glDisableVertexAttribArray( 2 );
        GLES20.glDisableVertexAttribArray( 3 );
        GLES20.glDisableVertexAttribArray( 4 );



        // --- out rays
        float rate_disk = 1.3f - alpha_rays;
        // rate_disk = 1.3 − alpha_rays capped at 1: alpha_rays 0 gives 1, 0.5 gives 0.8, 1 gives
        // 0.3. These layers are full while the after-planet rays are off and keep 30 percent once
        // those are fully on.
        if( rate_disk > 1.0f )
        {
            rate_disk = 1.0f;
        }

        // FIRST - additive blended rays
        this.m_tmColor[ 0 ] = 0.80f;
        this.m_tmColor[ 1 ] = 0.72156864f;
        this.m_tmColor[ 2 ] = 0.68235296f;
        // Alpha 72·rate_disk/255, about 0.28 at rate_disk 1.
        this.m_tmColor[ 3 ] = ( 72.0f * rate_disk ) / 255.0f;

        Matrix.setIdentityM( this.mModelMatrix, 0 );
        Matrix.rotateM( this.mModelMatrix, 0, -1.2f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

        // Size scaleX·5·alpha_star, the same as glowStarSmall in DrawAfterPlanet.
        GLES20.glUniform1f( this.m_ScalerUniform, scaleX * 20.0f * alpha_star * 0.25f );
        GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray1 );

        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );

            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );

            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }


        // 2
        Matrix.setIdentityM( this.mModelMatrix, 0 );

        // Color and alpha carry over from the first pass; only the rotation factor and the size,
        // scaleX·3.75·alpha_star, change.
        Matrix.rotateM( this.mModelMatrix, 0, 1.1f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );

        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

        GLES20.glUniform1f( this.m_ScalerUniform, scaleX * 15.0f * alpha_star * 0.25f );

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray1 );

        // same mesh
        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );
            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );
            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );
            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }



        // ---  RAYS2 - Thin 'at sky' outer
        this.m_tmColor[ 0 ] = 0.29803923f;
        this.m_tmColor[ 1 ] = 0.18039216f;
        this.m_tmColor[ 2 ] = 0.15294118f;
        // Darker tint at 64·rate_disk/255 for the thin Ray0 layers.
        this.m_tmColor[ 3 ] = ( 64.0f * rate_disk ) / 255.0f;

        Matrix.setIdentityM( this.mModelMatrix, 0 );
        Matrix.rotateM( this.mModelMatrix, 0, -0.9f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

        // Size scaleX·10·alpha_star, matching ray6 in DrawAfterPlanet.
        GLES20.glUniform1f( this.m_ScalerUniform, scaleX * 40.0f * alpha_star * 0.25f );
        GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray0 );    // RAYS, again

        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );

            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );

            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }


        Matrix.setIdentityM( this.mModelMatrix, 0 );
        Matrix.rotateM( this.mModelMatrix, 0, 0.3f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

        // Size scaleX·7.5·alpha_star, matching ray4; color carries over from the thin outer pass.
        GLES20.glUniform1f( this.m_ScalerUniform, ( scaleX * 30.0f * alpha_star ) * 0.25f );

        // RAYS, again
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Ray0 );

        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );

            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );

            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }


        // ----
        // this is the main 'disk'
        this.m_tmColor[ 0 ] = 1.0f;
        this.m_tmColor[ 1 ] = 1.0f;
        this.m_tmColor[ 2 ] = 1.0f;
        // Disk alpha rate_disk·150/255: about 0.59 at rate_disk 1 and 0.18 at 0.3.
        this.m_tmColor[ 3 ] = ( rate_disk * 150.0f ) / 255.0f;

        Matrix.setIdentityM( this.mModelMatrix, 0 );
        Matrix.rotateM( this.mModelMatrix, 0, this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

        GLES20.glUniform1f( this.m_ScalerUniform, ( scaleX * 30.0f * alpha_star ) * 0.25f );
        GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_SunDisk );

        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );

            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );

            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }


        // - second sun disk pass, same scale and color
        Matrix.setIdentityM( this.mModelMatrix, 0 );
        // Counter-rotating second disk at −0.7 times the angle, adding on top of the first.
        Matrix.rotateM( this.mModelMatrix, 0, -0.7f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_SunDisk );
        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );
            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );
            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );
            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }




        // ----------------
        // low-contrast shine layer
        this.m_tmColor[ 0 ] = 1.00f;
        this.m_tmColor[ 1 ] = 0.9529412f;
        this.m_tmColor[ 2 ] = 0.6509804f;
        // Alpha 32/255 ≈ 0.125, tied to no fade; the two shine passes after this one keep this
        // color.
        this.m_tmColor[ 3 ] = 32.0f / 255.0f;

        Matrix.setIdentityM( this.mModelMatrix, 0 );
        Matrix.rotateM( this.mModelMatrix, 0, this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

        // Size scaleX·2.75·alpha_star, so this shine disappears when alpha_star is 0.
        GLES20.glUniform1f( this.m_ScalerUniform, ( scaleX * 11.0f * alpha_star ) * 0.25f );
        GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Shine0 );

        // same mesh
        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );
            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );
            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );
            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
            // The same draw is issued twice with no state change; under additive blending this
            // doubles the layer's contribution.
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }


        // ----------------
        // more shines, same color
        final float shinecnst2 = 9.0f * scaleX * 0.25f;

        Matrix.setIdentityM( this.mModelMatrix, 0 );
        Matrix.rotateM( this.mModelMatrix, 0, 1.35f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

        // shinecnst2 = scaleX·2.25 leaves out alpha_star, so these shines keep their size where
        // the star layers shrink to nothing.
        GLES20.glUniform1f( this.m_ScalerUniform, shinecnst2 );

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Shine3 );

        // same mesh
        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );
            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );
            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );
            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
            // Drawn twice, doubling this shine under additive blending.
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }


        // ----------------
        // last shine layer, same scale and color
        Matrix.setIdentityM( this.mModelMatrix, 0 );
        // Shine8 keeps the scaler and color of the pass above and turns fastest, at 1.8 times the
        // angle.
        Matrix.rotateM( this.mModelMatrix, 0, 1.8f * this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );
        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_Shine8 );
        // same mesh
        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );
            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );
            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );
            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }




        // ----------------
        // SUN CENTER
        this.m_tmColor[ 0 ] = 1.00f;
        this.m_tmColor[ 1 ] = 0.9529412f;
        this.m_tmColor[ 2 ] = 0.6509804f;
        // Full alpha, and the size of scaleX·4 below carries no fade factor, so the center is
        // drawn at the same strength for any b or testing value.
        this.m_tmColor[ 3 ] = 255.0f / 255.0f;

        // Set the size.
        final float fScaleX = ( scaleX * 16.0f ) * 0.25f;

        Matrix.setIdentityM( this.mModelMatrix, 0 );
        Matrix.rotateM( this.mModelMatrix, 0, this.m_fCoronaAngle, wsViewDir[ 0 ], wsViewDir[ 1 ], wsViewDir[ 2 ] );
        GLES20.glUniformMatrix4fv( this.mvpMatrixRotationUniform, 1, false, this.mModelMatrix, 0 );

        GLES20.glUniform1f( this.m_ScalerUniform, fScaleX );
        GLES20.glUniform4fv( this.m_ColorUniform, 1, this.m_tmColor, 0 );

        GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, this.m_TextureDataHandle_SunStar );

        if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
        {
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );

            // Bind to quad vertex buffer
            GLES20.glVertexAttribPointer( 0, 3, GLES20.GL_FLOAT, false, 5 * 4, 0 );
            GLES20.glEnableVertexAttribArray( 0 );

            GLES20.glVertexAttribPointer( 1, 2, GLES20.GL_FLOAT, false, 5 * 4, 3 * 4 );
            GLES20.glEnableVertexAttribArray( 1 );

            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );

            // Doubled like the shine layers, so the center adds its light twice.
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
            GLES20.glDrawElements( GLES20.GL_TRIANGLES,     // again
                                   this.m_iIndexCount,
                                   GLES20.GL_UNSIGNED_SHORT,
                                   0 );
        }


        // Finish rendering
        GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
        // Ends in the same fixed GL state as DrawAfterPlanet.
        GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, 0 );

        GLES20.glEnable( GLES20.GL_CULL_FACE );

        GLES20.glEnable( GLES20.GL_DEPTH_TEST );
        GLES20.glDepthMask( true );
        GLES20.glDepthFunc( GLES20.GL_LESS );

        // Stop blending
        GLES20.glDisable( GLES20.GL_BLEND );

        GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
    }

    /**
     * True only between a completed Init and the next onDestroy.
     */
    public boolean IsInited()
    {
        return this.m_bIsInited;
    }

    /**
     * Stores the array reference without copying; InitTextures reads it at the next Init, so set
     * it before the first draw.
     */
    public void SetTextureId_Ray0( final int[] iTexId_Ray0 )
    {
        this.m_iTexId_Ray0 = iTexId_Ray0;
    }

    /**
     * Ray1 is the texture of the four wide ray layers in DrawAfterPlanet and the first two in
     * DrawBeforePlanet.
     */
    public void SetTextureId_Ray1( final int[] iTexId_Ray1 )
    {
        this.m_iTexId_Ray1 = iTexId_Ray1;
    }

    /**
     * Shine0, Shine3 and Shine8 are drawn only by DrawBeforePlanet.
     */
    public void SetTextureId_Shine0( final int[] iTexId_Shine0 )
    {
        this.m_iTexId_Shine0 = iTexId_Shine0;
    }

    public void SetTextureId_Shine3( final int[] iTexId_Shine3 )
    {
        this.m_iTexId_Shine3 = iTexId_Shine3;
    }

    public void SetTextureId_Shine8( final int[] iTexId_Shine8 )
    {
        this.m_iTexId_Shine8 = iTexId_Shine8;
    }

    /**
     * Both arrays are stored; the second reaches loadTexture as its second id argument.
     */
    public void SetTextureId_SunDisk( final int[] iTexId_SunDisk, final int[] iTexId_SunDisk_Alpha )
    {
        this.m_iTexId_SunDisk = iTexId_SunDisk;
        this.m_iTexId_SunDisk_Alpha = iTexId_SunDisk_Alpha;
    }

    /**
     * As with the disk, the second array reaches loadTexture as its second id argument; only
     * DrawAfterPlanet draws the glow.
     */
    public void SetTextureId_SunGlow( final int[] iTexId_SunGlow, final int[] iTexId_SunGlow_Alpha )
    {
        this.m_iTexId_SunGlow = iTexId_SunGlow;
        this.m_iTexId_SunGlow_Alpha = iTexId_SunGlow_Alpha;
    }

    /**
     * SunStar is the texture of the center passes in both draw methods.
     */
    public void SetTextureId_SunStar( final int[] iTexId_SunStar )
    {
        this.m_iTexId_SunStar = iTexId_SunStar;
    }


    /**
     * Only raises the flag: Init and the draw methods check it, while the GL objects stay alive
     * until onDestroy, which also frees them when this flag is set.
     */
    public void Shutdown()
    {
        this.m_bShutdown = true;
    }

    /**
     * Adds 0.344·deltaTime degrees, so deltaTime 10 adds 3.44; the compound assignment narrows the
     * double sum into the float field. Every layer's rotation reads this angle, so it sets the
     * spin speed of all of them.
     */
    public void Update( final double deltaTime )
    {
        this.m_fCoronaAngle += 0.344f * deltaTime;
    }


    /**
     * GL objects are freed after a completed Init, and also after a Shutdown or a failure cut Init
     * short; this must run on the thread that owns the GL context. Clearing m_bIsInited lets the
     * next draw rebuild everything.
     */
    public void onDestroy()
    {
        if( this.m_bIsInited || this.m_bShutdown || this.m_bError )
        {
            // Buffers are unbound before they are deleted.
            GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
            GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, 0 );

            // The list holds the eight handle fields; zero handles left by an interrupted texture
            // load are ignored by glDeleteTextures.
            final int textureHandleList[] = new int[ 8 ];
            textureHandleList[ 0 ] = this.m_TextureDataHandle_Shine0;
            textureHandleList[ 1 ] = this.m_TextureDataHandle_Shine3;
            textureHandleList[ 2 ] = this.m_TextureDataHandle_Shine8;
            textureHandleList[ 3 ] = this.m_TextureDataHandle_SunStar;
            textureHandleList[ 4 ] = this.m_TextureDataHandle_SunDisk;
            textureHandleList[ 5 ] = this.m_TextureDataHandle_SunGlow;
            textureHandleList[ 6 ] = this.m_TextureDataHandle_Ray0;
            textureHandleList[ 7 ] = this.m_TextureDataHandle_Ray1;

            // Unit 0 is unbound before its textures are deleted.
            GLES20.glBindTexture( GLES20.GL_TEXTURE_2D, 0 );
            GLES20.glDeleteTextures( 8, textureHandleList, 0 );

            // glDeleteBuffers ignores zero names, so a build that never generated buffers passes
            // through here without effect.
            GLES20.glDeleteBuffers( 1, this.m_VBO, 0 );
            GLES20.glDeleteBuffers( 1, this.m_IBO, 0 );

            // The program is taken out of use first: GL only flags a program that is in use for
            // deletion instead of freeing it.
            GLES20.glUseProgram( 0 );

            // Detaching first lets glDeleteShader free the shader objects right away; attached
            // shaders would only be flagged.
            GLES20.glDetachShader( this.m_ShaderHandle, this.sunVertexShaderHandle );
            GLES20.glDetachShader( this.m_ShaderHandle, this.sunFragmentShaderHandle );

            GLES20.glDeleteShader( this.sunVertexShaderHandle );
            GLES20.glDeleteShader( this.sunFragmentShaderHandle );

            GLES20.glDeleteProgram( this.m_ShaderHandle );

            // m_bShutdown, m_bError and the handle fields keep their values; Init and the draw
            // methods still test the two flags.
            this.m_bIsInited = false;
        }
    }


    /**
     * Builds textures, shader program and quad buffers in that order, checking m_bShutdown between
     * stages, and sets m_bIsInited only after the buffer stage has run. It issues GL calls, so it
     * must run on the GL thread. Any exception is caught, logged and turns m_bError on for good.
     */
    public void Init()
    {
        if( !this.m_bIsInited )
        {
            if( !this.m_bShutdown )
            {
                try
                {
                    // Textures first; InitTextures makes its own shutdown checks between loads.
                    this.InitTextures();

                    if( !this.m_bShutdown )
                    {
                        // Load the vertex shader and the fragment shader program
                        final String vertexShader = RawResourceReader.readTextFileFromRawResource( this.m_ActivityContext, R.raw.sun_vertex_shader );

                        // Both sources are read before either shader is compiled; "a_Position" and
                        // "a_TexCoordinate" are the attribute names passed at link.
                        final String fragmentShader = RawResourceReader.readTextFileFromRawResource( this.m_ActivityContext, R.raw.sun_fragment_shader );

                        // Load in the vertex shader.
                        this.sunVertexShaderHandle = ShaderHelper.compileShader( GLES20.GL_VERTEX_SHADER, vertexShader );

                        // Load in the fragment shader shader.
                        this.sunFragmentShaderHandle = ShaderHelper.compileShader( GLES20.GL_FRAGMENT_SHADER, fragmentShader );

                        // Create a program object and store the handle to it.
                        this.m_ShaderHandle = ShaderHelper.createAndLinkProgram( this.sunVertexShaderHandle,
                                                                                 this.sunFragmentShaderHandle,
                                                                                 new String[]{ "a_Position", "a_TexCoordinate" } );

                        // A shutdown after linking skips the buffer stage, leaving m_bIsInited
                        // false and the buffer names at 0; the draw methods then return on the
                        // shutdown flag.
                        if( !this.m_bShutdown )
                        {
                            // X, Y, Z vec3 - Center position (3)
                            // U, V vec2 texture Coordinates (2)
                            FloatBuffer quadVertices;
                            // Each vertex is five floats; every corner shares position (0, 0, 0),
                            // so the U, V pair running over the corners of the unit square is the
                            // only per-vertex difference.
                            final float[] quadVertexData =
                                    {
                                            // X, Y, Z, U, V  --- all corners at the center; the shader spreads them by the texture coordinates
                                            0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
                                            0.0f, 0.0f, 0.0f, 1.0f, 1.0f,
                                            0.0f, 0.0f, 0.0f, 0.0f, 0.0f,
                                            0.0f, 0.0f, 0.0f, 0.0f, 1.0f
                                    };

                            // Direct buffer in native byte order, as the Android GL bindings need
                            // for client data; 20 floats take 80 bytes, and position(0) rewinds
                            // after put so glBufferData reads from the start.
                            quadVertices = ByteBuffer.allocateDirect( quadVertexData.length * 4 ).order( ByteOrder.nativeOrder() ).asFloatBuffer();
                            quadVertices.put( quadVertexData ).position( 0 );

                            ShortBuffer quadIndices;
                            // Triangles (0, 2, 1) and (1, 2, 3) share the edge from UV (1, 1) to
                            // UV (0, 0), together covering the whole square.
                            final short[] quadIndexData =
                                    {
                                            // vert, vert, vert
                                            0, 2, 1,
                                            1, 2, 3
                                    };

                            // Six shorts take 12 bytes.
                            quadIndices = ByteBuffer.allocateDirect( quadIndexData.length * 2 ).order( ByteOrder.nativeOrder() ).asShortBuffer();
                            quadIndices.put( quadIndexData ).position( 0 );

                            // Six indices; every glDrawElements call reads this count.
                            this.m_iIndexCount = quadIndexData.length;

                            // A failed generation leaves 0 in the arrays, which the check below
                            // and every draw guard test for.
                            GLES20.glGenBuffers( 1, this.m_VBO, 0 );
                            GLES20.glGenBuffers( 1, this.m_IBO, 0 );

                            if( ( this.m_VBO[ 0 ] > 0 ) && ( this.m_IBO[ 0 ] > 0 ) )
                            {
                                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, this.m_VBO[ 0 ] );
                                // capacity() counts floats, so times 4 gives the 80-byte size; the
                                // index buffer below uses 2 bytes per short.
                                GLES20.glBufferData( GLES20.GL_ARRAY_BUFFER, quadVertices.capacity() * 4, quadVertices, GLES20.GL_STATIC_DRAW );

                                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, this.m_IBO[ 0 ] );
                                GLES20.glBufferData( GLES20.GL_ELEMENT_ARRAY_BUFFER, quadIndices.capacity() * 2, quadIndices, GLES20.GL_STATIC_DRAW );

                                // clean up
                                GLES20.glBindBuffer( GLES20.GL_ARRAY_BUFFER, 0 );
                                // Both targets are unbound again so later code does not write into
                                // these buffers by accident.
                                GLES20.glBindBuffer( GLES20.GL_ELEMENT_ARRAY_BUFFER, 0 );
                            }

                            // Set even when buffer generation gave 0; the draws then run but skip
                            // every glDrawElements call.
                            this.m_bIsInited = true;
                        }
                    }
                }
                catch( final Exception ex )
                {
                    // The failure is logged with a fixed message, then the flags are set and the
                    // stack trace printed.
                    CrashLog.Log( "Sun - Init - FAIL" );

                    this.m_bIsInited = false;
                    // m_bError makes both draw methods return at once from now on; nothing in this
                    // class resets it.
                    this.m_bError = true;

                    ex.printStackTrace();
                }
            }
        }
    }


}
