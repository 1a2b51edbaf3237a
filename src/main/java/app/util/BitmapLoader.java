/*
 * Loads an image file as a Bitmap whose longer side is about a requested size, turned upright by
 * its EXIF orientation. loadBitmap runs three steps in a fixed order: readExifRotation fills the
 * public rotation field, computeTargetSize reads only the bounds to set targetWidth and
 * targetHeight, and decodeScaledBitmap uses all three to subsample, scale and rotate. These values
 * live on the instance between the calls, so two loads on one loader at once would overwrite each
 * other's size and angle.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapLoader {
    private Context context;
    private int targetWidth;
    private int targetHeight;
    private Bitmap bitmap;
    /**
     * Degrees taken from EXIF, one of 0, 90, 180 or 270; loadBitmap overwrites it before every
     * decode, so a value set from outside is replaced.
     */
    public float rotation;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Treats width as the length of the longer side: a 4000x3000 image with width 1000 gives
     * 1000x750, and a 3000x4000 one gives 750x1000. Only bounds are decoded here, so no pixel
     * memory is allocated.
     */
    private void computeTargetSize(String path, int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        float aspect = (float) options.outWidth / (float) options.outHeight;
        float h, w;
        if (aspect > 1) {
            w = (float) width;
            h = (float) width / aspect;
        } else {
            h = (float) width;
            w = h * aspect;
        }

        targetWidth = (int) w;
        targetHeight = (int) h;
    }

    private float readExifRotation(String path) {
        float rotation = 0;

        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag reads as 1, and any orientation other than the three rotations,
            // including the mirrored ones, leaves the angle at 0.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                rotation = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                rotation = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                rotation = 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return rotation;
    }

    private Bitmap decodeScaledBitmap(String path, int dstWidth, int dstHeight) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (FileInputStream boundsStream = new FileInputStream(path)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }

            // Raw height and width of image
            int height = options.outHeight;
            int width = options.outWidth;
            int inSampleSize = 1;

            // Doubles the sample size while one more halving would still stay wider than the
            // target: 4000 wide with a target of 1000 stops at 2000 and inSampleSize 2, leaving
            // the matrix to scale the rest.
            while (width / 2 > dstWidth) {
                height /= 2;
                width /= 2;
                inSampleSize *= 2;
            }

            // Both factors compare the target with the halved bounds, so in that example 1000/2000
            // and 750/1500 both give 0.5.
            float sampledSrcWidth = (float) dstWidth / width;
            float sampledSrcHeight = (float) dstHeight / height;

            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inSampleSize = inSampleSize;
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            try (FileInputStream imageStream = new FileInputStream(path)) {
                bitmap = BitmapFactory.decodeStream(imageStream, null, options);
            }

            if (bitmap == null) {
                return null;
            }

            Matrix m = new Matrix();
            m.postScale(sampledSrcWidth, sampledSrcHeight);
            // The scale runs before the rotation, so at 90 or 270 degrees the returned bitmap has
            // width and height swapped, for example 750x1000 from a 1000x750 target.
            m.postRotate(rotation);

            Bitmap dstBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);

            return dstBmp;
        } catch (FileNotFoundException e) {
            Toast.makeText(context, "Image format not supported...please choose other image...", Toast.LENGTH_SHORT).show();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }

    public Bitmap loadBitmap(String path, int maxSize) {
        rotation = readExifRotation(path);
        computeTargetSize(path, maxSize);
        return decodeScaledBitmap(path, targetWidth, targetHeight);
    }
}
