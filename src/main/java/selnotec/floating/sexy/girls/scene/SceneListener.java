package selnotec.floating.sexy.girls.scene;

/**
 * Told when the device is turned.
 */
public interface SceneListener {
    /** 0 = 0, 1 = 90, 2 = 180, 3 = 270 */
    public void setOrientation(int angle);
}
