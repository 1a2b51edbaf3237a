// Stand-in for the renderer library EZFilter's filter with extra bitmap inputs
// (cn.ezandroid.ezfilter, served by no registry): loads the given asset images and hands them to
// the shader as inputImageTexture2, inputImageTexture3 and so on. No GL is drawn by the stand-in.
package cn.ezandroid.ezfilter.extra;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

import cn.ezandroid.ezfilter.core.util.Path;
import video.gl.filter.base.GlFilter;

public class MultiBitmapInputRender extends GlFilter {

    private final Bitmap[] bitmaps;
    private final int[] textures;
    private final int[] samplerLocations;

    public MultiBitmapInputRender(Context context, String[] bitmapPaths) {
        bitmaps = new Bitmap[bitmapPaths.length];
        textures = new int[bitmapPaths.length];
        samplerLocations = new int[bitmapPaths.length];
        for (int i = 0; i < bitmapPaths.length; i++) {
            String asset = Path.ASSETS.unwrap(bitmapPaths[i]);
            try (InputStream in = asset != null ? context.getAssets().open(asset) : null) {
                bitmaps[i] = in != null ? BitmapFactory.decodeStream(in) : null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        GLES20.glGenTextures(textures.length, textures, 0);
        for (int i = 0; i < bitmaps.length; i++) {
            samplerLocations[i] = GLES20.glGetUniformLocation(programHandle, "inputImageTexture" + (i + 2));
            Bitmap bitmap = bitmaps[i];
            if (bitmap == null) continue;
            ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
            bitmap.copyPixelsToBuffer(pixels);
            pixels.position(0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        }
    }

    @Override
    public void onDraw() {
        super.onDraw();
        for (int i = 0; i < textures.length; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glUniform1i(samplerLocations[i], i + 1);
        }
    }
}
