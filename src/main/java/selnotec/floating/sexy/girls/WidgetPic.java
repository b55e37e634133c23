/*
 * A home-screen widget that shows a randomly chosen picture on each update. Pictures come from a
 * number of consecutive built-in drawables (5 unless stored as "opic") plus the .png files in a
 * folder named by the "path" preference. Tapping the picture broadcasts an update to this
 * provider, so every tap picks a new picture. State is kept in instance fields.
 */
package selnotec.floating.sexy.girls;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import java.io.File;

public class WidgetPic extends AppWidgetProvider {
	
	/**
	 * Built-in pictures are addressed as this id plus an offset in [0, builtInPicCount), so those
	 * resources must have consecutive ids.
	 */
	private int firstPictureResId = R.drawable.widget;
	
	private File[] picFiles;
	private int totalPicCount;
	private int builtInPicCount;
	private int randomIndex;
	private int picIndex;
	private boolean loadingPics;

	public WidgetPic() {
		totalPicCount = 5;
		builtInPicCount = totalPicCount;
		randomIndex = 0;
		picIndex = 0;
		picFiles = null;
		loadingPics = false;
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		if (!loadingPics) {
			SharedPreferences settingsPref = context.getSharedPreferences("settings",
					Context.MODE_PRIVATE);
			String picsPath = settingsPref.getString("path", "");
			builtInPicCount = settingsPref.getInt("opic", 5);
			loadingPics = true;
			// An empty path means only built-in pictures are used.
			if ("".equals(picsPath)) {
				picFiles = null;
			} else {
				File f = new File(picsPath);
				// If the folder is missing, picFiles keeps its earlier value, which is null on a
				// new instance.
				if (f.exists() && f.isDirectory()) {
					PngFileFilter filter = new PngFileFilter(this, ".png");
					picFiles = f.listFiles(filter);
				}
			}
			loadingPics = false;
			if (picFiles != null) {
				totalPicCount = builtInPicCount + picFiles.length;
			} else {
				totalPicCount = builtInPicCount;
			}
		}

		ComponentName n = new ComponentName(context, WidgetPic.class);
		RemoteViews v = new RemoteViews(context.getPackageName(),
				R.layout.widget_pic);
		Intent i = new Intent(context, WidgetPic.class);
		i.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		i.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
		// Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an earlier matching
		// intent, so taps carry the latest widget ids.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, i,
				PendingIntent.FLAG_UPDATE_CURRENT);
		loadingPics = true;

		// Math.random() is in [0, 1), so with 5 built-ins this gives 0 to 4.
		this.randomIndex = (int) (Math.random() * this.builtInPicCount);
		if (picFiles != null && picFiles.length > 0) {
			// When the pick lands on a built-in, randomIndex chooses which one. Each of the
			// built-ins and files therefore comes up with chance 1/totalPicCount.
			this.picIndex = (int) (Math.random() * this.totalPicCount);
			if (this.picIndex > this.builtInPicCount - 1) {
				// Subtracting builtInPicCount maps the pick onto the file array. With 5 built-ins,
				// pick 6 shows picFiles[1].
				v.setImageViewUri(R.id.imageview, Uri.parse(picFiles[this.picIndex - this.builtInPicCount].getAbsolutePath()));
			} else {
				v.setImageViewResource(R.id.imageview, this.firstPictureResId + this.randomIndex);
			}
		} else {
			v.setImageViewResource(R.id.imageview, this.firstPictureResId + this.randomIndex);
		}
		loadingPics = false;
		v.setOnClickPendingIntent(R.id.imageview, pi);
		// Updating by component name refreshes every instance of this widget, not only the ids
		// passed in.
		appWidgetManager.updateAppWidget(n, v);
	}
}
