/*
 * Halftone-style dot pixelation: the image is divided into square cells, and each cell is filled
 * with the color sampled at its center. A shaded ring is drawn around that center and the cell
 * border is darkened. One slider value controls the cell size; onInit looks up its location and
 * onDraw uploads it each frame. Dot size and border width are fixed inside the shader, and a
 * nonzero isActive makes the shader pass the source texel through.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class DotPixelateFilter extends GlFilter {

    private final String sliderUniformName = "sliderValue";
    private int sliderHandle;
    /**
     * Cell width in texture units is (sliderValue + 0.01) / 10. The default 0.5 gives 0.051, about
     * 20 cells across, and 0 gives 0.001.
     */
    private float sliderValue = 0.5f;

    public DotPixelateFilter(){

        // sliderValue2 and sliderValue3 are shader constants, not uniforms, so dotScaling is 0.55
        // and borderWidth is 0.85. With aspectRatioCal at 1.0 the y adjustments are identities.
        // For the default slider, the ring lies between radii 0.051*0.5*0.45 ≈ 0.0115 and
        // 0.051*0.5*0.55 ≈ 0.0140 from the cell center, and it is scaled by 0.5 to 1.5 depending
        // on direction. Pixels whose doubled Chebyshev distance from the center exceeds 0.051*0.85
        // ≈ 0.0434 are multiplied by 0.6.
        String fragmentShader =
                "precision mediump float;\n" +
                        "uniform sampler2D inputImageTexture;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "uniform float sliderValue;\n" +
                        "uniform lowp int isActive;\n" +
                        " float sliderValue2=0.5;\n" +
                        " float sliderValue3=0.5;\n" +
                        "void main()\n" +
                        "{\n" +
                        "lowp float fractionalWidthOfPixel = (sliderValue+0.01) /10.0;\n" +
                        "               lowp float aspectRatioCal = 1.0;\n" +
                        "               lowp float dotScaling  = (sliderValue2*0.6)+0.25;\n" +
                        "               lowp float borderWidth = (sliderValue3*0.3)+0.7;\n" +
                        "               highp vec2 sampleDivisor = vec2(fractionalWidthOfPixel, fractionalWidthOfPixel / aspectRatioCal );\n" +
                        "               highp vec2 samplePos = textureCoordinate - mod(textureCoordinate, sampleDivisor) + 0.5 * sampleDivisor;\n" +
                        "               highp vec2 textureCoordinateToUse = vec2(textureCoordinate.x, (textureCoordinate.y * aspectRatioCal + 0.5 - 0.5 * aspectRatioCal));\n" +
                        "               highp vec2 adjustedSamplePos = vec2(samplePos.x, (samplePos.y * aspectRatioCal + 0.5 - 0.5 * aspectRatioCal));\n" +
                        "               highp float distanceFromSamplePoint = distance(adjustedSamplePos, textureCoordinateToUse);\n" +
                        "               lowp vec4 inputColor = texture2D(inputImageTexture, samplePos);\n" +
                        "               lowp float big = (fractionalWidthOfPixel * 0.5) * dotScaling;\n" +
                        "               lowp float Small = (fractionalWidthOfPixel * 0.5) * (dotScaling-0.1);\n" +
                        "               lowp float border = (fractionalWidthOfPixel * borderWidth);\n" +
                        "               if(distanceFromSamplePoint<big && distanceFromSamplePoint>Small)\n" +
                        "               {\n" +
                        "               inputColor *= dot(vec2(0.707),normalize(textureCoordinateToUse-adjustedSamplePos))*.5+1.;\n" +
                        "               }\n" +
                        "               lowp vec2 delta = abs(textureCoordinateToUse-adjustedSamplePos)*2.0;\n" +
                        "               lowp float sdis = max(delta.x,delta.y);\n" +
                        "\n" +
                        "               if(sdis > border)\n" +
                        "               {\n" +
                        "               inputColor *= 0.6;\n" +
                        "               }\n" +
                        "\t\t\t   if(isActive==0){\n" +
                        "               gl_FragColor = inputColor;\n" +
                        "}else{\n" +
                        "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}\n" +
                        "}";
        setFragmentShader(fragmentShader);

    }

    @Override
    public void onInit() {
        super.onInit();
        sliderHandle = GLES20.glGetUniformLocation(programHandle, sliderUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(programHandle, "isActive");
    }


    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glUniform1f(sliderHandle, sliderValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }


    @Override
    public void setValue(float sliderValue_) {
        // No clamping: the value goes straight into the cell-width formula at the next draw.
        sliderValue = sliderValue_;
    }


}
