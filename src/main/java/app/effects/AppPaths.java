package app.effects;

import android.os.Environment;

/**
 * Root of the app's saved media: the external storage directory. The GlitchVideoEffects folders
 * are made below it.
 */
public class AppPaths {
    public static final String baseDir = Environment.getExternalStorageDirectory().getAbsolutePath();
}
