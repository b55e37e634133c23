package selnotec.floating.sexy.girls.settings;

/**
 * The wallpaper's settings. The host keeps one per engine; OrientationAnimator records the zoom
 * state here so that a new surface size restores it.
 */
public final class Settings2 {

    public final String name;

    /** Scan folders in random order and shuffle each picture list. */
    public boolean shuffle = false;
    /** Load pictures at 256 instead of 128 and draw them with linear filtering. */
    public boolean smoothScale = false;
    public boolean zoomed = false;

    public Settings2(String name) {
        this.name = name;
    }

    public final void setZoomed(boolean zoomed) {
        this.zoomed = zoomed;
    }
}
