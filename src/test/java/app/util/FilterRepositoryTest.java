/*
 * Checks that FilterRepository builds exactly one GL filter per glitch item and per effect item,
 * so each list lines up index for index with its items, and counts the distinct filter classes in
 * the glitch list.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import video.gl.filter.base.GlFilter;

@RunWith(RobolectricTestRunner.class)
public class FilterRepositoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void listsMatchTheItemsIndexForIndex() {
        List<GlFilter> glitches = FilterRepository.loadGlitchFilters(context);
        List<GlFilter> effects = FilterRepository.loadFilters(context);
        assertEquals(MediaUtils.getGlitchItems(context).size(), glitches.size());
        assertEquals(MediaUtils.getEffectItems(context).size(), effects.size());
        // There are at least 29 glitch filters, and the first of each list is the plain GlFilter
        // base class.
        assertTrue(glitches.size() >= 29);
        assertEquals(GlFilter.class, glitches.get(0).getClass());
        assertEquals(GlFilter.class, effects.get(0).getClass());
    }

    @Test
    public void everyFilterClassIsReachable() {
        Set<String> classes = new HashSet<>();
        for (GlFilter filter : FilterRepository.loadGlitchFilters(context)) {
            classes.add(filter.getClass().getSimpleName());
        }
        // The glitch list spans 19 distinct classes by simple name.
        assertEquals(19, classes.size());
    }
}
