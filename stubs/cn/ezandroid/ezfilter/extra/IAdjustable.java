// Stand-in for the renderer library EZFilter's adjustable filter (cn.ezandroid.ezfilter, served by
// no registry): a filter whose intensity can be set.
package cn.ezandroid.ezfilter.extra;

public interface IAdjustable {
    void setValue(float value);
}
