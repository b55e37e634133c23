/*
 * Marks a held touch as a long press and posts a host refresh to the UI thread.
 */
package selnotec.floating.sexy.girls;

import java.util.TimerTask;

import selnotec.floating.sexy.girls.ui.HostRefresher;

final class LongPressTask extends TimerTask {
	@Override
	public final void run() {
		GestureHandler.touchState = 2;
		GestureHandler.host.runOnUiThread(new HostRefresher(GestureHandler.host));
	}
}
