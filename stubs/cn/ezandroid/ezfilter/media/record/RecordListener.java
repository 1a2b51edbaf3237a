// Stand-in for the renderer library EZFilter's recording listener (cn.ezandroid.ezfilter, served by
// no registry). Called on the recorder's caller's thread.
package cn.ezandroid.ezfilter.media.record;

public interface RecordListener {
    void onStart();

    void onStop();

    /** The file at the output path is complete. */
    void onFinish();
}
