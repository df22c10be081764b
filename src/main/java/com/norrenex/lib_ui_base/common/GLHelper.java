package com.norrenex.lib_ui_base.common;

import android.opengl.GLES20;

/**
 * Draw and clean-up steps shared by the bodies.
 */
public class GLHelper {
    private static final int FLOAT_BYTES = 4;

    /**
     * Detaches and deletes both shaders and deletes the program.
     */
    public static void DestroyShader(int programHandle, int vertexShaderHandle, int fragmentShaderHandle) {
        GLES20.glUseProgram(0);
        GLES20.glDetachShader(programHandle, vertexShaderHandle);
        GLES20.glDetachShader(programHandle, fragmentShaderHandle);
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);
        GLES20.glDeleteProgram(programHandle);
    }

    /**
     * Draws ShapeBuilder's tangent sphere: position, normal, texture coordinate, tangent and
     * binormal go to attributes 0 to 4.
     */
    public static void DrawTangentSphere(int vbo, int ibo, int indexCount, int stride) {
        DrawIndexed(vbo, ibo, indexCount, stride, new int[] {3, 3, 2, 3, 3});
    }

    /**
     * Draws ShapeBuilder's ring: position, normal and texture coordinate go to attributes 0 to 2.
     */
    public static void DrawRing(int vbo, int ibo, int indexCount, int stride) {
        DrawIndexed(vbo, ibo, indexCount, stride, new int[] {3, 3, 2});
    }

    /**
     * Binds the buffers, points attribute i at the i-th run of sizes[i] floats in each vertex,
     * draws the 16-bit indexed triangles and unbinds again.
     */
    private static void DrawIndexed(int vbo, int ibo, int indexCount, int stride, int[] sizes) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo);
        int offset = 0;
        for (int i = 0; i < sizes.length; i++) {
            GLES20.glVertexAttribPointer(i, sizes[i], GLES20.GL_FLOAT, false, stride, offset);
            GLES20.glEnableVertexAttribArray(i);
            offset += sizes[i] * FLOAT_BYTES;
        }
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, ibo);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);

        for (int i = 0; i < sizes.length; i++) {
            GLES20.glDisableVertexAttribArray(i);
        }
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }
}
