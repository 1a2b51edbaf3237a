package app.filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class SplitScreenFilter extends h.a.a.h.b {

    public SplitScreenFilter() {
        super(2);
        P(720, 640);
    }

    /**
     * Each added filter is given width z()/2 and height v(), the same pair applyAspectFit treats
     * as one half of the output.
     */
    @Override
    public void g0(h.a.a.d.b filter) {
        filter.P(z() / 2, v());
        super.g0(filter);
    }

    /**
     * Reads the entry at index 1 of O. Example: a 360x640 half with a 1280x720 image gives 0.5625
     * < 1.78, so scaleY = 360/1280*720/640 ≈ 0.316 and scaleX stays 1.
     */
    public void applyAspectFit() {
        h.a.a.d.b filter = (h.a.a.d.b) O.get(1);

        int imageWidth = filter.z();
        int imageHeight = filter.v();
        // A zero size would make the ratio infinite or NaN, so the coordinates are left as they
        // are.
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }
        float imageRatio = ((float) imageWidth) / ((float) imageHeight);
        // each half of the output holds one input
        float outputWidth = z() / 2;
        float outputHeight = v();
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        if (outputWidth / outputHeight > imageRatio) {
            scaleX = outputHeight / imageHeight * imageWidth / outputWidth;
        } else {
            scaleY = outputWidth / imageWidth * imageHeight / outputHeight;
        }
        float textureCords[] = new float[8];
        textureCords[0] = -scaleX;
        textureCords[1] = -scaleY;
        textureCords[2] = scaleX;
        textureCords[3] = -scaleY;
        textureCords[4] = -scaleX;
        textureCords[5] = scaleY;
        textureCords[6] = scaleX;
        textureCords[7] = scaleY;
        // 4 bytes per float in native order. The position is reset so reading starts at the first
        // corner.
        FloatBuffer buf = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buf.put(textureCords).position(0);
        filter.U(buf);
    }

    @Override
    public String u() {
        return "" +
                "precision highp float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main()\n" +
                "{\n" +
                "     lowp vec2 newCoord = textureCoordinate;\n" +
                "     lowp vec4 outputColor;\n" +
                "     if (newCoord.x < 0.5) {\n" +
                "         newCoord.x = newCoord.x * 2.0;\n" +
                "         outputColor = texture2D(inputImageTexture, newCoord);\n" +
                "     } else {\n" +
                "         newCoord.x = (newCoord.x - 0.5) * 2.0;\n" +
                "         outputColor = texture2D(inputImageTexture2, newCoord);\n" +
                "     }\n" +
                "     gl_FragColor = outputColor;" +
                "}";
    }

}
