/*
 * Decodes bitmaps from app resources or files and shrinks them so the longer side fits a target
 * size, reporting coarse progress steps to an optional ImageDownloader. Both loaders hand the
 * decoded image to scaleBitmap only when its longer side exceeds the target, and return it
 * unchanged otherwise. scaleBitmap draws the image onto a new ARGB_8888 bitmap and recycles its
 * input, so callers must not reuse a bitmap they pass to it. decodeScaled first reads only the
 * image bounds, picks a power-of-two sample size to cut memory, and retries once at half
 * resolution if decoding throws.
 */
package selnotec.floating.sexy.girls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.File;

import selnotec.floating.sexy.girls.model.ImageDownloader;

public final class BitmapUtils {

    /**
     * Decodes a bitmap of its own, so that recycling it leaves the resource's cached drawable
     * intact. Images whose longer side is above scaleSize are shrunk to it; others are returned as
     * they are. Progress runs from 10 to 90.
     */
    public static Bitmap loadScaledResource(Context context, int id, int scaleSize,
            ImageDownloader progress) {
        reportProgress(progress, 10);
        Bitmap image = BitmapFactory.decodeResource(context.getResources(), id);
        int width = image.getWidth();
        int height = image.getHeight();
        reportProgress(progress, 30);
        reportProgress(progress, 50);
        Bitmap scaledBitmap = null;
        if (image != null) {
            int longer = Math.max(width, height);
            reportProgress(progress, 70);
            if (longer > scaleSize) {
                scaledBitmap = scaleBitmap(image, scaleSize);
            } else {
                scaledBitmap = image;
            }
            reportProgress(progress, 90);
        }
        return scaledBitmap;
    }

    /**
     * Uses one factor, scale divided by the longer side, for both sides, which keeps the aspect
     * ratio. E.g. 1000x500 at scale 480 gives factor 0.48 and a 480x240 result; the int casts
     * truncate any fraction.
     */
    public static Bitmap scaleBitmap(Bitmap original, int scale) {
        int width = original.getWidth();
        int height = original.getHeight();
        float mScale = (float) scale / Math.max(width, height);
        Bitmap scaledBitmap = Bitmap.createBitmap((int) (width * mScale), (int) (height * mScale),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        Rect rect = new Rect(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight());
        // A null source rect draws the whole original into rect, and the filter flag smooths the
        // resampling.
        canvas.drawBitmap(original, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
        // The input is recycled here, so only the returned bitmap stays usable.
        original.recycle();
        return scaledBitmap;
    }

    public static Bitmap decodeScaled(File file, int scale, ImageDownloader progress) {
        Bitmap scaledBitmap = null;
        String filename = file.getAbsolutePath();
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        reportProgress(progress, 10);
        // In bounds-only mode decodeFile allocates no pixels and only fills outWidth and
        // outHeight, so the sample size can be chosen before any pixel memory is spent.
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, bmpFactoryOptions);
        int width = bmpFactoryOptions.outWidth;
        int height = bmpFactoryOptions.outHeight;
        int longer = Math.max(width, height);
        reportProgress(progress, 20);
        // Switched off again so the next decodeFile call returns real pixels.
        bmpFactoryOptions.inJustDecodeBounds = false;
        bmpFactoryOptions.inDither = true;
        bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Subsamples only when width+height exceeds 1.5×scale, and halves only a longer side of
        // at least 2×scale. E.g. 4000x3000 at scale 480 gives ratio 8 and sample size 8; that
        // decodes 500x375, which is then scaled to 480x360.
        if (width + height > scale * 1.5f) {
            int ratio = longer / scale;
            // ratio uses integer division, so a longer side below 2×scale gives ratio 1 and sample
            // size 1. A ratio of exactly 6 is not above 6 and falls to the branch above 3, giving
            // 4.
            int sampleSize = ratio > 1 ? 2 : 1;
            if (ratio > 24) {
                sampleSize = 32;
            } else if (ratio > 12) {
                sampleSize = 16;
            } else if (ratio > 6) {
                sampleSize = 8;
            } else if (ratio > 3) {
                sampleSize = 4;
            }
            bmpFactoryOptions.inSampleSize = sampleSize;
        }
        Bitmap originalBitmap = null;
        try {
            originalBitmap = BitmapFactory.decodeFile(filename, bmpFactoryOptions);
        } catch (Throwable e) {
        	// Retry once at half the resolution, e.g. after running out of memory
        	reportProgress(progress, 40);
            // Doubling the sample size halves each decoded side.
            bmpFactoryOptions.inSampleSize *= 2;
            try {
                originalBitmap = BitmapFactory.decodeFile(filename, bmpFactoryOptions);
            } catch (Throwable e2) {
                originalBitmap = null;
                // Both attempts failed, so progress jumps to 100 and null is returned.
                reportProgress(progress, 100);
            }
        }
        reportProgress(progress, 60);
        if (originalBitmap != null) {
        	reportProgress(progress, 80);
            if (longer > scale) {
                scaledBitmap = scaleBitmap(originalBitmap, scale);
            } else {
                scaledBitmap = originalBitmap;
            }
            reportProgress(progress, 90);
        }
        return scaledBitmap;
    }

    /**
     * Forwards only when a listener is present, which lets every loader accept a null progress
     * argument.
     */
    public static void reportProgress(ImageDownloader progress, int position) {
        if (progress != null) {
            progress.onProgress(position);
        }
    }
}
