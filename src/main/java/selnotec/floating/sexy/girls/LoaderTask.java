package selnotec.floating.sexy.girls;

/**
 * Runs ImageSourcePool.reload on a new thread, keeping scanning off the caller's thread. The id
 * becomes every cursor's offset.
 */
public final class LoaderTask
        implements Runnable {

    private ImageSourcePool loader;
    private int index;

    private LoaderTask(ImageSourcePool loader, int id) {
        this.loader = loader;
        this.index = id;
    }

    public static void start2(ImageSourcePool loader, int id) {
        (new Thread(new LoaderTask(loader, id))).start();
    }

    @Override
    public final void run() {
        loader.reload(index);
    }

}
