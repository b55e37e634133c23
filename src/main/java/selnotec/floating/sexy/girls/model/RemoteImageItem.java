package selnotec.floating.sexy.girls.model;

/**
 * A picture fetched over HTTP: the thumbnail at 128 and the preview at 256 are the ones loaded.
 */
public final class RemoteImageItem extends ImageItem {

    private String thumbnailUrl, previewUrl, imageUrl, fullImageUrl;

    public final void setThumbnailUrl(String url) {
        thumbnailUrl = url;
    }

    public final void setPreviewUrl(String url) {
        previewUrl = url;
    }

    public final void setImageUrl(String url) {
        imageUrl = url;
    }

    public final void setFullImageUrl(String url) {
        fullImageUrl = url;
    }

    @Override
    public final String getUrl() {
        return thumbnailUrl;
    }

    @Override
    public final String getSmoothUrl() {
        return previewUrl;
    }
}
