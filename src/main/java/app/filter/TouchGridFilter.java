/*
 * Warps the image with a time-animated cubic Hermite deformation and overlays a darkening grid
 * whose strength comes from a single value. While enabled, onPreDraw derives a ±0.75 offset from
 * elapsed time. onDraw uploads it with the grid value and the active flag, and onInit must have
 * resolved their locations first. A nonzero isActive draws the source texel instead.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class TouchGridFilter extends GlFilter {

    private long startTime;

    private String offsetUniformName = "offset";
    private int offsetHandle;
    /**
     * Drives four corner values a..d = sin(offset * k)*0.5 + 0.5 for k = 1, 1.5, 2 and 2.5, each
     * in 0..1, which set the Hermite tangents.
     */
    private float offsetValue;

    private final String touchUniformName = "touchX";
    private int touchXHandle;
    /**
     * Darkness at each grid cell's corner: the color is scaled by mix(touchX, 1, 0.5*(gx+gy)).
     * With 0.5, a cell goes from half brightness at one corner toward full brightness at the
     * opposite one; 1.0 removes the grid.
     */
    private float touchXValue = 0.5f;

    public TouchGridFilter(){

        // Hermite endpoints are fixed at 0 and 1, so the image edges stay in place while the
        // interior bends. At offset 0 all corners are 0.5 and both tangents are 1.5, so x = 0.5
        // maps to 1.5*0.125 + 0.5 - 1.5*0.125 = 0.5. The grid has 1/0.05 = 20 cells per unit in
        // warped coordinates.
        String fragmentShader = "precision mediump float;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform float offset;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform lowp int isActive;\n" +
                "#define iResolution vec2(1.0,1.0)\n" +
                "uniform float touchX;\n" +
                "uniform float touchY;\n" +
                "#define iMouse vec2(0.5,0.5) \n" +
                "float h00(float x) { return 2.*x*x*x - 3.*x*x + 1.; }\n" +
                "float h10(float x) { return x*x*x - 2.*x*x + x; }\n" +
                "float h01(float x) { return 3.*x*x - 2.*x*x*x; }\n" +
                "float h11(float x) { return x*x*x - x*x; }\n" +
                "float Hermite(float p0, float p1, float m0, float m1, float x)\n" +
                "{\n" +
                "return p0*h00(x) + m0*h10(x) + p1*h01(x) + m1*h11(x);\n" +
                "}\n" +
                " \n" +
                "void main()\n" +
                "{\n" +
                "vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                "float a = sin(offset * 1.0)*0.5 + 0.5;\n" +
                "float b = sin(offset * 1.5)*0.5 + 0.5;\n" +
                "float c = sin(offset * 2.0)*0.5 + 0.5;\n" +
                "float d = sin(offset * 2.5)*0.5 + 0.5;\n" +
                "float y0 = mix(a, b, uv.x);\n" +
                "float y1 = mix(c, d, uv.x);\n" +
                "float x0 = mix(a, c, uv.y);\n" +
                "float x1 = mix(b, d, uv.y);\n" +
                "uv.x = Hermite(0., 1., 3.*x0, 3.*x1, uv.x);\n" +
                "uv.y = Hermite(0., 1., 3.*y0, 3.*y1, uv.y);\n" +
                "vec3 color = texture2D(inputImageTexture, vec2(uv.x, uv.y)).xyz;\n" +
                "vec2 grid = fract(uv / 0.05);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = vec4(mix(touchX, 1., 0.5*(grid.x + grid.y))*color,1.0);\n" +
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
        touchXHandle = GLES20.glGetUniformLocation(programHandle, touchUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(programHandle, "isActive");
    }

    @Override
    public void onPreDraw() {
        super.onPreDraw();
        if(enabled){
            long curTime = System.currentTimeMillis() - startTime;

            if(curTime > 20000){
                startTime = System.currentTimeMillis();
            }

            offsetValue = (float) Math.sin((double) ((((float) curTime) / 1000.0f) * 2.0f * 3.14159f)) * 0.75f;
        }
    }

    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glUniform1f(offsetHandle, offsetValue);
        GLES20.glUniform1f(touchXHandle, touchXValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }

    @Override
    public void setTime(int choice) {
        // Delegates to the inherited setTime; onPreDraw still rewrites offsetValue while enabled.
        super.setTime(choice);
    }

    @Override
    public void setValue(float touchX) {
        touchXValue = touchX;
    }



}
