// Stand-in for the renderer library EZFilter's filter group (cn.ezandroid.ezfilter, served by no
// registry): a render whose inputs are the given filters.
package cn.ezandroid.ezfilter.multi;

import java.util.List;

import video.gl.filter.base.GlFilter;

public class FilterGroup extends MultiInputRender {

    public FilterGroup(List<GlFilter> filters) {
        super(filters.size());
        for (GlFilter filter : filters) {
            registerInput(filter);
        }
    }
}
