/*
 * Draws a video frame through a fragment shader that keeps the middle half of the picture and, on
 * alternate phases of an animated offset, fills the two side strips with colour-inverted copies of
 * the inner area. The constructor installs the shader and starts a wall clock, onPreDraw turns
 * elapsed milliseconds into the offset, and onDraw uploads the offset, slider and active flag.
 * onInit must run before the first onDraw, because onDraw uses the uniform locations that onInit
 * stores.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class EdgeInvertFilter extends GlFilter {
    private long startTime;
    private int sliderLocation;
    private final String sliderName = "sliderValue";
    private float sliderValue = 0.5f;
    private int offsetLocation;
    private String offsetName = "offset";
    private float time;

    public EdgeInvertFilter() {
        // Side strips remap x before sampling: a pixel at x = 0.1 reads 0.1 + 0.375 = 0.475, and
        // one at x = 0.8 reads 0.8 − 0.5 + 0.375 = 0.675, so both strips show inverted parts of
        // the centre. The test mod(offset, 0.10) < 0.05 picks inverted or plain, and with the
        // offset rising about 4.71 per second that choice flips roughly every 10.6 ms.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                "const highp vec3 W = vec3(0.3333);\n" +
                "highp float rand(highp vec2 co) {\n" +
                "     return fract(sin(dot(co.xy ,vec2(12.9898,78.233)*3.141)) * 43758.5453);\n" +
                " }\n" +
                "void main()\n" +
                "{\n" +
                "     highp vec2 uv = textureCoordinate;\n" +
                "     if (uv.x >= 0.25 && uv.x <= 0.75) {\n" +
                "         gl_FragColor = texture2D(inputImageTexture,uv);\n" +
                "     } else {\n" +
                "         if (mod(offset,0.10) < 0.05) {\n" +
                "             if (uv.x >= 0.75) {\n" +
                "                 uv.x -= 0.5;\n" +
                "             }\n" +
                "             uv.x += 0.375;\n" +
                "             gl_FragColor = texture2D(inputImageTexture,uv);\n" +
                "             gl_FragColor = vec4((1.0 - gl_FragColor.rgb), gl_FragColor.w);\n" +
                "         } else {\n" +
                "             gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
                "         }\n" +
                "     }\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = gl_FragColor;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");
        startTime= System.currentTimeMillis();
    }
    @Override
    public void onInit() {
        super.onInit();
        offsetLocation = GLES20.glGetUniformLocation(programHandle, offsetName);
        sliderLocation = GLES20.glGetUniformLocation(programHandle,sliderName);
        isActiveLocation = GLES20.glGetUniformLocation(programHandle, "isActive");
    }
    @Override
    public void onPreDraw(){
        super.onPreDraw();
        if(!enabled)return;
        long current = System.currentTimeMillis();
        long d = current-startTime;
        // the clock restarts after 20 s; this frame still uses the elapsed time
        if(d>20000){startTime=System.currentTimeMillis();}
        // Elapsed milliseconds become radians at 0.75 turns per second, so 1000 ms gives 1 × 2 ×
        // 3.14159 × 0.75 ≈ 4.71, and the 20 s ceiling gives about 94.2.
        time=d/1000f*2f*3.14159f*0.75f;
    }
    @Override
    public void setValue(float value) {
        sliderValue = value;
    }
    @Override
    public void setTime(int time) {
        super.setTime(time);
    }
    @Override
    public void onDraw(){
        super.onDraw();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation,sliderValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }
}
