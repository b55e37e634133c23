package selnotec.floating.sexy.girls.model;

/**
 * Hears how far a picture has been loaded, in percent.
 */
public interface ImageDownloader {
    public void onProgress(int percent);
}
