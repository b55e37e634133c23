/*
 * Detects two-finger pinches. GestureHandler sends every touch event here first, and a true result
 * means the event was consumed. MotionEvent's multi-pointer methods are looked up by reflection
 * once at class load. The first event with two or more pointers cancels the long-press timer, sets
 * GestureHandler.multiTouching, and records both pointer ids and positions as a baseline in
 * GestureHandler.currentPoint and secondPoint. Later events measure center shift, distance ratio
 * and signed turn against that fixed baseline, not the previous event, and pass them to the
 * renderer's onPinch. An ACTION_UP ends the pinch.
 */
package selnotec.floating.sexy.girls;

import android.view.MotionEvent;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import selnotec.floating.sexy.girls.util.TouchPoint;

/**
 * This class tracks multi-touch pinch gestures
 * and processes zoom, rotation and drag
 */
final class MultiTouchTracker {
	
	/**
	 * Ids, not indices, identify the two fingers, because Android may renumber pointer indices
	 * when other fingers go down or up.
	 */
	private static int secondaryPointerId, primaryPointerId;
	private static TouchPoint secondPoint;

	/**
	 * These stay null if lookup fails. handlePinch tests only the pointer-count method before
	 * using them.
	 */
	private static Method getPointerCountMethod;
	private static Method getPointerIdMethod;
	private static Method getXMethod;
	private static Method getYMethod;

	static {
		try {
			getPointerCountMethod = MotionEvent.class.getMethod("getPointerCount");

			getPointerIdMethod = MotionEvent.class.getMethod("getPointerId", new Class[] {
					int.class });
			getXMethod = MotionEvent.class.getMethod("getX", new Class[] { int.class });
			getYMethod = MotionEvent.class.getMethod("getY", new Class[] { int.class });
		} catch (NoSuchMethodException nsme) {
		}
		secondPoint = new TouchPoint();
	}

	/**
	 * Each reflective helper follows the same rule. A bad argument or blocked access yields -1. An
	 * exception thrown inside MotionEvent is unwrapped and rethrown as IOException,
	 * RuntimeException or Error, and any other cause is wrapped in a RuntimeException.
	 */
	private static int getPointerId(MotionEvent event, int index) throws IOException {
		try {
			return ((Integer) getPointerIdMethod.invoke(event, new Object[] { Integer.valueOf(index) })).intValue();
		} catch (IllegalArgumentException gmiae) {
			return -1;
		} catch (IllegalAccessException gmiae) {
			return -1;
		} catch (InvocationTargetException gmiae) {
			Throwable e = gmiae.getCause();
			if ((e instanceof IOException)) {
				throw ((IOException) e);
			}
			if ((e instanceof RuntimeException)) {
				throw ((RuntimeException) e);
			}
			if ((e instanceof Error)) {
				throw ((Error) e);
			}
			throw new RuntimeException(gmiae);
		}
	}

	private static int getPointerCount(MotionEvent event) throws IOException {
		try {
			return ((Integer) getPointerCountMethod.invoke(event, new Object[0])).intValue();
		} catch (IllegalArgumentException gmiae) {
			return -1;
		} catch (IllegalAccessException gmiae) {
			return -1;
		} catch (InvocationTargetException gmiae) {
			Throwable e = gmiae.getCause();
			if ((e instanceof IOException)) {
				throw ((IOException) e);
			}
			if ((e instanceof RuntimeException)) {
				throw ((RuntimeException) e);
			}
			if ((e instanceof Error)) {
				throw ((Error) e);
			}
			throw new RuntimeException(gmiae);
		}
	}

	private static float getPointerX(MotionEvent event, int index) throws IOException {
		try {
			return ((Float) getXMethod.invoke(event, new Object[] { Integer.valueOf(index) })).floatValue();
		} catch (IllegalArgumentException gmiae) {
			return -1.0F;
		} catch (IllegalAccessException gmiae) {
			return -1.0F;
		} catch (InvocationTargetException gmiae) {
			Throwable e = gmiae.getCause();
			if ((e instanceof IOException)) {
				throw ((IOException) e);
			}
			if ((e instanceof RuntimeException)) {
				throw ((RuntimeException) e);
			}
			if ((e instanceof Error)) {
				throw ((Error) e);
			}
			throw new RuntimeException(gmiae);
		}
	}

	private static float getPointerY(MotionEvent event, int index) throws IOException {
		try {
			return ((Float) getYMethod.invoke(event, new Object[] { Integer.valueOf(index) })).floatValue();
		} catch (IllegalArgumentException gmiae) {
			return -1.0F;
		} catch (IllegalAccessException gmiae) {
			return -1.0F;
		} catch (InvocationTargetException gmiae) {
			Throwable e = gmiae.getCause();
			if ((e instanceof IOException)) {
				throw ((IOException) e);
			}
			if ((e instanceof RuntimeException)) {
				throw ((RuntimeException) e);
			}
			if ((e instanceof Error)) {
				throw ((Error) e);
			}
			throw new RuntimeException(gmiae);
		}
	}

	public static boolean handlePinch(MotionEvent event) {
		// Without the multi-pointer API, every event falls through to single-touch handling.
		if (getPointerCountMethod == null) {
			return false;
		}

		int pointerCount;
		try {
			pointerCount = getPointerCount(event);
		} catch (IOException ioe) {
			return false;
		}
		// Once a pinch has started, events keep being consumed even with one finger left, until
		// ACTION_UP.
		if ((pointerCount <= 1) && (!GestureHandler.multiTouching)) {
			return false;
		}

		// Plain ACTION_UP arrives only when the last finger lifts. Lifting one of two fingers
		// sends a pointer-up action, which does not end the pinch.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GestureHandler.multiTouching = false;
			GestureHandler.renderer.onPinchEnd();
		} else if (pointerCount >= 2) {
			float x1 = 0.0F;
			float y1 = 0.0F;
			float x2 = 0.0F;
			float y2 = 0.0F;
			if (GestureHandler.multiTouching) {
				try {
					// Pointers other than the two tracked ids are ignored. A tracked id that is
					// absent leaves its coordinates at 0.
					for (int i = 0; i < pointerCount; i++) {
						int pointerId = getPointerId(event, i);
						if (primaryPointerId == pointerId) {
							x1 = getPointerX(event, i);
							y1 = getPointerY(event, i);
						} else if (secondaryPointerId == pointerId) {
							x2 = getPointerX(event, i);
							y2 = getPointerY(event, i);
						}
					}
				} catch (IOException ioe) {
					// The event is still consumed
					return true;
				}

				// Worked case: baseline (100,100) and (300,100) give old center (200,100). Now
				// (90,100) and (330,100) give new center (210,100), so dx is 10, and distances 200
				// and 240 give zoom 1.2.
				float oldCenterX = GestureHandler.currentPoint.getX() + (secondPoint.getX() - GestureHandler.currentPoint.getX()) / 2.0F;
				float oldCenterY = GestureHandler.currentPoint.getY() + (secondPoint.getY() - GestureHandler.currentPoint.getY()) / 2.0F;
				float newCenterX = x1 + (x2 - x1) / 2.0F;
				float newCenterY = y1 + (y2 - y1) / 2.0F;

				float oW = GestureHandler.currentPoint.getX() - secondPoint.getX();
				float oH = GestureHandler.currentPoint.getY() - secondPoint.getY();
				float oDist = (float) Math.sqrt(oW * oW + oH * oH);
				float nW = x1 - x2;
				float nH = y1 - y2;
				float nDist = (float) Math.sqrt(nW * nW + nH * nH);
				float zoom = nDist / oDist;

				float dx = newCenterX - oldCenterX;
				float dy = newCenterY - oldCenterY;

				// Both vectors point from the second finger to the first and are normalised to
				// unit length before the angle is taken.
				float oL = (float) Math.sqrt(oW * oW + oH * oH);
				float nL = (float) Math.sqrt(nW * nW + nH * nH);
				float oUX = oW / oL;
				float oUY = oH / oL;
				float nUX = nW / nL;
				float nUY = nH / nL;
				// acos gives an unsigned angle in radians, 0 to π. The dot product is kept within
				// -1 to 1, as rounding can take it past them. The sign of the cross product below
				// gives the turn direction.
				float angle = (float) Math.acos(Math.max(-1.0F, Math.min(1.0F, oUX * nUX + oUY * nUY)));
				// Screen y grows downward, so a positive cross product means a clockwise turn on
				// screen. Old (1,0) and new (0,1) give dot 0 and cross 1, so the angle is +1.571.
				float cross = oUX * nUY - oUY * nUX;
				if (cross < 0.0F) {
					angle = -angle;
				}
				// The center is absolute. dx, dy, angle and zoom are all measured from the pinch
				// start.
				GestureHandler.renderer.onPinch(newCenterX, newCenterY, dx, dy, angle, zoom);
			} else {
				// Relies on the timer created by the ACTION_DOWN that began this gesture.
				GestureHandler.pressTimer.cancel();

				GestureHandler.multiTouching = true;
				try {
					// Pointers at indices 0 and 1 become the tracked pair; any further fingers are
					// ignored.
					primaryPointerId = getPointerId(event, 0);
					secondaryPointerId = getPointerId(event, 1);

					x1 = getPointerX(event, 0);
					y1 = getPointerY(event, 0);
					x2 = getPointerX(event, 1);
					y2 = getPointerY(event, 1);
				} catch (IOException ioe) {
					// The event is still consumed
					return true;
				}
				// This also overwrites the single-touch anchor that GestureHandler uses for drag
				// distances.
				GestureHandler.currentPoint.set(x1, y1);
				secondPoint.set(x2, y2);
				GestureHandler.renderer.onTouchDown();
			}
		}

		return true;
	}
}
