package selnotec.floating.sexy.girls.exif;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads EXIF tags of a JPEG file through the platform's ExifInterface.
 */
public final class ExifReader {

    private final ExifInterface exif;

    /**
     * Throws when the platform has no ExifInterface.
     */
    public static void checkAvailable() throws ClassNotFoundException {
        Class.forName("android.media.ExifInterface");
    }

    public ExifReader(String path) throws IOException {
        exif = new ExifInterface(path);
    }

    /**
     * Returns 0 when the tag is absent or not a number.
     */
    public final int getAttributeInt(String tag) {
        return exif.getAttributeInt(tag, 0);
    }
}
