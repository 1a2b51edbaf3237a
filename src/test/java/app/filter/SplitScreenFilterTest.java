/*
 * Plain JUnit tests of SplitScreenFilter.applyAspectFit. fit registers two inputs, gives the
 * second a size, and captures the eight texture coordinates the filter passes to it. The first
 * input is kept for size checks.
 */
package app.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import cn.ezandroid.ezfilter.core.GLRender;
import java.nio.FloatBuffer;
import org.junit.Test;

public class SplitScreenFilterTest {

    private GLRender left;

    /** The texture coordinates applyAspectFit gives a w x h image, or null when it gives none. */
    private float[] fit(int w, int h) {
        // A one-element array, so the anonymous class can store the coordinates it receives.
        float[][] got = new float[1][];
        GLRender image = new GLRender() {
            @Override
            public void setTextureVertices(FloatBuffer buffer) {
                got[0] = new float[8];
                buffer.get(got[0]);
            }
        };
        SplitScreenFilter split = new SplitScreenFilter();
        left = new GLRender();
        split.registerInput(left);
        split.registerInput(image);
        image.setRenderSize(w, h);
        split.applyAspectFit();
        return got[0];
    }

    @Test
    public void wideImageIsScaledInY() {
        // For 1280x720: 360/1280 = 0.28125, times 720 = 202.5, divided by 640 = 0.31640625. The
        // left input is also sized 360x640.
        float y = 360f / 1280 * 720 / 640;
        assertArrayEquals(new float[]{-1, -y, 1, -y, -1, y, 1, y}, fit(1280, 720), 1e-5f);
        assertEquals(360, left.getWidth());
        assertEquals(640, left.getHeight());
    }

    @Test
    public void tallImageIsScaledInX() {
        // For 100x1000: 640/1000 × 100 / 360 = 64/360 ≈ 0.1778.
        float x = 640f / 1000 * 100 / 360;
        assertArrayEquals(new float[]{-x, -1, x, -1, -x, 1, x, 1}, fit(100, 1000), 1e-5f);
    }

    @Test
    public void zeroSizeLeavesCoordinates() {
        // With a zero width or height, setTextureVertices is never called, so fit returns null.
        assertNull(fit(0, 720));
        assertNull(fit(1280, 0));
    }
}
