/*
 * Flashes a video frame between normal and colour-inverted in a fixed rhythm driven by wall time.
 * onPreDraw turns elapsed milliseconds into the offset, and onDraw uploads it with the active flag
 * through locations that onInit looks up. The shader picks inverted or plain from the offset
 * alone.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class InvertFlickerFilter extends GlFilter {
    private long startTime;
    private int sliderLocation;
    private final String sliderName = "sliderValue";
    private float sliderValue = 0.5f;
    private int offsetLocation;
    private String offsetName = "offset";
    private float time;

    public InvertFlickerFilter() {
        // The test mod(offset / 3.0, 0.25) < 0.125 inverts during the first half of each 0.75-unit
        // span of offset. At about 4.71 units per second, one invert-plus-normal cycle lasts about
        // 0.16 s, so each state shows for about 80 ms.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp float sliderValue;\n" +
                "\n" +
                "uniform lowp int isActive;\n" +
                " const highp vec3 W = vec3(0.3333);\n" +
                "void main()\n" +
                "{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "if(isActive==0){\n" +
                "if (mod(offset/3.0,0.25) < 0.125) {\n" +
                "gl_FragColor = vec4((1.0 - gl_FragColor.rgb), gl_FragColor.w);\n" +
                "}\n" +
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
        // At the 20 s restart the offset jumps from about 94.2 back to 0, and 94.2 is not a whole
        // number of 0.75 spans, so the rhythm jumps phase once per restart.
        time=d/1000f*2f*3.14159f*0.75f;
    }
    @Override
    public void setValue(float value) {
        sliderValue = value;
    }
    @Override
    public void setTime(int time) {
        this.time = time;
    }
    @Override
    public void onDraw(){
        super.onDraw();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(sliderLocation,sliderValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }
}
