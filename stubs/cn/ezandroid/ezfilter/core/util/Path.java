// Stand-in for the renderer library EZFilter's path prefixes (cn.ezandroid.ezfilter, served by no
// registry): marks a path as an asset of the app.
package cn.ezandroid.ezfilter.core.util;

public enum Path {
    ASSETS("assets://");

    private final String prefix;

    Path(String prefix) {
        this.prefix = prefix;
    }

    public String wrap(String path) {
        return prefix + path;
    }

    /** The path without the prefix, or null when the path doesn't carry it. */
    public String unwrap(String path) {
        return path.startsWith(prefix) ? path.substring(prefix.length()) : null;
    }
}
