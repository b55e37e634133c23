package selnotec.floating.sexy.girls.model;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A picture file. Its id is made from the file's path so that it can name a cache file; the
 * rotation from the file's EXIF orientation is kept with the cached bitmap.
 */
public final class FileImageItem extends ImageItem {

    private final File file;
    private float rotation = 0.0f;

    public FileImageItem(File file) {
        this.file = file;
        setId(file.getAbsolutePath().replaceAll("[^A-Za-z0-9._]", "_"));
    }

    public final File getFile() {
        return file;
    }

    @Override
    public final float getRotation() {
        return rotation;
    }

    public final void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public final String getInfo() {
        return super.getInfo() + "\n" + rotation;
    }

    @Override
    public final void restore(String[] lines, Bitmap bitmap) {
        super.restore(lines, bitmap);
        if (lines.length > 3) {
            rotation = Float.parseFloat(lines[3].trim());
        }
    }
}
