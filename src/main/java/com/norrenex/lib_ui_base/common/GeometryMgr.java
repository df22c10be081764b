package com.norrenex.lib_ui_base.common;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Owns the vertex and index buffers that every body shares: the sky sphere, the tangent sphere of
 * the planets, the three rings and the sphere and ring indices. Init builds them once on the GL
 * thread from ShapeBuilder, through the arrays and direct buffers that TextureMemMgr preallocates,
 * which it then releases.
 */
public class GeometryMgr {
    /**
     * The sky camera sits 99 units from the centre and its far plane is at 210, so the sky sphere
     * must enclose the camera and stay inside the far plane.
     */
    private static final float SKY_RADIUS = 100.0f;
    private static final float PLANET_RADIUS = 1.0f;

    private static final int VBO_SPHERE = 0;
    private static final int VBO_SPHERE_TANGENT = 1;
    private static final int VBO_RING_SATURN = 2;
    private static final int VBO_RING_URANUS = 3;
    private static final int VBO_RING_NEPTUNE = 4;
    private static final int IBO_SPHERE = 5;
    private static final int IBO_RING = 6;
    private static final int BUFFER_COUNT = 7;

    private final TextureMemMgr m_MemMgr;
    private final int[] m_Buffers = new int[BUFFER_COUNT];
    private boolean m_bIsInited = false;

    public GeometryMgr(Context context, TextureMemMgr memMgr) {
        m_MemMgr = memMgr;
    }

    /**
     * Builds the buffers on the first call; returns whether they stand.
     */
    public boolean Init() {
        if (m_bIsInited) {
            return true;
        }
        float[] vertices = m_MemMgr.GetVertexArray();
        short[] indices = m_MemMgr.GetIndexArray();
        if (vertices == null || indices == null) {
            CrashLog.Log("GeometryMgr - Init - no geometry arrays");
            return false;
        }

        GLES20.glGenBuffers(BUFFER_COUNT, m_Buffers, 0);
        for (int buffer : m_Buffers) {
            if (buffer <= 0) {
                CrashLog.Log("GeometryMgr - Init - glGenBuffers FAIL");
                return false;
            }
        }

        ShapeBuilder.CreateSphereVrt(SKY_RADIUS, vertices);
        uploadVertices(VBO_SPHERE, vertices, ShapeBuilder.GetSphereVrtBufElementsCount());
        ShapeBuilder.CreateTangentSphereVrt(PLANET_RADIUS, vertices);
        uploadVertices(VBO_SPHERE_TANGENT, vertices, ShapeBuilder.GetTangentSphereVrtBufElementsCount());
        // Ring radii in planet radii.
        ShapeBuilder.CreateRingVrt(1.2f, 2.3f, vertices);
        uploadVertices(VBO_RING_SATURN, vertices, ShapeBuilder.GetRingVrtBufElementsCount());
        ShapeBuilder.CreateRingVrt(1.6f, 2.0f, vertices);
        uploadVertices(VBO_RING_URANUS, vertices, ShapeBuilder.GetRingVrtBufElementsCount());
        ShapeBuilder.CreateRingVrt(1.7f, 2.5f, vertices);
        uploadVertices(VBO_RING_NEPTUNE, vertices, ShapeBuilder.GetRingVrtBufElementsCount());

        ShapeBuilder.CreateSphereIdx(indices);
        uploadIndices(IBO_SPHERE, indices, ShapeBuilder.GetSphereIndexCount());
        ShapeBuilder.CreateRingIdx(indices);
        uploadIndices(IBO_RING, indices, ShapeBuilder.GetRingIndexCount());

        m_MemMgr.DestroyGeometryBuffers();
        m_bIsInited = true;
        return true;
    }

    private void uploadVertices(int buffer, float[] vertices, int count) {
        FloatBuffer data = m_MemMgr.GetVertexBuffer();
        data.put(vertices, 0, count).position(0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, m_Buffers[buffer]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, count * 4, data, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void uploadIndices(int buffer, short[] indices, int count) {
        ShortBuffer data = m_MemMgr.GetIndexBuffer();
        data.put(indices, 0, count).position(0);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, m_Buffers[buffer]);
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, count * 2, data, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
    }

    public int GetVBO_Sphere() {
        return m_Buffers[VBO_SPHERE];
    }

    public int GetVBO_SphereTangent() {
        return m_Buffers[VBO_SPHERE_TANGENT];
    }

    public int GetVBO_RingSaturn() {
        return m_Buffers[VBO_RING_SATURN];
    }

    public int GetVBO_RingUranus() {
        return m_Buffers[VBO_RING_URANUS];
    }

    public int GetVBO_RingNeptune() {
        return m_Buffers[VBO_RING_NEPTUNE];
    }

    public int GetIBO_Sphere() {
        return m_Buffers[IBO_SPHERE];
    }

    public int GetIBO_Ring() {
        return m_Buffers[IBO_RING];
    }

    /**
     * Must run on the GL thread while the context is current.
     */
    public void onDestroy() {
        if (m_bIsInited) {
            GLES20.glDeleteBuffers(BUFFER_COUNT, m_Buffers, 0);
            m_bIsInited = false;
        }
    }
}
