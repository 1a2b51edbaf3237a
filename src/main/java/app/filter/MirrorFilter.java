/*
 * Mirrors one half of the image onto the other, or mirrors on both axes, according to a mode fixed
 * at construction. The shader rewrites the sampling coordinate for each mode. onInit looks up the
 * mode and active-flag uniforms, and onDraw uploads them every frame; with a nonzero isActive the
 * original texel is drawn.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class MirrorFilter extends GlFilter {
    private String choiceUniformName = "choice";
    private int choiceHandle;
    /**
     * Modes 1 to 5 are handled; any other value leaves coordinates unchanged. There is no setter,
     * so changing the mode needs a new instance.
     */
    private int choiceValue;

    public MirrorFilter(int choice) {
        choiceValue = choice;

        // Each mode uses step to replace the chosen coordinate with 1 minus itself on one side of
        // 0.5. In mode 1, p.x = 0.8 becomes 0.8 - 0.3*2 = 0.2, while p.x = 0.3 is kept. Mode 5
        // applies the mode 2 and mode 4 rules together.
        String fragmentShader = "precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform int choice;\n" +
                "uniform lowp int isActive;\n" +
                "void main(){\n" +
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                "vec2 p = textureCoordinate.xy/iResolution.xy;\n" +

                "// Left Mirror\n" +
                "if(choice == 1){\n" +
                "p.x -= step(0.5, p.x) * (p.x-0.5) * 2.0;\n" +
                "}\n" +
                "// Right Mirror\n" +
                "if(choice == 2){\n" +
                "p.x += step(p.x, 0.5) * (0.5-p.x) * 2.0;\n" +
                "}\n" +
                "// Top Mirror\n" +
                "if(choice == 3){\n" +
                "p.y -= step(p.y, 0.5) * (p.y-.5) * 2.0;\n" +
                "}\n" +
                "// Bottom Mirror\n" +
                "if(choice == 4){\n" +
                "p.y += step(0.5, p.y) * (0.5-p.y) * 2.0;\n" +
                "}\n" +
                "// Quad Mirror\n" +
                "if(choice == 5){\n" +
                "p.x += step(p.x, 0.5) * (0.5-p.x) * 2.0;\n" +
                "p.y += step(0.5, p.y) * (0.5-p.y) * 2.0;\n" +
                "}\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = texture2D(inputImageTexture, p);\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}";


        setFragmentShader(fragmentShader);

    }

    @Override
    public void onInit() {
        super.onInit();
        choiceHandle = GLES20.glGetUniformLocation(programHandle, choiceUniformName);
        isActiveLocation = GLES20.glGetUniformLocation(programHandle, "isActive");
    }



    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glUniform1i(choiceHandle, choiceValue);
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }



}
