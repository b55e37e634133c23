package selnotec.floating.sexy.girls;

import android.graphics.Bitmap;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import selnotec.floating.sexy.girls.helpers.GLWallpaperService;
import selnotec.floating.sexy.girls.model.ImageItem;
import selnotec.floating.sexy.girls.settings.Settings2;

/**
 * Draws the strip of floating pictures and moves it on touch. The strip lies along the scene's
 * x axis, one square slot a picture, each slot as high as the animator's offset; pos is the slot
 * at the centre of the screen. Untouched, the strip drifts forward. When a picture falls too far
 * behind one end, it is released and one picture is asked for at the other end.
 * Every method runs under the renderer's lock: the GL thread, the touch events and the timers
 * reach it from different threads.
 */
final class WallpaperRenderer implements GLWallpaperService.Renderer, SourceListener, FrameListener {

	/** Slots per ms: one picture every 10 s */
	static final float DRIFT = 0.0001f;
	/** How long a fling takes to ease back to the drift, in ms */
	private static final float FLING_EASE_MS = 1000.0f;
	private static final float SETTLE_MS = 150.0f;

	private static final FloatBuffer QUAD = floats(new float[] { -1, -1, 1, -1, -1, 1, 1, 1 });
	private static final FloatBuffer QUAD_TEXTURE = floats(new float[] { 0, 1, 1, 1, 0, 0, 1, 0 });

	private final OrientationAnimator animator;
	private final CacheCallback queue;
	private final Settings2 settings;
	private final Map<ImageItem, Integer> textures = new IdentityHashMap<ImageItem, Integer>();
	private final List<ImageItem> released = new ArrayList<ImageItem>();

	/** The slot at the centre of the screen, the one the strip starts on */
	private final float center = (CacheCallback.STRIP_SIZE - 1) / 2.0f;
	float pos = center;
	/** Slots per ms, positive forward */
	float velocity = DRIFT;
	/** Where pos eases to after a zoom or turn; NaN when free */
	private float settleTo = Float.NaN;
	private float downPos, pinchZoom = 1.0f;
	private long lastFrame = 0, lastWake = 0;
	private int progressDone, progressTotal;

	WallpaperRenderer(OrientationAnimator animator, CacheCallback queue, Settings2 settings) {
		this.animator = animator;
		this.queue = queue;
		this.settings = settings;
	}

	private static FloatBuffer floats(float[] values) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values).position(0);
		return buffer;
	}

	/** Pixels that one slot covers on the screen */
	private float pixelsPerSlot() {
		return Math.max(1.0f, animator.getAnimatedOffset() * animator.getScreenHeight() / 2.0f);
	}

	@Override
	public final synchronized void onSurfaceCreated() {
		// A new context holds none of the old textures
		textures.clear();
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
	}

	@Override
	public final synchronized void onSurfaceChanged(int width, int height) {
		GLES10.glViewport(0, 0, width, height);
		animator.setScreenSize(width, height);
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		float halfWidth = animator.getWidthScale() / 2, halfHeight = animator.getHeightScale() / 2;
		GLES10.glOrthof(-halfWidth, halfWidth, -halfHeight, halfHeight, -1, 1);
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
	}

	@Override
	public final synchronized void onDrawFrame() {
		long now = System.currentTimeMillis();
		animator.updateAnimation(now);
		float dt = lastFrame == 0 ? 0 : Math.min(100, now - lastFrame);
		lastFrame = now;
		if (now - lastWake > 1000) {
			// The loader waits when it finds no picture to load, and can miss a wake-up while it
			// backs off: wake it now and then
			lastWake = now;
			queue.request(0, true);
		}
		move(dt);
		for (ImageItem item : released) {
			Integer texture = textures.remove(item);
			if (texture != null) {
				GLES10.glDeleteTextures(1, new int[] { texture }, 0);
			}
			if (item.getBitmap() != null) {
				item.getBitmap().recycle();
			}
		}
		released.clear();

		GLES10.glClearColor(0, 0, 0, 1);
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT);
		GLES10.glLoadIdentity();
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, QUAD);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, QUAD_TEXTURE);
		GLES10.glPushMatrix();
		GLES10.glRotatef(animator.getAnimatedAngle(), 0, 0, 1);
		GLES10.glColor4f(1, 1, 1, animator.getCurrentAlpha());
		float slot = animator.getAnimatedOffset();
		synchronized (queue.strip) {
			int index = 0;
			for (ImageItem item : queue.strip) {
				drawPicture(item, (queue.firstSlot + index++ - pos) * slot, slot);
			}
		}
		GLES10.glPopMatrix();
		if (progressDone < progressTotal) {
			// A thin bar at the bottom while the sources load
			float halfWidth = animator.getWidthScale() / 2;
			float width = 2 * halfWidth * progressDone / progressTotal;
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
			GLES10.glColor4f(1, 1, 1, 0.8f);
			GLES10.glTranslatef(-halfWidth + width / 2, -0.99f, 0);
			GLES10.glScalef(width / 2, 0.01f, 1);
			GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
		}
	}

	/** Moves the strip by dt ms and keeps it STRIP_SIZE long around pos. */
	private void move(float dt) {
		if (!Float.isNaN(settleTo)) {
			pos += (settleTo - pos) * Math.min(1, dt / SETTLE_MS);
			if (Math.abs(settleTo - pos) < 0.001f) {
				pos = settleTo;
				settleTo = Float.NaN;
			}
		} else {
			pos += velocity * dt;
			velocity += (DRIFT - velocity) * Math.min(1, dt / FLING_EASE_MS);
		}
		synchronized (queue.strip) {
			if (queue.strip.isEmpty()) {
				return;
			}
			boolean front;
			if (pos - queue.firstSlot > center + 1) {
				released.add(queue.strip.removeFirst());
				queue.firstSlot++;
				front = true;
			} else if (queue.firstSlot + queue.strip.size() - 1 - pos > center + 1) {
				released.add(queue.strip.removeLast());
				front = false;
			} else {
				return;
			}
			// A picture that arrived after the strip was emptied is not replaced
			synchronized (queue.pending) {
				if (queue.strip.size() + queue.pending.front + queue.pending.back < CacheCallback.STRIP_SIZE) {
					queue.request(1, front);
				}
			}
		}
	}

	/** Draws the picture fitted into a square slot of side size, centred at x. */
	private void drawPicture(ImageItem item, float x, float size) {
		Bitmap bitmap = item.getBitmap();
		if (bitmap == null || bitmap.isRecycled()) {
			return;
		}
		Integer texture = textures.get(item);
		if (texture == null) {
			int[] names = new int[1];
			GLES10.glGenTextures(1, names, 0);
			texture = names[0];
			textures.put(item, texture);
			GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture);
			int filter = settings.smoothScale ? GLES10.GL_LINEAR : GLES10.GL_NEAREST;
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, filter);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, filter);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
			GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
			GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture);
		float scale = size / Math.max(bitmap.getWidth(), bitmap.getHeight());
		GLES10.glPushMatrix();
		GLES10.glTranslatef(x, 0, 0);
		GLES10.glRotatef(item.getRotation(), 0, 0, 1);
		GLES10.glScalef(bitmap.getWidth() * scale / 2, bitmap.getHeight() * scale / 2, 1);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
		GLES10.glPopMatrix();
	}

	@Override
	public final synchronized void onProgress(int done, int total) {
		progressDone = done;
		progressTotal = total;
	}

	@Override
	public final synchronized void onSourcesChanged() {
		for (ImageItem item : queue.refill()) {
			released.add(item);
		}
		pos = center;
		settleTo = Float.NaN;
	}

	@Override
	public final synchronized void onTouchDown() {
		velocity = 0;
		settleTo = Float.NaN;
		downPos = pos;
	}

	@Override
	public final synchronized void onTap(float x, float y) {
		animator.toggleZoom();
	}

	@Override
	public final synchronized void onRetouch(float x, float y) {
		downPos = Math.round(pos) + 1;
		pos = downPos;
	}

	@Override
	public final synchronized void onDrag(float dx, float dy, float vx, float vy) {
		pos = downPos - dx / pixelsPerSlot();
	}

	@Override
	public final synchronized void onFling(float vx, float vy) {
		velocity = -vx / 10.0f / pixelsPerSlot();
	}

	@Override
	public final synchronized void onPinch(float centerX, float centerY, float dx, float dy, float angle, float zoom) {
		pos = downPos - dx / pixelsPerSlot();
		pinchZoom = zoom;
	}

	@Override
	public final synchronized void onPinchEnd() {
		if ((pinchZoom > 1 && !animator.isZoomed()) || (pinchZoom < 1 && animator.isZoomed())) {
			animator.toggleZoom();
		}
		pinchZoom = 1.0f;
	}

	/** Both animations are done: the strip settles on the nearest whole picture. */
	@Override
	public final synchronized void onChange() {
		velocity = 0;
		settleTo = Math.round(pos);
	}
}
