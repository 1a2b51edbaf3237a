// Stand-in for the renderer library EZFilter's photo input (cn.ezandroid.ezfilter, served by no
// registry): a still picture as the pipeline's input.
package cn.ezandroid.ezfilter.image;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import cn.ezandroid.ezfilter.core.InputRender;

public class BitmapInput extends InputRender {

    private final Bitmap bitmap;

    public BitmapInput(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public Bitmap getFrame() {
        return bitmap;
    }

    @Override
    public void writeMedia(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }
}
