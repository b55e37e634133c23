package selnotec.floating.sexy.girls;

import java.util.TimerTask;

/**
 * Fires 200 ms after a tap on the Timer thread, unless a re-touch cancels it first.
 */
final class ResetTouchTask extends TimerTask {
	private float touchX, touchY;
	
	public ResetTouchTask(float x, float y) {
		touchX = x;
		touchY = y;
	}
	
	@Override
	public final void run() {
		GestureHandler.touchState = 0;
		// No re-touch followed within the delay: report the tap
		GestureHandler.renderer.onTap(touchX, touchY);
	}
}
