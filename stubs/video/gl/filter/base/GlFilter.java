// Stand-in for the renderer's GL filter base (video.gl.filter.base, the renderer library EZFilter's
// filter render; served by no registry). It compiles the filter's shaders in onInit and uses the
// program in onDraw; the stand-in draws nothing itself. Without a filter's own shader it passes the
// input through.
package video.gl.filter.base;

import android.opengl.GLES20;

import cn.ezandroid.ezfilter.core.GLRender;

public class GlFilter extends GLRender {

    /** Sent by the filters as their isActive uniform: 0 applies the effect, 1 shows the input. */
    public static int ACTIVE_VALUE = 0;

    private static final String VERTEX_SHADER = "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            "varying vec2 textureCoordinate;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";

    private static final String PASS_THROUGH_SHADER = "precision mediump float;\n" +
            "varying vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "}";

    protected int programHandle;
    protected int isActiveLocation;
    public boolean enabled = true;
    private String fragmentShader = PASS_THROUGH_SHADER;

    public void setFragmentShader(String fragmentShader) {
        this.fragmentShader = fragmentShader;
    }

    public String getFragmentShader() {
        return fragmentShader;
    }

    @Override
    public void onInit() {
        programHandle = GLES20.glCreateProgram();
        GLES20.glAttachShader(programHandle, compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(programHandle, compile(GLES20.GL_FRAGMENT_SHADER, getFragmentShader()));
        GLES20.glLinkProgram(programHandle);
    }

    @Override
    public void onDraw() {
        GLES20.glUseProgram(programHandle);
    }

    /** A filter with a clock of its own overrides this; the base keeps none. */
    public void setTime(int time) {
    }

    /** A filter with an intensity overrides this; the pass-through has none. */
    public void setValue(float value) {
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
