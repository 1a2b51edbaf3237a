/*
 * Composes two input renders side by side: the shader samples the first input for the left half
 * and the second for the right, stretching each half back to a full texture range. Each input is
 * given a half-width render size as it is registered. applyAspectFit then rescales the second
 * input's vertices so its image keeps its proportions within its half.
 */
package app.filter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import cn.ezandroid.ezfilter.core.GLRender;
import cn.ezandroid.ezfilter.multi.MultiInputRender;

public class SplitScreenFilter extends MultiInputRender {

    public SplitScreenFilter() {
        // Two inputs, matching the two samplers in the shader.
        super(2);
        // Must be set before any input is registered, because registerInput reads this size; each
        // input then gets 360x640.
        setRenderSize(720, 640);
    }

    /**
     * Each added filter is given width getWidth()/2 and height getHeight(), the same pair
     * applyAspectFit treats as one half of the output.
     */
    @Override
    public void registerInput(GLRender filter) {
        filter.setRenderSize(getWidth() / 2, getHeight());
        super.registerInput(filter);
    }

    /**
     * Reads the entry at index 1 of inputs. Example: a 360x640 half with a 1280x720 image gives
     * 0.5625 < 1.78, so scaleY = 360/1280*720/640 ≈ 0.316 and scaleX stays 1.
     */
    public void applyAspectFit() {
        GLRender filter = inputs.get(1);

        int imageWidth = filter.getWidth();
        int imageHeight = filter.getHeight();
        // An unsized input returns with its vertices unchanged, which also avoids a division by
        // zero.
        if (imageWidth == 0 || imageHeight == 0) {
            return;
        }
        float imageRatio = ((float) imageWidth) / ((float) imageHeight);
        // each half of the output holds one input
        float outputWidth = getWidth() / 2;
        float outputHeight = getHeight();
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        // When the output half is wider than the image, x is narrowed. Example: a 360x1280 image
        // (ratio 0.28) in a 360x640 half (ratio 0.5625) gives scaleX = 640/1280*360/360 = 0.5.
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
        // Direct buffer in native byte order, 4 bytes per float, rewound to position 0 so reading
        // starts at the first value.
        FloatBuffer buf = ByteBuffer.allocateDirect(textureCords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buf.put(textureCords).position(0);
        filter.setTextureVertices(buf);
    }

    @Override
    public String getFragmentShader() {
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
