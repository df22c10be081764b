/*
 * Allocates and hands out the large memory blocks the rendering code reuses: a float array and a
 * short array sized for the tangent sphere and its indices, direct vertex and index buffers of
 * those sizes plus 1 KiB, two little-endian direct data buffers and two byte arrays. Init
 * allocates them in that order and sets the initialized flag only after all succeed, while any
 * failure marks the object failed for good. Until then every getter returns null, and the buffer
 * getters rewind to position 0 before returning. If 32 MiB data buffers cannot be had, Init drops
 * to 8 MiB low mode, which also sizes the byte arrays.
 */
package com.norrenex.lib_ui_base.common;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class TextureMemMgr {
    private boolean m_bIsLowMode;
    /**
     * Written last in Init and volatile, so a thread that reads true also sees the fields set
     * before it.
     */
    private volatile boolean m_bIsInited;
    private final int m_i100kb = 1024 * 100;
    private final int m_i1kb = 1024;
    /**
     * In normal mode each of the two data buffers and two byte arrays takes this many bytes, about
     * 128 MiB together.
     */
    private final int m_iBufSize4k = 32 * 1024 * 1024; // 32 Mb
    /**
     * Low-mode size: 8 MiB each, 32 MiB for the four blocks.
     */
    private final int m_iBufSize2k = m_iBufSize4k / 4; // 8 Mb
    private volatile byte m_alphaArray[];
    private volatile byte m_rgbArray[];
    private volatile float m_fVertexArray[];
    private volatile short m_sIndexArray[];
    private volatile ByteBuffer m_bDataBuffer_1;
    private volatile ByteBuffer m_bDataBuffer_2;
    /**
     * 4 bytes per float times 117390 floats plus 1024 = 470584 bytes.
     */
    private final int m_iVertexBufSize = 4 * ShapeBuilder.GetTangentSphereVrtBufElementsCount() + m_i1kb;
    /**
     * 2 bytes per short times 48384 shorts plus 1024 = 97792 bytes.
     */
    private final int m_iIndexBufSize = 2 * ShapeBuilder.GetSphereIndexCount() + m_i1kb;

    private volatile FloatBuffer m_VertexBuffer;
    private volatile ShortBuffer m_IndexBuffer;
    /**
     * Set only by markAsFailed and never cleared in this class, so after one failure every Init
     * returns false at once.
     */
    private boolean m_bError;

    public TextureMemMgr(boolean a_bIsLowMem) {
        m_bIsLowMode = a_bIsLowMem;
    }

    /**
     * Returns false when either allocation runs out of memory; if only the second fails, the first
     * buffer stays in its field.
     */
    private boolean allocateDataBuffers(int size) {
        try {
            // Clearing first means a failed first allocation leaves both fields null instead of
            // holding older buffers.
            m_bDataBuffer_1 = null;
            m_bDataBuffer_2 = null;

            m_bDataBuffer_1 = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);
            m_bDataBuffer_2 = ByteBuffer.allocateDirect(size).order(ByteOrder.LITTLE_ENDIAN);

            if (m_bDataBuffer_1 == null || m_bDataBuffer_2 == null)
            {
                CrashLog.Log("TextureMemMgr - Init - allocateDataBuffers FAIL - size: " + size);

                return false;
            }

            ((Buffer) m_bDataBuffer_1).position(0);
            ((Buffer) m_bDataBuffer_2).position(0);

        } catch (OutOfMemoryError err) {
            err.printStackTrace();

            CrashLog.Log("TextureMemMgr - Init - allocateDataBuffers FAIL - size: " + size);

            return false;
        }

        return true;
    }

    private boolean initArrays() {
        boolean isSuccess = false;
        try {
            // Sized for the 14-float tangent layout, which also holds the smaller 8-float sphere
            // of 67080 floats.
            m_fVertexArray = new float[ShapeBuilder.GetTangentSphereVrtBufElementsCount()];
            m_sIndexArray = new short[ShapeBuilder.GetSphereIndexCount()];

            if (m_fVertexArray != null && m_sIndexArray != null) {
                isSuccess = true;
            }
        }
        catch (OutOfMemoryError err) {
            err.printStackTrace();
        }

        return isSuccess;
    }

    private boolean initBitmapArrays() {
        boolean isSuccess = false;
        try {
            // Reads the mode after Init's fallback, so an object that fell back gets 8 MiB arrays.
            int iBufSize = m_bIsLowMode ? m_iBufSize2k : m_iBufSize4k;
            m_rgbArray = new byte[iBufSize];
            m_alphaArray = new byte[iBufSize];

            if (m_rgbArray != null && m_alphaArray != null) {
                isSuccess = true;
            }
        }
        catch (OutOfMemoryError err) {
            err.printStackTrace();
        }

        return isSuccess;
    }

    private boolean initVIBuffers() {
        boolean isSuccess = false;
        try {
            // Native byte order, unlike the little-endian data buffers; the views hold 117646
            // floats and 48896 shorts.
            m_VertexBuffer = ByteBuffer.allocateDirect(m_iVertexBufSize).order(ByteOrder.nativeOrder()).asFloatBuffer();
            m_IndexBuffer = ByteBuffer.allocateDirect(m_iIndexBufSize).order(ByteOrder.nativeOrder()).asShortBuffer();

            if (m_VertexBuffer !=null && m_IndexBuffer != null) {
                isSuccess = true;
            }
        }
        catch (OutOfMemoryError err)
        {
            err.printStackTrace();
        }

        return isSuccess;
    }

    /**
     * Leaves any fields already allocated in place; only the two flags change.
     */
    private void markAsFailed(){
        m_bError = true;
        m_bIsInited = false;
    }

    /**
     * Does not clear the initialized flag, so afterwards the getters pass their check and return
     * null, the buffer getters after logging.
     */
    public void DestroyGeometryBuffers() {
        m_VertexBuffer = null;
        m_IndexBuffer = null;
        m_fVertexArray = null;
        m_sIndexArray = null;
    }

    /**
     * As with the geometry buffers, the initialized flag stays set.
     */
    public void DestroyTextureBuffers() {
        CrashLog.Log("TextureMemMgr - DestroyTextureBuffers");

        m_bDataBuffer_1 = null;
        m_bDataBuffer_2 = null;
        m_rgbArray = null;
        m_alphaArray = null;
    }

    public byte[] GetAlphaArray() {
        if (!m_bIsInited) return null;
        return m_alphaArray;
    }

    /**
     * Returns the same object each time, so rewinding it here also moves the position for any
     * other holder of it.
     */
    public ByteBuffer GetBuffer1() {
        if (!m_bIsInited) return null;
        if(m_bDataBuffer_1 == null) {
            CrashLog.Log("TextureMemMgr - GetBuffer1  Buf1: NULL");

            return null;
        }
        ((Buffer) m_bDataBuffer_1).position(0);
        return m_bDataBuffer_1;
    }

    public ByteBuffer GetBuffer2() {
        if (!m_bIsInited) return null;
        if(m_bDataBuffer_2 == null) {
            CrashLog.Log("TextureMemMgr - GetBuffer2  Buf2: NULL");

            return null;
        }
        ((Buffer) m_bDataBuffer_2).position(0);
        return m_bDataBuffer_2;
    }

    public short[] GetIndexArray() {
        if (!m_bIsInited) return null;
        return m_sIndexArray;
    }

    public ShortBuffer GetIndexBuffer() {
        if (!m_bIsInited) return null;
        if (m_IndexBuffer == null) {
            CrashLog.Log("TextureMemMgr - GetIndexBuffer  IBuf: NULL");
            return null;
        }
        ((Buffer) m_IndexBuffer).position(0);
        return m_IndexBuffer;
    }

    public byte[] GetRGBArray() {
        if (!m_bIsInited) return null;
        return m_rgbArray;
    }

    public float[] GetVertexArray() {
        if (!m_bIsInited) return null;
        return m_fVertexArray;
    }

    public FloatBuffer GetVertexBuffer() {
        if (!m_bIsInited) return null;
        if (m_VertexBuffer == null) {
            CrashLog.Log("TextureMemMgr - GetVertexBuffer  VBuf: NULL");
            return null;
        }
        ((Buffer) m_VertexBuffer).position(0);
        return m_VertexBuffer;
    }

    /**
     * Repeat calls return at once, true after a success and false after any failure, without
     * allocating again. A step that fails leaves the earlier steps' allocations in their fields.
     */
    public boolean Init() {
        if (m_bIsInited) {
            return true;
        }
        if (m_bError) {
            return false;
        }

        try {

            if (!initArrays()) {

                CrashLog.Log("TextureMemMgr - Init - initArrays FAIL");

                markAsFailed();
                return false;
            }


            if (!initVIBuffers()) {

                CrashLog.Log("TextureMemMgr - Init - initVIBuffers FAIL");

                markAsFailed();
                return false;
            }

            int size;

            if (m_bIsLowMode) {
                size = m_iBufSize2k;
            } else {
                size = m_iBufSize4k;
            }

            // In normal mode a failed 32 MiB attempt retries at 8 MiB and keeps low mode on, which
            // IsLowMem then reports and initBitmapArrays follows.
            if(!allocateDataBuffers(size)) {
                if (m_bIsLowMode) {
                    markAsFailed();
                    return false;
                } else {
                    // fall back to the smaller buffers
                    m_bIsLowMode = true;

                    if(!allocateDataBuffers(m_iBufSize2k)) {
                        markAsFailed();
                        return false;
                    }

                }
            }

            if (!initBitmapArrays()) {

                CrashLog.Log("TextureMemMgr - Init - initBitmapArrays FAIL");

                markAsFailed();
                return false;
            }

            // Set only after every step succeeds, so no getter hands out a partly built set during
            // Init.
            m_bIsInited = true;

        } catch (OutOfMemoryError err) {
            err.printStackTrace();

            CrashLog.Log("TextureMemMgr - Init catch FAIL");

            markAsFailed();
            return false;
        }

        return true;
    }

    public boolean IsInited() {
        return m_bIsInited;
    }

    public boolean IsLowMem() {
        return m_bIsLowMode;
    }

    /**
     * A null argument is ignored and the current buffer kept; a buffer set before Init is replaced
     * once Init reaches the data buffers.
     */
    public void SetBuffer1(ByteBuffer a_bbuf) {
        if (a_bbuf!=null)
        m_bDataBuffer_1 = a_bbuf;
    }

    public void SetBuffer2(ByteBuffer a_bbuf) {
        if (a_bbuf!=null)
        m_bDataBuffer_2 = a_bbuf;
    }

    /**
     * m_bError is left as it is, so an object that failed stays failed.
     */
    public void onDestroy() {
        DestroyGeometryBuffers();
        DestroyTextureBuffers();
        // Cleared so that a later Init allocates everything again.
        m_bIsInited = false;
    }
}
