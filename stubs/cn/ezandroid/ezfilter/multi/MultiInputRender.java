// Stand-in for the renderer library EZFilter's render with several inputs (cn.ezandroid.ezfilter,
// served by no registry): draws its registered inputs, then itself. No GL is drawn by the stand-in.
package cn.ezandroid.ezfilter.multi;

import java.util.ArrayList;
import java.util.List;

import cn.ezandroid.ezfilter.core.GLRender;
import video.gl.filter.base.GlFilter;

public class MultiInputRender extends GlFilter {

    protected final List<GLRender> inputs = new ArrayList<>();
    private final int maxInputs;

    public MultiInputRender(int maxInputs) {
        this.maxInputs = maxInputs;
    }

    /** Adds an input while fewer than the number given to the constructor are held. */
    public void registerInput(GLRender input) {
        if (inputs.size() < maxInputs) {
            inputs.add(input);
        }
    }

    @Override
    public void drawFrame() {
        for (GLRender input : inputs) {
            input.drawFrame();
        }
        super.drawFrame();
    }
}
