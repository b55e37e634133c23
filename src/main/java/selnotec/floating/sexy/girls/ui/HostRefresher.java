package selnotec.floating.sexy.girls.ui;

import selnotec.floating.sexy.girls.ScreenHost;

/**
 * Posted to the host's UI thread after a long press, so that the host resets itself there.
 */
public final class HostRefresher implements Runnable {

    private final ScreenHost host;

    public HostRefresher(ScreenHost host) {
        this.host = host;
    }

    @Override
    public final void run() {
        host.reset();
    }
}
