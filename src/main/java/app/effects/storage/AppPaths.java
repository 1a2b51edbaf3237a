package app.effects.storage;

/**
 * The same root as app.effects.AppPaths.baseDir, under the name MediaUtils uses.
 */
public class AppPaths {
    public static final String basePath = app.effects.AppPaths.baseDir;
}
