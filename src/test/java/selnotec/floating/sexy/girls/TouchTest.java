/*
 * Drives the wallpaper engine's touch handling with hand-made MotionEvents and its orientation
 * handling with a fake accelerometer, then checks the state of its animator, renderer and
 * settings. Each test gets a fresh engine on a 480x800 surface from WallpaperTest.start, and
 * tearDown stops it. The engine animates on its own, so tests wait with Thread.sleep and their
 * timing bounds are in wall-clock milliseconds.
 */
package selnotec.floating.sexy.girls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

/** Touch, orientation and zoom through the engine's own events. */
@RunWith(RobolectricTestRunner.class)
public class TouchTest {

    private WallpaperEngine engine;

    @Before
    public void setUp() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is registered before start(), so the sensor already exists whenever
        // the engine asks for it.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        engine = WallpaperTest.start();
        // Lets the first turn, made by the surface size, end
        Thread.sleep(700);
    }

    @After
    public void tearDown() {
        WallpaperTest.stop(engine);
    }

    /**
     * Every event has down and event time 0, so the sleeps between calls are the only time that
     * passes between events.
     */
    private void touch(int action, float x, float y) {
        engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Builds one event with two pointers, ids 0 and 1, both at y 400 and at the two given x
     * values.
     */
    private void pinch(int action, float x1, float x2) {
        PointerProperties[] ids = new PointerProperties[2];
        PointerCoords[] at = new PointerCoords[2];
        float[] xs = { x1, x2 };
        for (int i = 0; i < 2; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            at[i] = new PointerCoords();
            at[i].x = xs[i];
            at[i].y = 400;
        }
        // After the pointers come metaState 0, buttonState 0, x and y precision 1, then deviceId,
        // edgeFlags, source and flags all 0.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void tapTogglesZoomAndSettingsKeepIt() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 240, 400);
        touch(MotionEvent.ACTION_UP, 240, 400);
        Thread.sleep(400);
        assertTrue(engine.animator.isZoomed());
        assertTrue(engine.settings.zoomed);
    }

    @Test
    public void dragMovesTheStripAndFlingSpeedsItOn() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 400, 400);
        float down = engine.renderer.pos;
        Thread.sleep(20);
        touch(MotionEvent.ACTION_MOVE, 300, 400);
        Thread.sleep(20);
        touch(MotionEvent.ACTION_MOVE, 200, 400);
        // 200 px to the left of a slot of 1.8 / 2 * 800 = 720 px
        assertEquals(down + 200 / 720f, engine.renderer.pos, 0.02f);
        Thread.sleep(20);
        touch(MotionEvent.ACTION_MOVE, 100, 400);
        touch(MotionEvent.ACTION_UP, 100, 400);
        // Three 100 px moves 20 ms apart, then the release, must leave the strip moving more than
        // ten times its idle drift.
        assertTrue(engine.renderer.velocity > 10 * WallpaperRenderer.DRIFT);
        Thread.sleep(400);
        assertFalse("a drag is no tap", engine.animator.isZoomed());
    }

    @Test
    public void longPressGivesNoTap() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 240, 400);
        Thread.sleep(1200);
        touch(MotionEvent.ACTION_UP, 240, 400);
        Thread.sleep(400);
        assertFalse(engine.animator.isZoomed());
    }

    @Test
    public void pinchSpreadZooms() throws Exception {
        touch(MotionEvent.ACTION_DOWN, 200, 400);
        // The second finger's index 1 is shifted into the action's pointer-index bits; the fingers
        // then spread from 100 px apart to 200 px.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200, 300);
        pinch(MotionEvent.ACTION_MOVE, 150, 350);
        touch(MotionEvent.ACTION_UP, 150, 400);
        // There is no wait here, so the spread itself must set the zoom before the last finger
        // lifts.
        assertTrue(engine.animator.isZoomed());
    }

    @Test
    public void turningTheDeviceTurnsTheSceneOver500Ms() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Gravity along +x: the device is turned counter-clockwise, so the scene turns clockwise
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] { 9.8f, 0, 0 }).build());
        // The turn starts at once on the sensor event; at 250 ms it is partway to -90 degrees, and
        // by 800 ms it has ended at exactly -90.
        assertTrue(engine.animator.isTransitioning());
        Thread.sleep(250);
        assertTrue(engine.animator.getAnimatedAngle() < 0 && engine.animator.getAnimatedAngle() > -90);
        Thread.sleep(550);
        assertFalse(engine.animator.isTransitioning());
        assertEquals(-90f, engine.animator.getAnimatedAngle(), 0f);
    }
}
