/*
 * Cuts the image into vertical stripes and shifts alternate stripes up and down by a wave that
 * depends on position and time. A slider sets the stripe width, and onPreDraw produces a time
 * value each frame while enabled. onDraw uploads both together with the active flag, using
 * locations found in onInit. A nonzero isActive passes the source texel through.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class SliderStripeFilter extends GlFilter {

    private long startTime;

    private String offsetUniformName = "offset";
    private int offsetHandle;
    /**
     * Fed to the shader's offset uniform. onPreDraw writes a ±0.75 sine of elapsed time with a
     * one-second period and restarts the clock after 20 s.
     */
    private float timeValue;

    private final String sliderUniformName = "sliderValue";
    private int sliderHandle;
    /**
     * Stripe width, in pixels of an assumed 720-wide frame, is 30*(sliderValue+0.05)+0.2. The
     * default 0.5 gives 16.7, about 43 stripes across.
     */
    private float sliderValue = 0.5f;

    public SliderStripeFilter(){

        // Stripe parity is floor(0.2 - uv.x*720/width) mod 2: parity 0 samples at y - shift and
        // parity 1 at y + shift. The shift is |sin(uv.x - uv.y + mod(offset,20)*15)|*0.04, so at
        // most 0.04 of the height; the factor 15 comes from the constant sliderValue2. GLSL mod
        // keeps negative offsets positive, so -0.5 becomes 19.5, and 292.5 after scaling.
        String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float offset;\n" +
                        "uniform lowp float sliderValue;\n" +
                        "uniform lowp int isActive;\n" +
                        " lowp float sliderValue2=0.5 ;\n" +
                        " lowp float frameWidth=720.0;\n" +
                        " lowp float frameHeight=1280.0;\n" +
                        "\n" +
                        "void main()\n" +
                        "{\n" +
                        "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                        " vec2 uv = textureCoordinate.xy / iResolution.xy;\n" +
                        "        lowp vec2 uv1 = uv;\n" +
                        "        lowp vec2 uv2 = uv;\n" +
                        "        lowp vec4 finalColor  = texture2D(inputImageTexture ,textureCoordinate );\n" +
                        "        lowp float temDiv = (30.0  *(sliderValue+0.05))+ 0.2;  //2.0\n" +
                        "        lowp float timeTemp  = mod(offset,20.0) * (sliderValue2*30.0);\n" +
                        "        lowp float x  = mod(floor(uv1.x * frameWidth / temDiv), 2.0);\n" +
                        "        lowp float x1 = mod(floor(0.2-uv2.x * frameWidth / temDiv), 2.0);\n" +
                        "        lowp float y1 =abs(sin((uv1.x-uv1.y + timeTemp))) * 0.04;\n" +
                        "        if (x1 == 0.0 )\n" +
                        "        {\n" +
                        "            finalColor =  texture2D(inputImageTexture, 1.0*(uv2 + vec2(0. , -y1)));\n" +
                        "        }\n" +
                        "        else\n" +
                        "        {\n" +
                        "            finalColor =  texture2D(inputImageTexture, 1.0*(uv1 + vec2(0. , y1)));\n" +
                        "        }\n" +
                        "\t\tif(isActive==0){\n" +
                        "        gl_FragColor = finalColor;\n" +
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
        sliderHandle = GLES20.glGetUniformLocation(programHandle, sliderUniformName);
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

            timeValue = (float) Math.sin((double) ((((float) curTime) / 1000.0f) * 2.0f * 3.14159f)) * 0.75f;
        }
    }

    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glUniform1f(offsetHandle, timeValue);
        GLES20.glUniform1f(sliderHandle, sliderValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }

    @Override
    public void setTime(int choice) {
        // The integer is stored as a float; onPreDraw replaces it on the next frame while enabled.
        timeValue = (float) choice;
    }

    @Override
    public void setValue(float sliderValue_) {
        // Stored without clamping and read by onDraw on the next frame.
        sliderValue = sliderValue_;
    }



}
