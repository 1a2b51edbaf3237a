/*
 * Turns a video frame into a flickering, grainy, vignetted monochrome image tinted toward green.
 * onPreDraw feeds elapsed time into the offset, setValue sets the grain strength, and onDraw
 * uploads the offset, grain and active flag through locations that onInit finds. setTime writes
 * the offset directly, but while the filter is enabled the next onPreDraw replaces it with the
 * clock value.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class GrainVignetteFilter extends GlFilter {
    private long startTime;
    private int sliderLocation;
    private final String sliderName = "sliderValue";
    private float sliderValue = 0.5f;
    private int offsetLocation;
    private String offsetName = "offset";
    private float time;

    public GrainVignetteFilter() {
        // Per pixel, a flicker term sin(hash(offset)) × 0.8 is added to all channels, and grain
        // hash(...) × sliderValue adds noise in [0, sliderValue). A smoothstep vignette then
        // darkens toward the corners, and smoothstep(0.001, 3.5, offset) × 1.5 ramps brightness up
        // over the first 3.5 offset units, about 0.74 s. Finally the colour is reduced to Rec. 709
        // luminance and scaled by (0.2, 1.4 to 1.5, 0.4).
        setFragmentShader("precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp float sliderValue;\n" +
                "uniform lowp int isActive;\n" +
                "float hash(in float n) { return fract(sin(n)*43758.5453123); }\n" +
                "\n" +
                "void main(){\n" +
                " vec4 color;\n" +
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "vec2 p = textureCoordinate.xy / iResolution.xy;\n" +
                "vec2 u = p * 2. - 1.;\n" +
                "vec2 n = u * vec2(iResolution.x / iResolution.y, 1.0);\n" +
                "vec3 c = texture2D(inputImageTexture, p).xyz;\n" +
                "// flicker, grain, vignette, fade in\n" +
                "c += sin(hash(offset)) * 0.8;\n" +
                "c += hash((hash(n.x) + n.y) * offset) * sliderValue;\n" +
                "c *= smoothstep(length(n * n * n * vec2(0.075, 0.4)), 1.0, 0.4);\n" +
                "c *= smoothstep(0.001, 3.5, offset) * 1.5;\n" +
                "c = dot(c, vec3(0.2126, 0.7152, 0.0722)) \n" +
                "  * vec3(0.2, 1.5 - hash(offset) * 0.1,0.4);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = vec4(c,1.0);\n" +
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
        // Because the clock restarts every 20 s, the offset drops back near 0 and the fade-in ramp
        // in the shader plays again.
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
