package com.norrenex.lib_ui_base.planets;

import android.content.Context;
import android.opengl.GLES20;

import com.norrenex.lib_ui_base.R;
import com.norrenex.lib_ui_base.common.CrashLog;
import com.norrenex.lib_ui_base.common.GeometryMgr;
import com.norrenex.lib_ui_base.common.RawResourceReader;
import com.norrenex.lib_ui_base.common.ShaderHelper;
import com.norrenex.lib_ui_base.common.ShapeBuilder;
import com.norrenex.lib_ui_base.common.TextureHelper;
import com.norrenex.lib_ui_base.common.TextureMemMgr;

/**
 * Draws a textured sphere as the sky background; GL objects are created lazily on the first Draw
 * so that all GL calls run on the rendering thread.
 */
public class Sky {
	/**
	 * Volatile because Shutdown may be called from another thread while Init or Draw runs; Init
	 * re-checks it between its costly steps.
	 */
	private volatile boolean m_bShutdown = false;
	private boolean m_bIsInited = false;
	private boolean m_bError = false;
	private final Context m_ActivityContext;
	private int[] m_iTexId;
	private int[] m_iTexIdLow;
	private boolean m_bLowResMode;
 	private int m_TextureDataHandle;
 	private int skyVertexShaderHandle;
 	private int skyFragmentShaderHandle;
 	private int m_ShaderHandle;

	private final TextureMemMgr 	m_MemMgr;
	private final TextureHelper		m_TextureHelper;
	private int m_VBO;
 	private int m_IBO;
	private int m_iIndexCount;
	private final GeometryMgr 		m_GeometryMgr;

	public Sky(
		Context ActivityContext,
		boolean bLowResMode,
		TextureMemMgr MemMgr,
		TextureHelper TextureHelper,
		GeometryMgr GeometryMgr ) {
		m_ActivityContext = ActivityContext;
		m_bLowResMode = bLowResMode;
		m_MemMgr = MemMgr;
		m_TextureHelper = TextureHelper;
		m_GeometryMgr = GeometryMgr;
	}//public Sky()



	/**
	 * brightnessK and saturationK are tenths; brightness is capped at 2.0 and saturation at 1.0,
	 * so 15 gives 1.5 and 1.0, and 25 gives 2.0 and 1.0. Negative values pass through unclamped.
	 */
	public void Draw(float drawMatrix[], int brightnessK, int saturationK) {
		if( !m_bIsInited ) {
			Init( m_bLowResMode );
			// Init can leave the object uninitialised (texture load failed or shutdown requested),
			// so nothing is drawn this frame and Init is retried on the next one.
			if( !m_bIsInited ) {
				return;
			}
		}//if( !m_bIsInited ) 

		if( m_bShutdown ) {
			return;
		}
		float brightness = Math.min( 2.0f, (brightnessK / 10.0f) ); 
		float saturation = Math.min( 1.0f, (saturationK / 10.0f) ); 

        // Tell OpenGL to use this program when rendering.
        GLES20.glUseProgram(m_ShaderHandle);

        // Set program handles for sky drawing.
        int mvpMatrixUniform  = GLES20.glGetUniformLocation(m_ShaderHandle, "u_MVPMatrix");  
        int brightnessUniform = GLES20.glGetUniformLocation(m_ShaderHandle, "u_Brightness"); 
        int saturationUniform = GLES20.glGetUniformLocation(m_ShaderHandle, "u_Saturation"); 
        int textureUniform    = GLES20.glGetUniformLocation(m_ShaderHandle, "u_TextureMap");
        
        // Attributes are bound to fixed locations 0, 1 and 2 when the program is linked.
        GLES20.glGetAttribLocation (m_ShaderHandle, "a_Position");
        GLES20.glGetAttribLocation (m_ShaderHandle, "a_Normal");	
        GLES20.glGetAttribLocation (m_ShaderHandle, "a_TexCoordinate");         
        
        // Pass in the model-view-projection matrix.
        GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, drawMatrix, 0);

		GLES20.glUniform1f(brightnessUniform, brightness);
		GLES20.glUniform1f( saturationUniform, saturation);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);   

        // Bind the texture to this unit.     
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m_TextureDataHandle);
        
        // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
        GLES20.glUniform1i(textureUniform, 0);
        
		if( m_VBO > 0 && m_IBO > 0 ){
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_VBO);
  		    // Interleaved vertex of 8 floats, 32 bytes: position at byte 0, normal at byte 12,
  		    // texture coordinate at byte 24. Indices 0, 1 and 2 match the attribute order passed
  		    // to createAndLinkProgram.
  		    GLES20.glVertexAttribPointer(0, 3, GLES20.GL_FLOAT, false, 32, 0);  			        
			GLES20.glEnableVertexAttribArray(0);  			

			GLES20.glVertexAttribPointer( 1, 3, GLES20.GL_FLOAT, false, 32, 12 );  			
			GLES20.glEnableVertexAttribArray( 1 );  			

			GLES20.glVertexAttribPointer( 2, 2, GLES20.GL_FLOAT, false, 32, 24 );  			        
			GLES20.glEnableVertexAttribArray( 2 );  			
			
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_IBO);
			
			// Indices are 16-bit, so the sphere mesh must have no more than 65536 vertices.
			GLES20.glDrawElements(GLES20.GL_TRIANGLES, m_iIndexCount, GLES20.GL_UNSIGNED_SHORT, 0);	
			
			// Unbinding leaves the buffer state clear for other objects that draw from client-side
			// arrays.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		 }//if( m_VBO > 0 && m_IBO > 0 )        
	}//Draw

	/**
	 * Runs once. The texture is loaded first because a zero handle is the only failure reported
	 * through isError; shader or link failures are not checked here.
	 */
	public void Init( boolean bLowResMode ) {
		if( m_bIsInited || m_bShutdown ) {
			return;
		}
		CrashLog.Log( "Sky - Init" );

		m_bError = false;				

		// The texture id arrays must be set through SetTextureId or SetTextureIdLow before the
		// first Init.
		if( bLowResMode ) {
			m_TextureDataHandle = m_TextureHelper.loadTexture( 
				m_ActivityContext, m_iTexIdLow, true, true,	m_MemMgr );
		} else {
			m_TextureDataHandle = m_TextureHelper.loadTexture( 
				m_ActivityContext, m_iTexId, true, true,	m_MemMgr );
		}//else if( bLowResMode )

		if( m_TextureDataHandle == 0 ){
			m_bError = true;
			return;
		}//if( m_TextureDataHandle == 0 ){

		if( m_bShutdown ) {
			return;
		}
		
        final String vertexShader = RawResourceReader.readTextFileFromRawResource(
			m_ActivityContext, R.raw.sky_vertex_shader);        
        final String fragmentShader = RawResourceReader.readTextFileFromRawResource(
			m_ActivityContext, R.raw.sky_fragment_shader);      				                                                        		
        		
        skyVertexShaderHandle = ShaderHelper.compileShader(
			GLES20.GL_VERTEX_SHADER, vertexShader);
        skyFragmentShaderHandle = ShaderHelper.compileShader(
			GLES20.GL_FRAGMENT_SHADER, fragmentShader);     				                    
        
        m_ShaderHandle = ShaderHelper.createAndLinkProgram(
			skyVertexShaderHandle, skyFragmentShaderHandle, 
            new String[] {"a_Position", "a_Normal", "a_TexCoordinate"});                                                                                

		if( m_bShutdown ) {
			return;
		}
		
        m_VBO = m_GeometryMgr.GetVBO_Sphere();
        m_IBO = m_GeometryMgr.GetIBO_Sphere();
        m_iIndexCount = ShapeBuilder.GetSphereIndexCount();

		// Set only after every handle is assigned, so Draw and onDestroy never see partly created
		// state.
		m_bIsInited = true;
	}//Init

	public boolean IsInited() {
		return m_bIsInited;
	}//IsInited

	public void SetTextureId( int[] iTexId ) {
		m_iTexId = iTexId;
	}

	public void SetTextureIdLow( int[] iTexIdLow ) {
		m_iTexIdLow = iTexIdLow;
	}

	public void Shutdown() {
		m_bShutdown = true;
	}    
	
	public boolean isError(){
		return m_bError;
	}
	
	/**
	 * Must run on the GL thread with the context still current. The buffers come from GeometryMgr
	 * and are not deleted here. After a Shutdown it also deletes what an Init cut short created.
	 */
	public void onDestroy() {
		if( m_bIsInited || m_bShutdown ){
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
			GLES20.glDeleteTextures(1, new int[] { m_TextureDataHandle }, 0);

			GLES20.glUseProgram(0);
			GLES20.glDetachShader( m_ShaderHandle, skyVertexShaderHandle );
			GLES20.glDetachShader( m_ShaderHandle, skyFragmentShaderHandle );
			GLES20.glDeleteShader( skyVertexShaderHandle );
			GLES20.glDeleteShader( skyFragmentShaderHandle );
			GLES20.glDeleteProgram( m_ShaderHandle );

			m_bIsInited = false;
		}
	}
	
}//class Sky
