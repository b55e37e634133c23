package selnotec.floating.sexy.girls;

import android.view.MotionEvent;

import java.util.Timer;

import selnotec.floating.sexy.girls.util.TouchPoint;

/**
 * This class handles single-touch gestures and passes
 * handling of multi-touch pinch-zoom-rotate events to
 * MultiTouchTracker
 */
public final class GestureHandler {
	
    /**
     * startPoint holds the previous event's position for velocity. currentPoint is where the touch
     * went down and anchors the move threshold and the pinch.
     */
    private static TouchPoint startPoint;
    static TouchPoint currentPoint;
    
    private static float[] velocityX = new float[2];
    private static float[] velocityY = new float[2];
	
    private static long lastTime;
	private static MultiTouchTracker multiTouch;
	
	static SourceListener renderer;
	static ScreenHost host;

	/**
	 * 0 = pressed or idle, 1 = dragging, 2 = long press fired, 3 = tap waiting for a possible
	 * re-touch.
	 */
	static int touchState = 0;
	static Timer pressTimer;
	static boolean multiTouching = false;

	/** Initialize dependencies */
	public static void init(ScreenHost host, SourceListener renderer) {
		GestureHandler.renderer = renderer;
		GestureHandler.host = host;
        startPoint = new TouchPoint();
        currentPoint = new TouchPoint();
		multiTouch = new MultiTouchTracker();
	}

    /**
     * Pinch handling gets the event first. Every event is reported as consumed.
     */
    public static boolean onTouchEvent(MotionEvent v) {
        if (MultiTouchTracker.handlePinch(v)) {
            return true;
        }
        int act = v.getAction();
        float x = v.getX();
        float y = v.getY();
        float lastX = startPoint.getX();
        float lastY = startPoint.getY();

        if (act == MotionEvent.ACTION_DOWN) {
            // Activate "long press" detection
            // Simple state machine: value 3 == quick reset
        	if (touchState == 3) {
        		// This is a "start" touch of a "re-touch" after a quick tap
        		renderer.onRetouch(x, y);
        		// Cancelling the tap timer suppresses onTap. The following up sees state 3 and
        		// returns to 0.
        		pressTimer.cancel();
        		// Cancel the timer
        	} else {
        		renderer.onTouchDown();
				// With -1 the first time difference is huge, so the first velocity sample is close
				// to zero.
				lastTime = -1;
        		touchState = 0;
        		// Value 2: long press triggered
        		currentPoint.set(x, y);
        		startPoint.set(currentPoint);

        		pressTimer = new Timer();
        		// Long press timer
        		pressTimer.schedule(new LongPressTask(), 1000);
        	}
        }
        if (act == MotionEvent.ACTION_UP) {
        	// An up in state 1 or 2 produces no tap.
        	if (touchState == 0) {
        		// Tap detected. Hold for short time period even if the user lifts the finger
        		// in case they re-touch
				touchState = 3;
        		pressTimer.cancel();
        		pressTimer = new Timer();
        		// Normal tap timer
        		pressTimer.schedule(new ResetTouchTask(x, y), 200);
        	} else if (touchState == 3) {
        		touchState = 0;
        	}
        }
        if (act == MotionEvent.ACTION_MOVE) {
        	// Moving more than 40 px from the down point on either axis turns the touch into a
        	// drag and cancels the long press.
        	if (Math.abs(currentPoint.getX() - x) > 40
        			|| Math.abs(currentPoint.getY() - y) > 40) {
        		pressTimer.cancel();
                // Signal touch move
                touchState = 1;
        	}
        }
        if (act == MotionEvent.ACTION_UP) {
            // On release we use velocityX and velocityY
            // to determine direction and speed of fling
            if (touchState == 1) {
                renderer.onFling(velocityX[0], velocityY[0]);
            }
			for (int i = 0; i < 2; i++) {
				velocityX[i] = 0.0f;
				velocityY[i] = 0.0f;
			}
		} else {
			// dx/dy * 10 = pixels per 10 ms
			float dX = x - lastX;
			float dY = y - lastY;
			long time = System.currentTimeMillis();
			long diff = time - lastTime;

			// Update moving velocity every 10 ms
			if (diff >= 10) {
				velocityX[1] = velocityX[0];
				// Example: 15 px over 30 ms gives 5 px per 10 ms.
				velocityX[0] = ((dX / diff) * 10.0f);
				velocityY[1] = velocityY[0];
				velocityY[0] = ((dY / diff) * 10.0f);
				lastTime = System.currentTimeMillis();
			}

			// The drag offset is measured from the down point, not from the previous event.
			renderer.onDrag(x - currentPoint.getX(), y - currentPoint.getY(), velocityX[0], velocityY[0]);
		}
        startPoint.setX(x);
        startPoint.setY(y);
        return true;
    }
}
