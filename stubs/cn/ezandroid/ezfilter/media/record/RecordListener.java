// Stand-in for the renderer library EZFilter's recording listener (cn.ezandroid.ezfilter, served by
// no registry). onStart and onStop come on the recorder's caller's thread, onFinish later on the
// main thread.
package cn.ezandroid.ezfilter.media.record;

public interface RecordListener {
    void onStart();

    void onStop();

    /** The file at the output path is complete. */
    void onFinish();
}
