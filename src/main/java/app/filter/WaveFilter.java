/*
 * Bends a video frame sideways with a sine wave that runs down the picture. The wave phase is the
 * wall-time offset set in onPreDraw multiplied by a speed that setValue derives from its input.
 * onDraw uploads the offset, speed and active flag through locations that onInit finds.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class WaveFilter extends GlFilter {
    private long startTime;
    private int speedLocation;
    private final String speedName = "speed";
    /**
     * Default speed; setValue stores ten times its input, so an input of 0.5 gives this same 5.
     */
    private float speedValue = 5;
    private int offsetLocation;
    private String offsetName = "offset";
    private float time;
    public WaveFilter() {
        // x shifts by sin(y × 8π + offset × speed) / 100, which is at most 0.01 of the width, with
        // four full waves from top to bottom. At the default speed of 5, the phase advances about
        // 23.6 radians per second.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float speed;\n" +
                "uniform lowp int isActive;\n" +
                "void main()\n" +
                "{\n" +
                "vec2 iResolution = vec2(1.0, 1.0);\n" +
                "vec2 texcoord = textureCoordinate;\n" +
                "texcoord.x += sin(texcoord.y * 4.0 * 2.0 * 3.14159 + offset*speed) / 100.0;\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = texture2D(inputImageTexture, texcoord);\n" +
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
        speedLocation = GLES20.glGetUniformLocation(programHandle, speedName);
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
        time=d/1000f*2f*3.14159f*0.75f;
    }
    @Override
    public void setValue(float value) {
        speedValue = value *10;
    }
    @Override
    public void setTime(int time) {
        this.time = time;
    }
    @Override
    public void onDraw(){
        super.onDraw();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1f(speedLocation,speedValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }
}
