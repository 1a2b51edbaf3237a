/*
 * Mirrors the image into four quadrants by folding texture coordinates about the center, then
 * multiplies two samples taken at coordinates skewed by sin(x*y). While the inherited enabled flag
 * is set, onPreDraw recomputes a time-based offset each frame. onDraw uploads that offset with the
 * active flag, using the locations onInit looked up; a nonzero isActive outputs the source texel.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class KaleidoscopeFilter extends GlFilter {

    private long startTime;

    private String offsetUniformName = "offset";
    private int offsetHandle;
    private float offsetValue;

    public KaleidoscopeFilter(){

        String fragmentShader = "precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "uniform lowp int isActive;\n" +
                "lowp vec2 iResolution = vec2(1.0,1.0);\n" +
                "void main(){\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +

                "    uv.x = (abs(uv.x*2.0-1.0));\n" +
                "    uv.y = (abs(uv.y*2.0-1.0));\n" +
                "    vec2 left  = vec2(uv.x - sin(uv.x*uv.y), uv.x);\n" +
                "    vec2 right = vec2(uv.x + sin(uv.x*uv.y), uv.y);\n" +
                "     \n" +
                "    vec4 color = texture2D(inputImageTexture, left) * texture2D(inputImageTexture, right);\n" +
                "\tif(isActive==0){\n" +
                "    gl_FragColor = color;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";

        setFragmentShader(fragmentShader);

        startTime = System.currentTimeMillis();
    }

    @Override
    public void onInit() {
        super.onInit();
        offsetHandle = GLES20.glGetUniformLocation(programHandle, offsetUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(programHandle, "isActive");
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        if(enabled){
            // Milliseconds since startTime. After 20 s the clock restarts, though the current
            // frame still uses the value from before the reset.
            long curTime = System.currentTimeMillis() - startTime;

            if(curTime > 20000){
                startTime = System.currentTimeMillis();
            }

            // One sine cycle per second, scaled to ±0.75; for example, 250 ms gives sin(π/2)*0.75
            // = 0.75.
            offsetValue = (float) Math.sin((double) ((((float) curTime) / 1000.0f) * 2.0f * 3.14159f)) * 0.75f;
        }
    }

    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glUniform1f(offsetHandle, offsetValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }

    @Override
    public void setTime(int choice) {
        // onPreDraw overwrites this stored value while the filter is enabled.
        offsetValue = choice;
    }


}
