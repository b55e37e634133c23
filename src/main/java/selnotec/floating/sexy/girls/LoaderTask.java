package selnotec.floating.sexy.girls;

/**
 * Runs ImageSourcePool.reload on a new thread, keeping scanning off the caller's thread. The start
 * index becomes every cursor's offset.
 */
public final class LoaderTask
        implements Runnable {

    private ImageSourcePool pool;
    private int startIndex;

    private LoaderTask(ImageSourcePool pool, int startIndex) {
        this.pool = pool;
        this.startIndex = startIndex;
    }

    public static void start(ImageSourcePool pool, int startIndex) {
        (new Thread(new LoaderTask(pool, startIndex))).start();
    }

    @Override
    public final void run() {
        pool.reload(startIndex);
    }

}
