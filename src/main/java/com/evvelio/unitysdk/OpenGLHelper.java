package com.evvelio.unitysdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

/**
 * Shader and texture helpers for the options button; both need a current GL context.
 */
public class OpenGLHelper {

    /**
     * Tag the test reads with ShadowLog; an empty log for it means both loads succeeded.
     */
    private static final String TAG = "OpenGLHelper";

    /**
     * Compiles code as a shader of the given type; returns its id, or 0 when it does not compile.
     */
    public static int loadShader(int type, String shaderCode) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, shaderCode);
        GLES20.glCompileShader(shader);

        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // A failed compile reports 0; the info log is read before the shader is deleted, since the
        // log belongs to it.
        if (compiled[0] == 0) {
            Log.e(TAG, "Shader did not compile: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Decodes the resource into a new GL_TEXTURE_2D; returns its id, or 0 when the resource is no
     * image.
     */
    public static int loadTexture(Context context, int resourceId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Keeps the bitmap at its stored pixel size instead of scaling it to the screen density.
        options.inScaled = false;
        Bitmap bitmap = resourceId == 0 ? null : BitmapFactory.decodeResource(context.getResources(), resourceId, options);
        if (bitmap == null) {
            Log.e(TAG, "Texture resource " + resourceId + " could not be decoded");
            return 0;
        }

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // Without a non-mipmap min filter the default asks for mipmaps, which are never built, and
        // the texture would be incomplete.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // texImage2D has copied the pixels into GL, so the bitmap can go; the texture is left
        // bound.
        bitmap.recycle();
        return textures[0];
    }
}
