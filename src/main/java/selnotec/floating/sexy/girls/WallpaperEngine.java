package selnotec.floating.sexy.girls;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import selnotec.floating.sexy.girls.helpers.GLWallpaperService;
import selnotec.floating.sexy.girls.settings.Settings2;

/**
 * The wallpaper's engine: joins the picture pool, the background loader, the strip, the renderer,
 * the touch gestures and the accelerometer.
 */
final class WallpaperEngine extends GLWallpaperService.GLEngine implements SensorEventListener {

	private final ScreenHost host;
	final Settings2 settings;
	final OrientationAnimator animator;
	final CacheCallback queue;
	final ImageSourcePool pool;
	final WallpaperRenderer renderer;
	private final SensorManager sensors;
	/** The quadrant the device is held in, -1 before the first reading */
	private int quadrant = -1;

	WallpaperEngine(GLWallpaperService service, ScreenHost host, Settings2 settings) {
		service.super();
		this.host = host;
		this.settings = settings;
		animator = new OrientationAnimator(settings);
		queue = new CacheCallback(host);
		pool = new ImageSourcePool(host, 1);
		renderer = new WallpaperRenderer(animator, queue, settings);
		setRenderer(renderer);
		pool.setProgressListener(renderer);
		animator.addListener(renderer);
		GestureHandler.init(host, renderer);
		sensors = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {
		super.onCreate(surfaceHolder);
		setTouchEventsEnabled(true);
		queue.diskCache.trimCache();
		// Asked before the pool loads, so that its onSourcesChanged asks for the strip anew
		queue.request(CacheCallback.STRIP_SIZE, true);
		LoaderTask.start(pool, CacheCallback.STRIP_SIZE);
		new Thread(new BitmapLoader(host.getContext(), queue, pool, settings), "BitmapLoader").start();
	}

	@Override
	public void onDestroy() {
		sensors.unregisterListener(this);
		queue.stopped = true;
		// Wakes the loader, which then sees stopped and ends
		queue.request(0, true);
		super.onDestroy();
	}

	@Override
	public void onVisibilityChanged(boolean visible) {
		super.onVisibilityChanged(visible);
		if (visible) {
			sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		} else {
			sensors.unregisterListener(this);
		}
	}

	@Override
	public void onTouchEvent(MotionEvent event) {
		GestureHandler.onTouchEvent(event);
	}

	/**
	 * Gravity along the device's axes tells how it is held: upright 0, turned clockwise 1, upside
	 * down 2, turned counter-clockwise 3. The scene turns the other way, so pictures stay upright.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1];
		int held = Math.abs(y) >= Math.abs(x) ? (y >= 0 ? 0 : 2) : (x < 0 ? 1 : 3);
		if (held != quadrant) {
			quadrant = held;
			synchronized (renderer) {
				animator.setOrientation(held);
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
