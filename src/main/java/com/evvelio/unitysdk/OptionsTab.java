/*
 * Draws one textured rectangle with OpenGL ES 2.0: a 10 by 5 quad lying in the plane y = -8,
 * covered by the raw resource named webview_lower. The constructor fills the vertex and
 * texture-coordinate buffers. onCreate builds the shader program, loads the texture and looks up
 * the attribute and uniform handles, and Draw renders with a caller-supplied MVP matrix. onCreate
 * must run on the thread that holds the GL context, and before any Draw, because Draw uses the
 * handles it stores.
 */
package com.evvelio.unitysdk;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class OptionsTab{

    private int buttonVerticeParam;
    private int buttonMVPParam;
    private int buttonProgram;
    private int buttonTextureVerticeParam;
    private int buttonTextureLocation;
    private int buttonTexture;
    private int buttonColorParam;



    private FloatBuffer buttonVertices;
    private FloatBuffer buttonTextureVertices;

    private final String vertexShaderCode =
            "uniform mat4 buttonMVPMatrix;"+
                    "attribute vec2 a_TextureCoordinates;"+
                    "varying vec2 v_TextureCoordinates;"+
                    "attribute vec4 vButtonPosition;" +
                    "uniform vec4 button_color;"+
                    "varying vec4 v_color;"+
                    "void main() {" +
                    "v_TextureCoordinates = a_TextureCoordinates; "+
                    " gl_Position = buttonMVPMatrix * vButtonPosition; "+
                    " v_color = button_color;" +
                    "}";

    /**
     * The precision line is required because GLSL ES fragment shaders have no default float
     * precision; each fragment takes its color from the texture alone.
     */
    private final String fragmentShaderCode =
            "precision mediump float;"+
                    "uniform sampler2D u_TextureUnit;"+
                    "varying vec2 v_TextureCoordinates;"+
                    "varying vec4 v_color;"+
                    "void main() {" +
                    "  gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates); "+
                    "}";

    public OptionsTab(float angleToBeShown, float radiusOfCylinder, float heightOfCylinder) {
        setArrays(angleToBeShown, radiusOfCylinder, heightOfCylinder);
    }

    public void setArrays(float angleToBeShown, float radiusOfCylinder, float heightOfCylinder) {
        final float heightOfButton = 8.0f;

        // Two triangles of three floats per vertex tile x in [-5, 5] and z in [-5, 0] at y = -8;
        // they share the corners (5,-8,-5) and (-5,-8,0).
        float buttonVerticesData[] = {
                5.0f,-heightOfButton,-5.0f,
                -5.0f, -heightOfButton,-5.0f,
                -5.0f,-heightOfButton,0.0f,
                5.0f,-heightOfButton,-5.0f,
                -5.0f,-heightOfButton,0.0f,
                5.0f,-heightOfButton,0.0f
        };


        // Four bytes per float, so 18 floats take 72 bytes; GL reads direct buffers in native byte
        // order, and position(0) makes the pointer start at the first vertex.
        buttonVertices = ByteBuffer.allocateDirect(buttonVerticesData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buttonVertices.put(buttonVerticesData).position(0);

        // One (u, v) pair per vertex, in the same order: x = 5 maps to u = 1, x = -5 to u = 0, z =
        // -5 to v = 0 and z = 0 to v = 1.
        float buttonTextureVerticesData[] = {

                1.0f,
                0.0f,
                0.0f,
                0.0f,
                0.0f,
                1.0f,
                1.0f,
                0.0f,
                0.0f,
                1.0f,
                1.0f,
                1.0f
        };

        buttonTextureVertices = ByteBuffer.allocateDirect(buttonTextureVerticesData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buttonTextureVertices.put(buttonTextureVerticesData).position(0);

    }

    public void onCreate(Context context){
        buttonProgram = GLES20.glCreateProgram();
        int vertexShader = OpenGLHelper.loadShader( GLES20.GL_VERTEX_SHADER, vertexShaderCode);
        int fragmentShader = OpenGLHelper.loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);
        GLES20.glAttachShader(buttonProgram, vertexShader);
        GLES20.glAttachShader(buttonProgram, fragmentShader);
        GLES20.glLinkProgram(buttonProgram);
        GLES20.glUseProgram(buttonProgram);
        buttonTexture = OpenGLHelper.loadTexture(context, context.getResources().getIdentifier("webview_lower", "raw", context.getPackageName()));

        buttonVerticeParam = GLES20.glGetAttribLocation(buttonProgram, "vButtonPosition");
        buttonTextureVerticeParam = GLES20.glGetAttribLocation(buttonProgram,"a_TextureCoordinates");
        buttonTextureLocation = GLES20.glGetUniformLocation(buttonProgram,"u_TextureUnit");
        buttonMVPParam  = GLES20.glGetUniformLocation(buttonProgram,"buttonMVPMatrix");
        buttonColorParam = GLES20.glGetUniformLocation(buttonProgram,"button_color");

    }

    public void Draw(float[] buttonMVP) {
        GLES20.glUseProgram(buttonProgram);
        // The attributes are enabled for this draw only and disabled after it, so they are not
        // left on for later draws in the same context.
        GLES20.glEnableVertexAttribArray(buttonVerticeParam);
        GLES20.glEnableVertexAttribArray(buttonTextureVerticeParam);

        // Stride 0 means tightly packed data: 3 floats per position and 2 per texture coordinate,
        // matching the arrays from setArrays.
        GLES20.glVertexAttribPointer(buttonVerticeParam, 3,
                GLES20.GL_FLOAT, false,
                0, buttonVertices);
        GLES20.glVertexAttribPointer(buttonTextureVerticeParam,2,
                GLES20.GL_FLOAT,false,
                0, buttonTextureVertices);

        GLES20.glUniformMatrix4fv(buttonMVPParam, 1, false, buttonMVP, 0);
        // Texture unit 0 is activated and the texture is bound to it; glUniform1i(..., 0) then
        // points the sampler at unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, buttonTexture);
        GLES20.glUniform1i(buttonTextureLocation, 0);
        // Opaque red (1, 0, 0, 1) goes into button_color, which the vertex shader copies into
        // v_color.
        GLES20.glUniform4f(buttonColorParam,1.0f,0.0f,0.0f,1.0f);

        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
        GLES20.glDisableVertexAttribArray(buttonVerticeParam);
        GLES20.glDisableVertexAttribArray(buttonTextureVerticeParam);
    }

}
