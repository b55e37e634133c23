package selnotec.floating.sexy.girls.model;

import selnotec.floating.sexy.girls.util.SourceTypes;

/**
 * One picture source of the pool: a folder (type 1), a count of built-in drawables (type 2) or
 * an asset list (type 3). Two configs are equal when type, path and home are.
 */
public final class SourceConfig {

    private final SourceTypes sourceType;
    private final String path;
    private final String home;
    private final int type;

    public SourceConfig(SourceTypes sourceType, String path, String home, int type) {
        this.sourceType = sourceType;
        this.path = path;
        this.home = home;
        this.type = type;
    }

    public final String getPath() {
        return path;
    }

    public final int getType() {
        return type;
    }

    @Override
    public final boolean equals(Object other) {
        if (!(other instanceof SourceConfig)) {
            return false;
        }
        SourceConfig config = (SourceConfig) other;
        return type == config.type && sourceType == config.sourceType
                && path.equals(config.path) && home.equals(config.home);
    }
}
