/*
 * Records what a frame draws on top of Robolectric's GLES20 shadow. glShaderSource keeps every
 * shader's source, glAttachShader ties a program to the attached source that writes gl_Position,
 * glUseProgram picks the current program, and each draw call appends that program's vertex source.
 * The calls must come in that order for a draw to be recorded with a non-null source. All state is
 * static and shared by every test in the process, so only the Robolectric resetter stops it
 * carrying from one test into the next.
 */
package com.norrenex.planets3dlivewallpaper.mainrender;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Test-side stand-in for the GPU beyond Robolectric's ShadowGLES20: glGenBuffers hands out buffer
 * names, and every draw call is recorded with the vertex shader source of the program in use, so a
 * test sees what a frame drew. Binding a texture that was deleted is counted.
 */
@Implements(GLES20.class)
public class ShadowRecordingGLES20 extends ShadowGLES20 {
    /**
     * Last buffer name handed out; the pre-increment makes the first name 1, never 0, which GL
     * reserves for "no buffer".
     */
    private static int bufferCount;
    private static int currentProgram;
    /**
     * Keyed by shader name and filled for every shader type, fragment shaders included.
     */
    private static final Map<Integer, String> vertexSources = new HashMap<>();
    /**
     * Only sources that passed the gl_Position check, keyed by program name.
     */
    private static final Map<Integer, String> programVertexSources = new HashMap<>();
    private static final List<String> drawn = new ArrayList<>();
    private static final Set<Integer> deletedTextures = new HashSet<>();
    private static int deletedTexturesBound;

    @Implementation
    protected static synchronized void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) {
            // Names keep counting across calls: n=2 twice gives 1, 2, then 3, 4.
            buffers[offset + i] = ++bufferCount;
        }
    }

    @Implementation
    protected static synchronized void glShaderSource(int shader, String source) {
        vertexSources.put(shader, source);
    }

    @Implementation
    protected static synchronized void glAttachShader(int program, int shader) {
        String source = vertexSources.get(shader);
        // A shader whose source never mentions gl_Position, such as a typical fragment shader, is
        // skipped, so attaching it after the vertex shader does not replace the entry; if two
        // sources pass, the later one wins.
        if (source != null && source.contains("gl_Position")) {
            programVertexSources.put(program, source);
        }
    }

    @Implementation
    protected static synchronized void glUseProgram(int program) {
        currentProgram = program;
    }

    @Implementation
    protected static synchronized void glDrawElements(int mode, int count, int type, int offset) {
        // Adds null when the current program has no recorded source, for example program 0 before
        // any glUseProgram.
        drawn.add(programVertexSources.get(currentProgram));
    }

    @Implementation
    protected static synchronized void glDrawArrays(int mode, int first, int count) {
        drawn.add(programVertexSources.get(currentProgram));
    }

    @Implementation
    protected static synchronized void glDeleteTextures(int n, int[] textures, int offset) {
        for (int i = 0; i < n; i++) {
            // Names stay in the set until reset, so any later bind of one of them is counted.
            deletedTextures.add(textures[offset + i]);
        }
    }

    @Implementation
    protected static synchronized void glBindTexture(int target, int texture) {
        // Texture 0 is excluded because binding 0 unbinds rather than using a texture.
        if (texture != 0 && deletedTextures.contains(texture)) {
            deletedTexturesBound++;
        }
    }

    public static synchronized int deletedTexturesBound() {
        return deletedTexturesBound;
    }

    /** Vertex shader sources of the draws since the last call, in order. */
    public static synchronized List<String> takeDrawn() {
        // Copying before clearing lets a test check each frame's draws on their own.
        List<String> result = new ArrayList<>(drawn);
        drawn.clear();
        return result;
    }

    @Resetter
    public static synchronized void reset() {
        bufferCount = 0;
        currentProgram = 0;
        vertexSources.clear();
        programVertexSources.clear();
        drawn.clear();
        deletedTextures.clear();
        deletedTexturesBound = 0;
    }
}
