/*
 * Blends each pixel with a horizontally shifted copy of the frame to draw a swaying double image.
 * The constructor installs the shader and starts a clock, onPreDraw converts elapsed time into the
 * offset, and setValue scales its input into the shift magnitude. onDraw uploads the offset,
 * magnitude and active flag through the locations that onInit finds.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class GhostFilter extends GlFilter {
    private long startTime;
    private int sliderLocation;
    private final String sliderName = "sliderValue";
    /**
     * Default magnitude; setValue stores one tenth of its input, so an input of 0.5 gives this
     * same 0.05.
     */
    private float sliderValue = 0.05f;
    private int offsetLocation;
    private String offsetName = "offset";
    private float time;

    public GhostFilter() {
        // The sample shift is (sin(2·offset) − cos(offset)) × magnitude, which stays within ±2 ×
        // magnitude, so the default 0.05 moves the ghost at most 0.1 of the width. The two samples
        // are averaged by the division by 2.
        setFragmentShader("precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform float offset;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "void main()\n" +
                "{\n" +
                "\tlowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                "\tvec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "\tfloat magnitude = sliderValue;\n" +
                "\tvec3 color = texture2D(inputImageTexture, uv).rgb;\n" +
                "\tcolor += texture2D(inputImageTexture, uv+vec2(sin(offset*2.0)*magnitude - cos(offset)*magnitude, 0.)).rgb;\n" +
                "\tcolor /= 2.0;\n" +
                "\tif(isActive==0){\n" +
                "\t\tgl_FragColor = vec4(color, 1.0);\n" +
                "\t}else{\n" +
                "\t\tgl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "\t}\n" +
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
        time=d/1000f*2f*3.14159f*0.75f;

    }

    @Override
    public void setValue(float value) {
        sliderValue = value / 10;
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
