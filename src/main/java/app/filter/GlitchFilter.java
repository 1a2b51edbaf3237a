/*
 * Plays a repeating glitch cycle on a video frame. The picture stays plain, then jitters for a
 * short span, and then has the area to the right of a sweeping edge drawn in greyscale. The shader
 * takes its phase from the offset that onPreDraw derives from wall time and onDraw uploads. onInit
 * must run first to supply the uniform locations, and the constructor starts the clock that the
 * offset is measured from.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class GlitchFilter extends GlFilter {
    private long startTime;
    private int sliderLocation;
    private final String sliderName = "sliderValue";
    private float sliderValue = 0.5f;
    private int offsetLocation;
    private String offsetName = "offset";
    private float time;

    public GlitchFilter() {
        // The phase is mod(offset × 0.75, 4.5). Below 2.0 the frame is untouched. From 2.0 to 2.5
        // it is averaged with a copy displaced by up to ±0.05 in x and y, using pseudo-random
        // values seeded from the phase. From 2.5 to 4.5, pixels right of t2 = (phase − 2.5) × 0.5
        // turn grey, and because t2 runs from 0 to 1 the colour area opens from the left edge.
        // With the offset growing about 4.71 per second, one 4.5 cycle lasts about 1.27 s.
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
                "lowp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "gl_FragColor = textureColor;\n" +
                "     float time = mod(offset * 0.75,4.5);\n" +
                "     if (time >= 2.0) {\n" +
                "         if (time < 2.5) {\n" +
                "             float t = mod(time,2.0);\n" +
                "             float x = rand(vec2(t));\n" +
                "             float y = rand(vec2(x,t));\n" +
                "             x = mod(x,0.1) - 0.05;\n" +
                "             y = mod(y,0.1) - 0.05;\n" +
                "             gl_FragColor = mix(gl_FragColor,texture2D(inputImageTexture,textureCoordinate + vec2(x,y)),0.5);\n" +
                "         } else {\n" +
                "             float t2 = (time - 2.5) * 0.5;\n" +
                "             if (textureCoordinate.x > t2) {\n" +
                "                 float luminance = dot(textureColor.rgb, W);\n" +
                "                 gl_FragColor = vec4(vec3(luminance), textureColor.a);\n" +
                "             }\n" +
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
        // Uses the same conversion as the other effects, 0.75 turns per second, so after 2 s the
        // offset is about 9.42.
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
