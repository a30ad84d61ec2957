package zalrarix.comics.mangameow;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
