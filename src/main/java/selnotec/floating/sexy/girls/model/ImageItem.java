package selnotec.floating.sexy.girls.model;

import android.graphics.Bitmap;

/**
 * One picture of a source. Its id names its disk cache entry, so it must be usable in a file name;
 * getSource and getCacheName give the same id. The info that the disk cache keeps after the first
 * line of an info file is the title and the label, one a line.
 */
public abstract class ImageItem {

    private String id;
    private String title = "";
    private String label = "";
    private Bitmap bitmap;

    public final String getId() {
        return id;
    }

    public final void setId(String id) {
        this.id = id;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getLabel() {
        return label;
    }

    public final void setLabel(String label) {
        this.label = label;
    }

    public final Bitmap getBitmap() {
        return bitmap;
    }

    public final void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The bitmap loaded at 256 for smooth scaling; getBitmap returns it too. */
    public final void setSmoothBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public final String getSource() {
        return id;
    }

    public final String getCacheName() {
        return id;
    }

    /** The address of the picture at 128; null for a picture that is not fetched. */
    public String getUrl() {
        return null;
    }

    /** The address of the picture at 256; null for a picture that is not fetched. */
    public String getSmoothUrl() {
        return null;
    }

    /** The rotation in degrees that the picture is drawn with. */
    public float getRotation() {
        return 0.0f;
    }

    public String getInfo() {
        return title + "\n" + label;
    }

    /**
     * Takes back what getInfo wrote, from the lines of an info file (line 0 is the bitmap's path),
     * and the bitmap decoded from the cache.
     */
    public void restore(String[] lines, Bitmap bitmap) {
        if (lines.length > 1) {
            title = lines[1];
        }
        if (lines.length > 2) {
            label = lines[2];
        }
        this.bitmap = bitmap;
    }
}
