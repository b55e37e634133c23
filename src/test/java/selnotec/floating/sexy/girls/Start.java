/*
 * Runs the live wallpaper and the home-screen widget under Robolectric and prints what they show
 * instead of asserting it. It reuses WallpaperTest's start, wait and stop helpers and WidgetTest's
 * HomeScreen shadow, so both runs go through the same lifecycle as the tests. wallpaper() can
 * first copy a folder's pictures into the app's download folder, waits for a full strip, then
 * lists every slot. widget() can first store a folder path in the settings preferences, then
 * creates one widget, prints what it shows, taps it and prints again.
 */
package selnotec.floating.sexy.girls;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import selnotec.floating.sexy.girls.model.FileImageItem;
import selnotec.floating.sexy.girls.model.ImageItem;

/**
 * Starts the program under Robolectric, as Android would, and prints what it shows (see README):
 * mvn test -Dtest=Start#wallpaper [-Dpictures=FOLDER], mvn test -Dtest=Start#widget [-Dpath=FOLDER]
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HomeScreen.class)
public class Start {

    @Test
    public void wallpaper() throws Exception {
        // Without -Dpictures nothing is copied, and the wallpaper runs with whatever its folders
        // already hold.
        String pictures = System.getProperty("pictures");
        if (pictures != null) {
            File download = WallpaperTest.appFolder("/download");
            for (File file : new File(pictures).listFiles()) {
                // Subfolders are skipped, and Files.copy without options throws if the download
                // folder already has a file of that name.
                if (file.isFile()) {
                    Files.copy(file.toPath(), new File(download, file.getName()).toPath());
                }
            }
            System.out.println("Pictures copied to " + download);
        }
        WallpaperEngine engine = WallpaperTest.start();
        WallpaperTest.awaitFullStrip(engine);
        // Gives the renderer another second of animation after the strip is full, before positions
        // are read.
        Thread.sleep(1000);
        // The animated offset is the spacing between slot centres, in the printout's units, where
        // the screen's height is 2.
        float slot = engine.animator.getAnimatedOffset();
        System.out.println("The strip, centred at slot " + engine.renderer.pos + ", each slot " + slot
                + " of the screen's height of 2:");
        // Holds the strip's own monitor while iterating, as WallpaperTest's checks do, so writers
        // that take the same lock cannot change it during the loop.
        synchronized (engine.queue.strip) {
            // firstSlot numbers the strip's first item, and later items count up from it.
            int index = engine.queue.firstSlot;
            for (ImageItem item : engine.queue.strip) {
                // A file item prints its path; any other item is a built-in picture whose id is
                // its resource id in decimal, so the id is parsed back and printed by entry name.
                String source = item instanceof FileImageItem ? ((FileImageItem) item).getFile().getPath()
                        : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(Integer.parseInt(item.getId()));
                // x is the slot's distance from the renderer's centre times the slot spacing: slot
                // 5 with pos 4.5 and spacing 0.9 is drawn at x 0.45.
                System.out.printf("  slot %d: %s, label %s, %dx%d, drawn at x %.2f, turned %.0f%n", index,
                        source, item.getLabel(), item.getBitmap().getWidth(), item.getBitmap().getHeight(),
                        (index - engine.renderer.pos) * slot, item.getRotation());
                index++;
            }
        }
        WallpaperTest.stop(engine);
    }

    @Test
    public void widget() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        if (System.getProperty("path") != null) {
            // commit() writes synchronously, so the widget created next already reads the new
            // path.
            context.getSharedPreferences("settings", 0).edit().putString("path", System.getProperty("path")).commit();
        }
        // Because of the class's @Config, the shadow extracted here is WidgetTest.HomeScreen.
        ShadowAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(context));
        int id = widgets.createWidget(WidgetPic.class, R.layout.widget_pic);
        System.out.println("The widget shows " + shown(widgets, id));
        widgets.getViewFor(id).findViewById(R.id.imageview).performClick();
        // Runs whatever the click queued on the main looper before the widget is read again.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Tapped, it shows " + shown(widgets, id));
    }

    /**
     * Names what the widget's image view shows: the path of an image set by URI, or otherwise the
     * entry name of the resource its drawable was created from.
     */
    private static String shown(ShadowAppWidgetManager widgets, int id) {
        ImageView view = widgets.getViewFor(id).findViewById(R.id.imageview);
        // mUri is ImageView's private field for an image set by URI; it is null when a resource
        // was set instead.
        Uri uri = ReflectionHelpers.getField(view, "mUri");
        return uri != null ? uri.getPath()
                : view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
