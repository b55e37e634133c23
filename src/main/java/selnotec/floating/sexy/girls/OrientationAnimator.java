/*
 * Animates the scene's geometry between screen orientations and between a normal and a zoomed
 * view. The caller passes the time to updateAnimation every frame, then reads the animated
 * getters. setOrientation takes the current animated values as its start, chooses targets from the
 * stored screen size, and blends toward them over 500 ms. toggleZoom blends scale and alpha over
 * 300 ms. Both start at the time of the latest updateAnimation call, so that call must run
 * regularly. Listeners hear onChange only once both animations have finished.
 */
package selnotec.floating.sexy.girls;

import java.util.ArrayList;
import java.util.List;

import selnotec.floating.sexy.girls.scene.SceneListener;
import selnotec.floating.sexy.girls.settings.Settings2;
import selnotec.floating.sexy.girls.util.EaseCurve;

public final class OrientationAnimator implements SceneListener {

	/** Zoom values: scale 80 and alpha 0.9 normally, 0 and 1 when zoomed */
	private float currentScale = 80.0f, currentAlpha = 0.9f;
	/**
	 * toggleZoom sets these to 0 and 1 when zooming in, and to 80 and 0.9 when zooming out.
	 */
	private float targetScale = 80.0f, targetAlpha = 0.9f;
	/**
	 * Snapshot taken at each toggle, so reversing a zoom mid-animation starts from the in-flight
	 * value with no jump.
	 */
	private float fromScale, fromAlpha;
	
	private Settings2 settings;

	// Orientation changes animate over 500ms
	private boolean transitioning = false;
	/**
	 * setScreenSize fills slot 0 with width/height*2 and slot 1 with 2. For 1080x1920, slot 0 is
	 * 1.125.
	 */
	private float[] widthHeight = new float[4];
	private float startWidth, startHeight, targetWidth, targetHeight;
	private int[] screenSize = new int[4];
	private int startLeft, startTop, targetLeft, targetTop;
	private float startOffset, targetOffset;
	private float startAngle, targetAngle;

	/** 0 = 0, 1 = 90, 2 = 180, 3 = 270 */
	private int orientation;

	/**
	 * Times are in the caller's units, and the 500 and 300 durations treat them as milliseconds.
	 * transitionStart begins at 0, so updates before any orientation change count as finished.
	 */
	private long transitionStart, zoomStart;
	/**
	 * The latest time passed to updateAnimation. toggleZoom and setOrientation use it as their
	 * start time.
	 */
	private long currentTime;
	private boolean zoomed = false;
	private List<FrameListener> listeners = new ArrayList<FrameListener>();

	private float animatedWidth, animatedHeight;
	private int animatedLeft, animatedTop;
	private float animatedOffset;
	private float animatedAngle;

	public final void addListener(FrameListener listener) {
		synchronized (listeners) {
			this.listeners.add(listener);
		}
	}

	public final boolean isZoomed() {
		return this.zoomed;
	}

	public final void toggleZoom() {
		this.zoomed = !this.zoomed;
		this.zoomStart = this.currentTime;
		this.fromScale = this.currentScale;
		this.fromAlpha = this.currentAlpha;
		this.targetScale = this.zoomed ? 0.0f : 80.0f;
		this.targetAlpha = this.zoomed ? 1.0f : 0.9f;
		// Persisted so that setScreenSize can restore the zoom.
		settings.setZoomed(this.zoomed);
	}

	public final void removeListener(FrameListener listener) {
		synchronized (listeners) {
			this.listeners.remove(listener);
		}
	}

	public final boolean isTransitioning() {
		return this.transitioning;
	}

	/** 0 = 0, 1 = 90, 2 = 180, 3 = 270 */
	public final int getOrientation() {
		return orientation;
	}

	/** Screen width relative to height, times 2 */
	public final float getWidthScale() {
		return widthHeight[0];
	}

	/** Always 2 */
	public final float getHeightScale() {
		return widthHeight[1];
	}

	/** Screen width in pixels */
	public final int getScreenWidth() {
		return screenSize[0];
	}

	/** Screen height in pixels */
	public final int getScreenHeight() {
		return screenSize[1];
	}

	/** Animated scale along X axis */
	public final float getAnimatedWidth() {
		return this.animatedWidth;
	}

	/** Animated scale along Y axis */
	public final float getAnimatedHeight() {
		return this.animatedHeight;
	}

	/** Animated pixel width, swapped with height when rotated */
	public final int getAnimatedLeft() {
		return this.animatedLeft;
	}

	/** Animated pixel height, swapped with width when rotated */
	public final int getAnimatedTop() {
		return this.animatedTop;
	}
	
	/** Target of getAnimatedLeft() */
	public final int getTargetLeft() {
		return this.targetLeft;
	}

	/** Target of getAnimatedTop() */
	public final int getTargetTop() {
		return this.targetTop;
	}
	
	/** Parameter for background scrolling */
	public final float getAnimatedOffset() {
		return this.animatedOffset;
	}

	/** Parameter for background rotation */
	public final float getAnimatedAngle() {
		return this.animatedAngle;
	}

	/** Current zoom scale */
	public final float getCurrentScale() {
		return this.currentScale;
	}

	/** Current zoom alpha */
	public final float getCurrentAlpha() {
		return this.currentAlpha;
	}

	/**
	 * Offset for the given extent, depending on the current zoom scale
	 */
	private float computeOffset(float width, int left) {
		// The float division gives, for extent 2 on a 1920 px screen at scale 80, 2 - 80/1920*2 =
		// 1.9167. At scale 0 the offset equals the extent.
		return (width - currentScale / left * width);
	}

	public final void setScreenSize(int width, int height) {
		// Slot 1 and the height are set first because the offset on the next lines depends on
		// both.
		widthHeight[1] = 2;
		animatedHeight = widthHeight[1];
		screenSize[0] = width;
		animatedLeft = screenSize[0];
		screenSize[1] = height;
		animatedTop = screenSize[1];
		animatedOffset = computeOffset(widthHeight[1], screenSize[1]);
		widthHeight[0] = (float) width / height * 2;
		animatedWidth = widthHeight[0];
		// Reapplying the orientation recomputes targets for the new size and starts a 500 ms
		// transition from the unrotated values just written.
		if (orientation != -1) {
			this.setOrientation(orientation);
		}
		// Restores a saved zoom by animating into it, not by jumping.
		if (settings.zoomed) {
			if (!zoomed) toggleZoom();
		}
	}
	
	public final void updateAnimation(long currentTime) {
		this.currentTime = currentTime;
		if (this.currentTime < transitionStart + 500) {
			// Linear progress from 0 to 1, then eased. With a start at 1000 and a current time of
			// 1250, progress is 1 - 250/500 = 0.5.
			final float animationTime = 1.0f - (float) (transitionStart + 500 - this.currentTime) / 500;
			float time = EaseCurve.ease(animationTime);

			animatedWidth = time * (targetWidth - startWidth) + startWidth;
			animatedHeight = time * (targetHeight - startHeight) + startHeight;
			// The int cast truncates the interpolated pixel sizes.
			animatedLeft = (int) (time * (targetLeft - startLeft) + startLeft);
			animatedTop = (int) (time * (targetTop - startTop) + startTop);
			animatedOffset = time * (targetOffset - startOffset) + startOffset;
			animatedAngle = time * (targetAngle - startAngle) + startAngle;
		} else {
			// The flag makes the final snap and the notification happen once per transition.
			if (transitioning) {
				transitioning = false;
				animatedWidth = targetWidth;
				animatedHeight = targetHeight;
				animatedLeft = targetLeft;
				animatedTop = targetTop;
				animatedOffset = targetOffset;
				animatedAngle = targetAngle;
				notifyListeners();
			}
		}

		// Zoom animates over 300ms
		if (targetScale != currentScale) {
			if (this.currentTime < zoomStart + 300L) {
				float time = EaseCurve.ease(1.0f - (float) (zoomStart + 300L - this.currentTime) / 300.0f);
				this.currentScale = time * (this.targetScale - this.fromScale) + this.fromScale;
				// Recomputed from the animated height and top, so the zoom overrides the offset
				// blended above while both run.
				this.animatedOffset = computeOffset(this.animatedHeight, this.animatedTop);
				this.currentAlpha = time * (this.targetAlpha - this.fromAlpha) + this.fromAlpha;
			} else {
				this.currentScale = this.targetScale;
				this.animatedOffset = computeOffset(this.animatedHeight, this.animatedTop);
				this.currentAlpha = this.targetAlpha;
				// notifyListeners stays silent if the rotation is still running; the rotation's
				// own finish then fires it.
				notifyListeners();
			}
		}
	}

	/**
	 * The size arrays start as zeros, so setScreenSize must run before the animated values mean
	 * anything.
	 */
	public OrientationAnimator(Settings2 settings) {
		this.settings = settings;
		this.orientation = 0;
	}
	
	private void notifyListeners() {
		// Do not fire updates on a secondary animation,
		// but wait until both animations finish
		if (transitioning || currentScale != targetScale) {
			return;
		}
		synchronized (listeners) {
			for (FrameListener listener : listeners) {
				listener.onChange();
			}
		}
	}

	@Override
	public final void setOrientation(int angle) {
		// Starting from the animated values lets a rotation that interrupts another one continue
		// from where the image is.
		transitionStart = currentTime;
		orientation = angle;
		startWidth = animatedWidth;
		startHeight = animatedHeight;
		startLeft = animatedLeft;
		startTop = animatedTop;
		startOffset = animatedOffset;
		startAngle = animatedAngle;
		// Orientations 0 and 2 keep width and height; 1 and 3 swap the two scales and the pixel
		// sizes.
		if (orientation == 0) {
			targetWidth = widthHeight[0];
			targetHeight = widthHeight[1];
			targetLeft = screenSize[0];
			targetTop = screenSize[1];
			targetOffset = computeOffset(widthHeight[1], screenSize[1]);
			targetAngle = 0.0f;
		} else if (orientation == 3) {
			targetWidth = widthHeight[1];
			targetHeight = widthHeight[0];
			targetLeft = screenSize[1];
			targetTop = screenSize[0];
			targetOffset = computeOffset(widthHeight[0], screenSize[0]);
			targetAngle = -90.0f;
			// Moving from 180 to -90 would turn 270 degrees. Shifting 180 to -180 first makes it a
			// 90-degree turn.
			if (animatedAngle > 90.0f) {
				animatedAngle -= 360.0f;
				startAngle = animatedAngle;
			}
		} else if (orientation == 1) {
			targetWidth = widthHeight[1];
			targetHeight = widthHeight[0];
			targetLeft = screenSize[1];
			targetTop = screenSize[0];
			targetOffset = computeOffset(widthHeight[0], screenSize[0]);
			targetAngle = 90.0f;
		} else if (orientation == 2) {
			targetWidth = widthHeight[0];
			targetHeight= widthHeight[1];
			targetLeft = screenSize[0];
			targetTop = screenSize[1];
			targetOffset = computeOffset(widthHeight[1], screenSize[1]);
			targetAngle = 180.0f;
			// Likewise, -90 becomes 270, so going to 180 turns 90 degrees and not 270.
			if (animatedAngle < 0.0f) {
				animatedAngle += 360.0f;
				startAngle = animatedAngle;
			}
		}
		// Set last; updateAnimation clears it when the 500 ms have passed.
		transitioning = true;
	}	
}
