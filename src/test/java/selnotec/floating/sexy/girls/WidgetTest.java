/*
 * Checks the home-screen widget under Robolectric: a new widget shows one of the built-in widget
 * pictures, tapping it broadcasts an update to its provider, and with a folder set it shows only
 * that folder's .png files. HomeScreen sends an update addressed to a provider on to each of that
 * provider's widgets, so views read back from the shadow show what the provider set. Start uses
 * the same shadow.
 */
package selnotec.floating.sexy.girls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest {

    /** The home screen: an update for a provider reaches each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // The provider's widget ids are looked up at each update, so a widget created later
            // also receives the views of the next update.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private ImageView addWidget(ShadowAppWidgetManager widgets) {
        // Creates a widget of the WidgetPic provider with its layout and returns the image view
        // whose content the tests read.
        int id = widgets.createWidget(WidgetPic.class, R.layout.widget_pic);
        return (ImageView) widgets.getViewFor(id).findViewById(R.id.imageview);
    }

    @Test
    public void widgetShowsABuiltInPictureAndATapUpdatesIt() {
        ShadowAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(context));
        ImageView view = addWidget(widgets);
        int shown = shadowOf(view.getDrawable()).getCreatedFromResId();
        // The built-in widget pictures are the five resources whose ids start at
        // R.drawable.widget.
        assertTrue("shows " + shown, shown >= R.drawable.widget && shown < R.drawable.widget + 5);

        view.performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The tap's update is the last broadcast sent, addressed by action and by the provider's
        // class name.
        Intent update = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertEquals(WidgetPic.class.getName(), update.getComponent().getClassName());
    }

    @Test
    public void widgetShowsOnlyThePngsOfItsFolder() throws Exception {
        File folder = new File(context.getCacheDir(), "pictures");
        folder.mkdirs();
        for (String name : new String[] { "one.png", "two.png", "notes.txt", "three.jpg" }) {
            // All four hold JPEG data, so only their names tell .png files from the others.
            WallpaperTest.writeJpeg(new File(folder, name), 8, 8, 0xff00ff00);
        }
        context.getSharedPreferences("settings", 0).edit()
                .putString("path", folder.getPath()).putInt("opic", 0).commit();
        ShadowAppWidgetManager widgets = Shadow.extract(AppWidgetManager.getInstance(context));
        // Ten widgets in a row must each show one of the two .png files, never the .txt or .jpg
        // file.
        for (int i = 0; i < 10; i++) {
            Uri shown = ReflectionHelpers.getField(addWidget(widgets), "mUri");
            assertTrue("shows " + shown, shown.getPath().endsWith("/one.png") || shown.getPath().endsWith("/two.png"));
        }
    }
}
