/*
 * Distorts a video frame with circular ripples that move outward from the centre. onPreDraw turns
 * wall time into the offset that onDraw uploads with the active flag. onInit finds both uniform
 * locations and must run before onDraw, and setTime writes the offset directly, where it stays
 * until the next enabled onPreDraw.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class RippleFilter extends GlFilter {
    private long startTime;

    private int offsetLocation;

    private String offsetName = "offset";

    private float time;
    public RippleFilter() {
        // Each pixel is pushed along the line through the centre by cos(distance × 10 − offset ×
        // 10) × 0.05, so the largest shift is 0.05 of the image. Wave crests sit 2π / 10 ≈ 0.63
        // apart in distance. They move outward one distance unit per offset unit, which is about
        // 4.71 per second.
        setFragmentShader("precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "float w = (0.5 - (uv.x)) * (iResolution.x / iResolution.y);\n" +
                "float h = 0.5 - uv.y;\n" +
                "float distanceFromCenter = sqrt(w * w + h * h);\n" +
                "float sinArg = distanceFromCenter * 10.0 - offset * 10.0;\n" +
                "float slope = cos(sinArg) ;\n" +
                "vec4 color = texture2D(inputImageTexture, uv + normalize(vec2(w, h)) * slope * 0.05);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = color;\n" +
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
    public void setTime(int time) {
        this.time = time;
    }
    @Override
    public void onDraw(){
        super.onDraw();
        GLES20.glUniform1f(offsetLocation, time);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }

}
