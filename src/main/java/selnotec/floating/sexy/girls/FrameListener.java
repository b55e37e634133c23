package selnotec.floating.sexy.girls;

/**
 * Notified when the orientation and zoom animations have finished
 */

public interface FrameListener {
	/**
	 * Called on the thread running updateAnimation, while the animator holds its listener lock.
	 */
	public void onChange();
}
