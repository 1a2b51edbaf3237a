/*
 * Builds filter lists whose positions match the item lists on screen, so a selected item's index
 * picks its filter directly. Every call creates new instances, so the glitch list and the effect
 * list never share a filter object. For position i from 1 on, the variant is (i - 1) % 23, so
 * positions 1 and 24 both give MirrorFilter(1).
 */
package app.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.filter.BwMixFilter;
import app.filter.DotPixelateFilter;
import app.filter.EdgeInvertFilter;
import app.filter.GhostFilter;
import app.filter.GlitchFilter;
import app.filter.GrainVignetteFilter;
import app.filter.InvertFlickerFilter;
import app.filter.KaleidoscopeFilter;
import app.filter.KaleidoscopeFilter2;
import app.filter.MirrorFilter;
import app.filter.MirrorFilter2;
import app.filter.PlasmaFilter;
import app.filter.RippleFilter;
import app.filter.SliderStripeFilter;
import app.filter.SplitScreenFilter;
import app.filter.SplitScreenGroupFilter;
import app.filter.TouchGridFilter;
import app.filter.WaveFilter;
import video.gl.filter.base.GlFilter;

/**
 * The filters behind the glitch and effect lists, index for index with MediaUtils.getGlitchItems
 * and getEffectItems. Index 0 ("None") passes the input through; the other positions take the
 * filters of app.filter in a fixed order and start over once they run out.
 */
public class FilterRepository {

    // MirrorFilter 1 to 5 and KaleidoscopeFilter2 0 and 1 count as variants of their own.
    private static final int VARIANTS = 23;

    /**
     * The count comes from the same item list the screen shows, so the two lists stay the same
     * length.
     */
    public static List<GlFilter> loadGlitchFilters(Context context) {
        return load(context, MediaUtils.getGlitchItems(context).size());
    }

    public static List<GlFilter> loadFilters(Context context) {
        return load(context, MediaUtils.getEffectItems(context).size());
    }

    /**
     * A count of 0 or less gives an empty list; a count of 1 gives only the pass-through filter.
     */
    private static List<GlFilter> load(Context context, int count) {
        List<GlFilter> filters = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            filters.add(i == 0 ? new GlFilter() : create(context, (i - 1) % VARIANTS));
        }
        return filters;
    }

    /**
     * variant is always in 0..22 here. Cases 0 to 4 give MirrorFilter 1 to 5, and cases 5 and 6
     * give KaleidoscopeFilter2 0 and 1.
     */
    private static GlFilter create(Context context, int variant) {
        switch (variant) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                return new MirrorFilter(variant + 1);
            case 5:
            case 6:
                return new KaleidoscopeFilter2(variant - 5);
            case 7:
                return new GlitchFilter();
            case 8:
                return new GhostFilter();
            case 9:
                return new WaveFilter();
            case 10:
                return new RippleFilter();
            case 11:
                return new EdgeInvertFilter();
            case 12:
                return new InvertFlickerFilter();
            case 13:
                return new GrainVignetteFilter();
            case 14:
                return new PlasmaFilter();
            case 15:
                return new KaleidoscopeFilter();
            case 16:
                return new MirrorFilter2();
            case 17:
                return new TouchGridFilter();
            case 18:
                return new SliderStripeFilter();
            case 19:
                return new DotPixelateFilter();
            case 20:
                // The only filter built here that takes the Context.
                return new BwMixFilter(context);
            case 21:
                return new SplitScreenFilter();
            default:
                // Reached only by variant 22. It builds a split group over two pass-through
                // filters.
                return new SplitScreenGroupFilter(Arrays.asList(new GlFilter(), new GlFilter()));
        }
    }
}
