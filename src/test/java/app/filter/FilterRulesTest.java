/*
 * Checks which values the filters send to their shaders by shadowing GLES20. glGetUniformLocation
 * records each uniform name and returns its 1-based position. The setters store the value under
 * that name. sent optionally sets a filter's value, draws one frame, and reads back what the named
 * uniform received.
 */
package app.filter;

import static org.junit.Assert.assertEquals;

import android.opengl.GLES20;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import video.gl.filter.base.GlFilter;

/** The values the filters send to their shaders, read by uniform name. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FilterRulesTest.Uniforms.class)
public class FilterRulesTest {

    @Implements(GLES20.class)
    public static class Uniforms extends ShadowGLES20 {
        /**
         * These are static and never cleared, so names and locations pile up across all filters
         * and tests. values keeps the last value sent for each name.
         */
        static final List<String> names = new ArrayList<>();
        static final Map<String, Float> values = new HashMap<>();

        @Implementation
        protected static int glGetUniformLocation(int program, String name) {
            names.add(name);
            // Returning the list size makes locations 1-based, so location - 1 indexes names.
            return names.size();
        }

        @Implementation
        protected static void glUniform1f(int location, float value) {
            if (location > 0) values.put(names.get(location - 1), value);
        }

        @Implementation
        protected static void glUniform1i(int location, int value) {
            // Int uniforms are stored as floats, which is why the tests compare, for example,
            // choice 3 as 3f.
            glUniform1f(location, value);
        }
    }

    private static float sent(GlFilter filter, String uniform, float... value) {
        // Without a value the filter keeps its current one, so the test sees its starting value.
        if (value.length > 0) filter.setValue(value[0]);
        filter.drawFrame();
        return Uniforms.values.get(uniform);
    }

    @After
    public void reset() {
        // ACTIVE_VALUE is static on GlFilter. Resetting it keeps the touch mode set in one test
        // out of the next.
        GlFilter.ACTIVE_VALUE = 0;
    }

    @Test
    public void intensityIsScaledPerFilter() {
        // The slider value is scaled per filter: Ghost sends 0.5 as 0.05 (×0.1) and Wave as 5
        // (×10), while TouchGrid and DotPixelate pass it on unchanged.
        assertEquals(0.05f, sent(new GhostFilter(), "sliderValue", 0.5f), 1e-6f);
        assertEquals(5f, sent(new WaveFilter(), "speed", 0.5f), 1e-6f);
        assertEquals(0.3f, sent(new TouchGridFilter(), "touchX", 0.3f), 1e-6f);
        assertEquals(0.7f, sent(new DotPixelateFilter(), "sliderValue", 0.7f), 1e-6f);
    }

    @Test
    public void bwMixStartsFullAndFollowsTheValue() {
        BwMixFilter bw = new BwMixFilter(RuntimeEnvironment.getApplication());
        // Before any setValue the mix is 1; after setValue(0.25) it follows the value exactly.
        assertEquals(1f, sent(bw, "u_mix"), 0f);
        assertEquals(0.25f, sent(bw, "u_mix", 0.25f), 0f);
    }

    @Test
    public void variantsAndTouchModeReachTheShader() {
        assertEquals(3f, sent(new MirrorFilter(3), "choice"), 0f);
        assertEquals(1f, sent(new KaleidoscopeFilter2(1), "isSpiral"), 0f);
        GlFilter.ACTIVE_VALUE = 1;
        assertEquals(1f, sent(new RippleFilter(), "isActive"), 0f);
    }
}
