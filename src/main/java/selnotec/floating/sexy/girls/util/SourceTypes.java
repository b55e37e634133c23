package selnotec.floating.sexy.girls.util;

/**
 * The kinds of picture source, by the type number of a SourceConfig.
 */
public enum SourceTypes {
    /** 0: skipped when the pool is rebuilt */
    NONE,
    /** 1: picture files under a folder */
    FOLDER,
    /** 2: a count of built-in drawables */
    RESOURCES,
    /** 3: an asset list of picture addresses */
    ASSET_LIST;

    public static SourceTypes forType(int type) {
        return values()[type];
    }
}
