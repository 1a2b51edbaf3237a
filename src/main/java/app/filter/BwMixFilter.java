/*
 * Grayscale filter that maps each pixel's weighted luminance through a lookup image and blends the
 * result with the original color by an adjustable amount. The constructor passes the lookup asset
 * to the multi-bitmap superclass and installs the shader. onInit resolves the uniform locations
 * once the program exists, and onDraw uploads the current mix and active flag each frame. When
 * isActive is nonzero the shader skips the effect and outputs the source texel.
 */
package app.filter;

import android.content.Context;
import android.opengl.GLES20;

import cn.ezandroid.ezfilter.core.util.Path;
import cn.ezandroid.ezfilter.extra.IAdjustable;
import cn.ezandroid.ezfilter.extra.MultiBitmapInputRender;

public class BwMixFilter extends MultiBitmapInputRender implements IAdjustable {

    /**
     * Blend weight for u_mix: 1.0 (the default) gives the full lookup result and 0.0 the untouched
     * source; setValue stores it without clamping.
     */
    private float mix;
    private int mixHandle;

    private static final String MIX_UNIFORM = "u_mix";

    private static final String[] LUT_ASSETS = {Path.ASSETS.wrap("filter/bw.png")};

    public BwMixFilter (Context context) {
        super(context, LUT_ASSETS);

        mix = 1.0f;

        // Example: a pure red pixel has luminance 0.3*1 = 0.3, so its gray value is the red
        // channel of the lookup image at (0.3, 0.16666).
        String fs = "precision lowp float;\n" +
                " uniform lowp float u_mix;\n" +
                " uniform lowp int isActive;\n" +
                " \n" +
                " varying highp vec2 textureCoordinate;\n" +
                " \n" +
                " uniform sampler2D inputImageTexture;\n" +
                " uniform sampler2D inputImageTexture2;\n" +
                " \n" +
                " \n" +
                " void main()\n" +
                "{\n" +
                "    lowp vec4 sourceImageColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    \n" +
                "    vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +
                "    texel = vec3(dot(vec3(0.3, 0.6, 0.1), texel));\n" +
                "    texel = vec3(texture2D(inputImageTexture2, vec2(texel.r, .16666)).r);\n" +
                "    mediump vec4 fragColor = vec4(texel, 1.0);\n" +
                "\tif(isActive==0){\n" +
                "    gl_FragColor = mix(sourceImageColor, fragColor, u_mix);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";

        setFragmentShader(fs);
    }

    @Override
    public void setValue(float value) {
        mix = value;
    }

    @Override
    public void onInit() {
        super.onInit();

        mixHandle = GLES20.glGetUniformLocation(programHandle, MIX_UNIFORM);
        isActiveLocation = GLES20.glGetUniformLocation(programHandle, "isActive");
    }

    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glUniform1f(mixHandle, mix);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }
}
