package selnotec.floating.sexy.girls;

/**
 * Hears the picture pool's loading and the touch gestures that GestureHandler and
 * MultiTouchTracker make out. Offsets and positions are in pixels, velocities in pixels per 10 ms,
 * angles in radians.
 */
public interface SourceListener {
	/** done of total sources loaded */
	public void onProgress(int done, int total);

	/** The sources changed: what was loaded from the old ones no longer holds. */
	public void onSourcesChanged();

	public void onTouchDown();

	/** A tap with no second touch within 200 ms */
	public void onTap(float x, float y);

	/** A second touch within 200 ms of a tap */
	public void onRetouch(float x, float y);

	/** dx, dy from where the touch went down */
	public void onDrag(float dx, float dy, float vx, float vy);

	public void onFling(float vx, float vy);

	/** Totals since the pinch started: centre shift, turn and zoom factor */
	public void onPinch(float centerX, float centerY, float dx, float dy, float angle, float zoom);

	public void onPinchEnd();
}
