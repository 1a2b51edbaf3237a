/*
 * Filter group with a fixed 720x640 render size whose shader samples inputImageTexture on the left
 * half of the output and inputImageTexture2 on the right.
 */
package app.filter;

import java.util.List;

import cn.ezandroid.ezfilter.multi.FilterGroup;
import video.gl.filter.base.GlFilter;

public class SplitScreenGroupFilter extends FilterGroup {

    public SplitScreenGroupFilter(List<GlFilter> filters) {
        super(filters);
        setRenderSize(720, 640);
    }

    @Override
    public String getFragmentShader() {
        // Each half doubles its x coordinate: output x = 0.75 becomes (0.75 - 0.5) * 2 = 0.5 in
        // the second texture, and x = 0.25 becomes 0.5 in the first.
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
