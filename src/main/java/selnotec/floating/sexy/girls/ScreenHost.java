/*
 * Abstracts the component that hosts the image screen, giving access to its context, content view,
 * window and settings, a way to run work on the UI thread, and attach, detach and reset hooks.
 */
package selnotec.floating.sexy.girls;

import android.content.Context;
import android.view.View;
import android.view.Window;

import selnotec.floating.sexy.girls.settings.Settings2;

public interface ScreenHost {


    public abstract Context getContext();
    
    public abstract View getContentView();

    public abstract Settings2 getSettings();

    public abstract void runOnUiThread(Runnable runnable);

    public abstract Window getWindow();

    public abstract void detach();

    public abstract void attach();
    
    public abstract void reset();
}
