package com.norrenex.lib_ui_base.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Loads textures on the GL thread. An int[] of resource ids is a mipmap chain: ids[0] is the full
 * image and each next id the level of half its size. With a single image the smaller levels are
 * generated. Every loader returns the GL texture handle, or 0 when the texture could not be made.
 */
public class TextureHelper {
    /**
     * ETC2 formats named by the format field of a PKM 2.0 header.
     */
    private static final int PKM_ETC2_RGB = 1;
    private static final int PKM_ETC2_RGBA = 3;
    private static final int GL_COMPRESSED_RGB8_ETC2 = 0x9274;
    private static final int GL_COMPRESSED_RGBA8_ETC2_EAC = 0x9278;
    private static final int PKM_HEADER_SIZE = 16;

    private volatile boolean m_bShutdown = false;

    public TextureHelper() {
    }

    /**
     * Loads a PNG or JPEG mipmap chain as an RGBA texture through the texture manager's first
     * buffer.
     *
     * @param bRepeat wrap the texture coordinates (GL_REPEAT) instead of clamping them
     * @param bFlip   turn each image upside down
     */
    public int loadTexture(Context context, int[] resourceIds, boolean bRepeat, boolean bFlip, TextureMemMgr memMgr) {
        if (memMgr.GetBuffer1() == null || resourceIds == null || resourceIds.length == 0) {
            return 0;
        }
        int handle = createTexture(bRepeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE);
        for (int level = 0; level < resourceIds.length && handle != 0; level++) {
            ByteBuffer rgba = memMgr.GetBuffer1();
            Bitmap bitmap = decode(context, resourceIds[level]);
            if (m_bShutdown || bitmap == null || !fitsIn(bitmap, rgba.capacity() / 4)) {
                handle = deleteTexture(handle);
                break;
            }
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int[] row = new int[width];
            for (int y = 0; y < height; y++) {
                bitmap.getPixels(row, 0, width, 0, bFlip ? height - 1 - y : y, width, 1);
                for (int x = 0; x < width; x++) {
                    int pixel = row[x];
                    rgba.put((byte) (pixel >> 16)).put((byte) (pixel >> 8)).put((byte) pixel).put((byte) (pixel >>> 24));
                }
            }
            bitmap.recycle();
            upload(level, width, height, memMgr.GetBuffer1());
        }
        return finish(handle, resourceIds.length == 1);
    }

    /**
     * Joins a colour mipmap chain and a separate alpha chain (the grey level of each alpha image)
     * into one RGBA texture, through the texture manager's RGB and alpha arrays and its first
     * buffer. The texture coordinates are clamped. The same ids may serve as both, so that an
     * image's brightness becomes its alpha.
     *
     * @param bFlip turn each image upside down
     */
    public int loadTexture(Context context, int[] resourceIds, int[] alphaResourceIds, boolean bFlip, TextureMemMgr memMgr) {
        byte[] rgb = memMgr.GetRGBArray();
        byte[] alpha = memMgr.GetAlphaArray();
        if (rgb == null || alpha == null || memMgr.GetBuffer1() == null || resourceIds == null || alphaResourceIds == null
                || resourceIds.length == 0 || resourceIds.length != alphaResourceIds.length) {
            return 0;
        }
        int handle = createTexture(GLES20.GL_CLAMP_TO_EDGE);
        for (int level = 0; level < resourceIds.length && handle != 0; level++) {
            ByteBuffer rgba = memMgr.GetBuffer1();
            Bitmap colour = decode(context, resourceIds[level]);
            Bitmap grey = decode(context, alphaResourceIds[level]);
            if (m_bShutdown || colour == null || grey == null || !fitsIn(colour, Math.min(rgb.length / 3, rgba.capacity() / 4))
                    || colour.getWidth() != grey.getWidth() || colour.getHeight() != grey.getHeight()) {
                handle = deleteTexture(handle);
                break;
            }
            int width = colour.getWidth();
            int height = colour.getHeight();
            int[] row = new int[width];
            int[] alphaRow = new int[width];
            for (int y = 0; y < height; y++) {
                int sourceY = bFlip ? height - 1 - y : y;
                colour.getPixels(row, 0, width, 0, sourceY, width, 1);
                grey.getPixels(alphaRow, 0, width, 0, sourceY, width, 1);
                for (int x = 0; x < width; x++) {
                    int i = y * width + x;
                    rgb[3 * i] = (byte) (row[x] >> 16);
                    rgb[3 * i + 1] = (byte) (row[x] >> 8);
                    rgb[3 * i + 2] = (byte) row[x];
                    int a = alphaRow[x];
                    alpha[i] = (byte) ((77 * ((a >> 16) & 0xff) + 150 * ((a >> 8) & 0xff) + 29 * (a & 0xff)) >> 8);
                }
            }
            colour.recycle();
            grey.recycle();
            for (int i = 0; i < width * height; i++) {
                rgba.put(rgb[3 * i]).put(rgb[3 * i + 1]).put(rgb[3 * i + 2]).put(alpha[i]);
            }
            upload(level, width, height, memMgr.GetBuffer1());
        }
        return finish(handle, resourceIds.length == 1);
    }

    /**
     * Loads a bitmap of any size as it is, clamped and without mipmaps.
     */
    public int loadTexture(Bitmap bitmap) {
        int handle = createTexture(GLES20.GL_CLAMP_TO_EDGE);
        if (handle != 0) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        return handle;
    }

    /**
     * Loads a chain of ETC2 images, each a raw resource in the PKM 2.0 format (RGB or RGBA), as a
     * compressed texture. Compressed levels can't be generated, so a texture sampled with mipmaps
     * needs the whole chain. Compressed 4x4 blocks can't be turned upside down here: a flipped
     * image must be stored flipped, and asking for bFlip fails.
     *
     * @param bRepeat wrap the texture coordinates (GL_REPEAT) instead of clamping them
     */
    public int loadETC2Texture(Context context, int[] resourceIds, boolean bRepeat, boolean bFlip) {
        if (bFlip || resourceIds == null || resourceIds.length == 0) {
            return 0;
        }
        int handle = createTexture(bRepeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE);
        for (int level = 0; level < resourceIds.length && handle != 0; level++) {
            byte[] pkm = readResource(context, resourceIds[level]);
            if (m_bShutdown || pkm == null || pkm.length < PKM_HEADER_SIZE
                    || pkm[0] != 'P' || pkm[1] != 'K' || pkm[2] != 'M' || pkm[3] != ' ') {
                handle = deleteTexture(handle);
                break;
            }
            int format = readShort(pkm, 6);
            int blockBytes = format == PKM_ETC2_RGBA ? 16 : 8;
            int paddedWidth = readShort(pkm, 8);
            int paddedHeight = readShort(pkm, 10);
            int width = readShort(pkm, 12);
            int height = readShort(pkm, 14);
            int size = (paddedWidth / 4) * (paddedHeight / 4) * blockBytes;
            if ((format != PKM_ETC2_RGB && format != PKM_ETC2_RGBA) || pkm.length < PKM_HEADER_SIZE + size) {
                handle = deleteTexture(handle);
                break;
            }
            ByteBuffer data = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
            data.put(pkm, PKM_HEADER_SIZE, size).position(0);
            GLES20.glCompressedTexImage2D(GLES20.GL_TEXTURE_2D, level,
                    format == PKM_ETC2_RGBA ? GL_COMPRESSED_RGBA8_ETC2_EAC : GL_COMPRESSED_RGB8_ETC2,
                    width, height, 0, size, data);
        }
        if (handle != 0) {
            if (resourceIds.length == 1) {
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        return handle;
    }

    /**
     * Turns the image as the EXIF orientation of the file at path says. Without a readable EXIF
     * orientation the image is returned as it is.
     */
    public static Bitmap modifyOrientation(Bitmap bitmap, String path) {
        int orientation;
        try {
            orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.postRotate(90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.postRotate(270);
                matrix.postScale(-1, 1);
                break;
            default:
                return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Makes every load that follows, or that is under way, give up.
     */
    public void Shutdown() {
        m_bShutdown = true;
    }

    /**
     * A new texture, bound, with linear filtering between mipmaps and the given wrap mode; 0 after
     * Shutdown or when GL gives no handle.
     */
    private int createTexture(int wrapMode) {
        if (m_bShutdown) {
            return 0;
        }
        int[] handle = new int[1];
        GLES20.glGenTextures(1, handle, 0);
        if (handle[0] != 0) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapMode);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapMode);
        }
        return handle[0];
    }

    private int deleteTexture(int handle) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glDeleteTextures(1, new int[] {handle}, 0);
        return 0;
    }

    private void upload(int level, int width, int height, ByteBuffer rgba) {
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, level, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
    }

    /**
     * Generates the smaller levels of a single image and unbinds.
     */
    private int finish(int handle, boolean bGenerateMipmaps) {
        if (handle != 0) {
            if (bGenerateMipmaps) {
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
            }
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        return handle;
    }

    private static boolean fitsIn(Bitmap bitmap, int pixels) {
        return (long) bitmap.getWidth() * bitmap.getHeight() <= pixels;
    }

    private static Bitmap decode(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeResource(context.getResources(), resourceId, options);
    }

    private static byte[] readResource(Context context, int resourceId) {
        try (InputStream input = context.getResources().openRawResource(resourceId)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] chunk = new byte[16384];
            int count;
            while ((count = input.read(chunk)) > 0) {
                bytes.write(chunk, 0, count);
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            CrashLog.Log("TextureHelper - readResource FAIL: " + resourceId);
            return null;
        }
    }

    private static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }
}
