/*
 * A live wallpaper service that creates a rendering engine with a settings store named
 * "wallpapersettings" and serves as that engine's screen host. A wallpaper has no window or
 * content view, so those return null, and the attach, detach and reset hooks do nothing.
 * runOnUiThread discards its action, so tasks posted through this host never run. The points
 * callbacks ignore what they receive.
 */
package selnotec.floating.sexy.girls;

import android.content.Context;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.view.Window;

import com.waps.UpdatePointsNotifier;

import selnotec.floating.sexy.girls.helpers.GLWallpaperService;
import selnotec.floating.sexy.girls.settings.Settings2;

public class Wallpaper extends GLWallpaperService implements ScreenHost, UpdatePointsNotifier {
	
	@Override
	public WallpaperService.Engine onCreateEngine() {
		// Each new engine gets a fresh settings object, and getSettings returns the most recently
		// created one.
		settings = new Settings2("wallpapersettings");
		return new WallpaperEngine(this, this, settings);
	}

	@Override
	public final Context getContext() {
		return Wallpaper.this;
	}

	@Override
	public void getUpdatePoints(String currencyName, int pointTotal) {
	}

	@Override
	public void getUpdatePointsFailed(String error) {
	}

	Settings2 settings;
	
	@Override
	public final Settings2 getSettings() {
		return settings;
	}
	
	@Override
	public final View getContentView() {
		return null;
	}

	@Override
	public Window getWindow() {
		return null;
	}

	@Override
	public final void attach() {}

	@Override
	public final void detach() {}

	@Override
	public final void reset() {}

	@Override
	public void runOnUiThread(Runnable action) {}

}
