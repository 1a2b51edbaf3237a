/*
 * Mirrors one side of a video frame across the diagonal from (0, 0) to (1, 1) in texture space. It
 * has no animation or slider; onInit finds the location of the active flag, and onDraw uploads
 * that flag each frame.
 */
package app.filter;

import android.opengl.GLES20;
import video.gl.filter.base.GlFilter;

public class MirrorFilter2 extends GlFilter {
    public MirrorFilter2() {
        // d is the perpendicular from the pixel to the diagonal. under becomes 1 when −d.y is
        // positive, which is below the line where y < x, and 0 otherwise; the factor 100000 makes
        // the clamp a hard step. P − 2d then reflects those pixels, so for example (0.8, 0.2)
        // gives d = (0.3, −0.3) and reads (0.2, 0.8).
        setFragmentShader("precision highp float;\n" +
                "varying lowp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform lowp int isActive;\n" +
                "#define MIRROR_P0X 0.\n" +
                "#define MIRROR_P0Y 0.\n" +
                "#define MIRROR_P1X 1.\n" +
                "#define MIRROR_P1Y 1.\n" +
                "void main(){\n" +
                "lowp vec2 iResolution = vec2( 1.0,1.0);\n" +
                "float height = iResolution.y;\n" +
                "bool above = (textureCoordinate.y > height/2.);\n" +
                "vec2 P = textureCoordinate.xy / iResolution.xy;\n" +
                "vec2 P0 = vec2(MIRROR_P0X, MIRROR_P0Y);\n" +
                "vec2 P1 = vec2(MIRROR_P1X, MIRROR_P1Y);\n" +
                "vec2 w = P-P0;\n" +
                "vec2 vL = P1-P0;\n" +
                "vec2 d = w - (dot(w,vL)/dot(vL,vL))*vL;\n" +
                "float under =  -d.y;\n" +
                "under = clamp(under*100000., 0.,1.);\n" +
                "P = abs(P - 2.*d*under);\n" +
                "vec4 color = texture2D(inputImageTexture, P);\n" +
                "if(isActive==0){\n" +
                "gl_FragColor = color;\n" +
                "}else{\n" +
                "gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "}\n" +
                "}");

    }

    @Override
    public void onInit() {
        super.onInit();
        isActiveLocation = GLES20.glGetUniformLocation(programHandle, "isActive");
    }

    @Override
    public void onDraw() {
        super.onDraw();
        GLES20.glUniform1i(isActiveLocation, ACTIVE_VALUE);
    }
}
