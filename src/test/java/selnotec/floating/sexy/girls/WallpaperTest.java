/*
 * Tests the wallpaper end to end under Robolectric: the strip the loader fills, the picture pool,
 * the on-disk cache, bitmap loading and URL decoding. The static helpers start, stop,
 * awaitFullStrip, appFolder and writeJpeg are shared with TouchTest and Start. A test that starts
 * an engine keeps it in the field, so tearDown stops it even after a failed assert. Pool and cache
 * tests create engines without starting them, only to reach their pool or disk cache.
 */
package selnotec.floating.sexy.girls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.SurfaceHolder;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import selnotec.floating.sexy.girls.model.FileImageItem;
import selnotec.floating.sexy.girls.model.IdImageItem;
import selnotec.floating.sexy.girls.model.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * Set only by tests that start an engine.
     */
    private WallpaperEngine engine;

    /** Starts the wallpaper as Android does, on a 480x800 surface. */
    static WallpaperEngine start() {
        // setupService creates the service and runs its onCreate before an engine is asked for.
        Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
        WallpaperEngine engine = (WallpaperEngine) wallpaper.onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        // Follows Android's order: create the engine, create the surface, give it a 480x800 size
        // in RGBX_8888, and only then make it visible.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBX_8888, 480, 800);
        engine.onVisibilityChanged(true);
        return engine;
    }

    static void stop(WallpaperEngine engine) {
        // Undoes start() in reverse: hidden first, then the surface, then the engine.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(engine.getSurfaceHolder());
        engine.onDestroy();
    }

    /** Waits up to 10 s until the strip holds all its pictures. */
    static void awaitFullStrip(WallpaperEngine engine) throws InterruptedException {
        // 200 tries of 50 ms give at most 10 s; the loop ends early once the strip is full, and
        // the assert below fails if it never fills.
        for (int i = 0; i < 200 && engine.queue.strip.size() < CacheCallback.STRIP_SIZE; i++) {
            Thread.sleep(50);
        }
        assertEquals(CacheCallback.STRIP_SIZE, engine.queue.strip.size());
    }

    static File appFolder(String sub) {
        Context context = RuntimeEnvironment.getApplication();
        // The folder is external storage plus the app_folder string plus sub; mkdirs creates any
        // missing parents, and a folder that already exists is fine.
        File folder = new File(Environment.getExternalStorageDirectory()
                + context.getString(R.string.app_folder) + sub);
        folder.mkdirs();
        return folder;
    }

    static void writeJpeg(File file, int width, int height, int colour) throws IOException {
        // The data is always JPEG, whatever extension the file name has.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void tearDown() {
        if (engine != null) {
            stop(engine);
        }
    }

    @Test
    public void wallpaperLoadsAndDrawsAFloatingStrip() throws Exception {
        engine = start();
        awaitFullStrip(engine);
        synchronized (engine.queue.strip) {
            for (ImageItem item : engine.queue.strip) {
                // Every strip picture, built-in or not, is scaled to a width of 128.
                assertEquals(128, item.getBitmap().getWidth());
            }
        }
        float before = engine.renderer.pos;
        Thread.sleep(300);
        // With no touch at all, the strip still drifts forward.
        assertTrue("the strip drifts forward", engine.renderer.pos > before);
    }

    @Test
    public void poolPicksByListSizeSlidesItsWindowAndShuffles() throws Exception {
        Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
        ImageSourcePool builtIn = ((WallpaperEngine) wallpaper.onCreateEngine()).pool;
        // No files exist yet in this test, so the pool holds only the 55 built-in pictures, whose
        // resource ids are consecutive from picture01.
        builtIn.reload(CacheCallback.STRIP_SIZE);
        // Without shuffle the built-in pictures come in order; previous() gives the one just behind
        for (int i = 0; i < CacheCallback.STRIP_SIZE; i++) {
            assertEquals(String.valueOf(R.drawable.picture01 + i), builtIn.pickNext().getId());
        }
        // The window slides both ways: after N nexts it covers picture01 to the Nth; previous
        // steps back past its start, wrapping to picture55, the last of the 55; and the next that
        // follows gives the Nth again, because the window's end also moved back one.
        assertEquals(String.valueOf(R.drawable.picture55), builtIn.pickPrevious().getId());
        assertEquals(String.valueOf(R.drawable.picture01 + CacheCallback.STRIP_SIZE - 1), builtIn.pickNext().getId());

        ImageSourcePool shuffled = ((WallpaperEngine) wallpaper.onCreateEngine()).pool;
        // Set after this engine was created, so the pool has to read shuffle when it reloads.
        wallpaper.getSettings().shuffle = true;
        shuffled.reload(CacheCallback.STRIP_SIZE);
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < 55; i++) {
            ids.add(shuffled.pickNext().getId());
        }
        // Shuffled or not, 55 picks visit each built-in picture exactly once, but not in the
        // built-in order.
        assertEquals(55, new HashSet<String>(ids).size());
        assertNotEquals(String.valueOf(R.drawable.picture01 + 1), ids.get(1));

        File download = appFolder("/download");
        new File(download, "sub").mkdirs();
        // All six hold JPEG data; the pool must choose by name, taking .jpg, .jpeg and .png in any
        // case and in subfolders, while skipping hidden files and other extensions.
        for (String name : new String[] { "a.jpg", "b.PNG", "c.jpeg", "sub/d.png", ".hidden.jpg", "notes.txt" }) {
            writeJpeg(new File(download, name), 8, 8, Color.RED);
        }
        // A new engine's pool reloads after the files exist, so it sees them.
        ImageSourcePool pool = ((WallpaperEngine) wallpaper.onCreateEngine()).pool;
        pool.reload(CacheCallback.STRIP_SIZE);
        Set<String> files = new HashSet<String>();
        int filePicks = 0;
        for (int i = 0; i < 2000; i++) {
            ImageItem item = pool.pickNext();
            if (item instanceof FileImageItem) {
                filePicks++;
                files.add(((FileImageItem) item).getFile().getName());
            }
        }
        assertEquals(Set.of("a.jpg", "b.PNG", "c.jpeg", "d.png"), files);
        // 4 files beside 55 pictures: about 135 of 2000
        assertTrue("file picks " + filePicks, filePicks > 70 && filePicks < 220);
    }

    @Test
    public void poolOfAPackageWhoseIdsDoNotMatchServesNothing() throws Exception {
        Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
        // Puts a WAPS_ID value into the package's meta-data before the engine is made; with it,
        // the pool serves null both forwards and backwards.
        shadowOf(wallpaper.getPackageManager()).getInternalMutablePackageInfo(wallpaper.getPackageName())
                .applicationInfo.metaData.putString("WAPS_ID", "w3f81c07a59ff1c8a6d");
        ImageSourcePool pool = ((WallpaperEngine) wallpaper.onCreateEngine()).pool;
        pool.reload(CacheCallback.STRIP_SIZE);
        assertNull(pool.pickNext());
        assertNull(pool.pickPrevious());
    }

    @Test
    public void poolReloadsWhileTheLoaderPicksWithoutDeadlock() throws Exception {
        Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
        // Each round races one pickNext against one reload on a fresh pool; joining with a 3 s
        // limit turns a deadlock into a failed assert instead of a hung test.
        for (int i = 0; i < 100; i++) {
            ImageSourcePool pool = ((WallpaperEngine) wallpaper.onCreateEngine()).pool;
            Thread loader = new Thread(pool::pickNext);
            Thread loaderTask = new Thread(() -> pool.reload(CacheCallback.STRIP_SIZE));
            loader.start();
            loaderTask.start();
            loader.join(3000);
            loaderTask.join(3000);
            assertFalse("deadlocked at start " + i, loader.isAlive() || loaderTask.isAlive());
        }
    }

    @Test
    public void loaderTurnsPicturesByTheirExifOrientation() throws Exception {
        // So many files beside the 55 built-in pictures that the strip surely holds some
        File download = appFolder("/download");
        for (int i = 0; i < 300; i++) {
            File file = new File(download, "turned" + i + ".jpg");
            writeJpeg(file, 16, 12, Color.BLUE);
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            // With EXIF orientation 6 on every file, each file item in the strip must carry
            // rotation 270.
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
            exif.saveAttributes();
        }
        engine = start();
        awaitFullStrip(engine);
        int files = 0;
        synchronized (engine.queue.strip) {
            for (ImageItem item : engine.queue.strip) {
                if (item instanceof FileImageItem) {
                    files++;
                    assertEquals(270.0f, item.getRotation(), 0.0f);
                }
            }
        }
        assertTrue(files > 0);
    }

    @Test
    public void secondStartServesPicturesFromTheDiskCache() throws Exception {
        engine = start();
        awaitFullStrip(engine);
        stop(engine);
        // Replace every cached bitmap, so that what comes from the cache can be told apart
        File[] cached = new File(appFolder(RuntimeEnvironment.getApplication().getString(R.string.cache_folder)), "bmp").listFiles();
        assertTrue(cached.length >= CacheCallback.STRIP_SIZE);
        for (File file : cached) {
            // The cached bitmaps become 128x64, while fresh loads are not 64 high, so a strip made
            // of 64-high bitmaps shows that each one came from the cache.
            writeJpeg(file, 128, 64, Color.GREEN);
        }
        engine = start();
        awaitFullStrip(engine);
        synchronized (engine.queue.strip) {
            for (ImageItem item : engine.queue.strip) {
                assertEquals(64, item.getBitmap().getHeight());
            }
        }
    }

    @Test
    public void diskCacheForgetsAnEntryWhoseBitmapIsGoneAndRunsWithoutAFolder() throws Exception {
        // As on a device, a missing file decodes to null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        File root = appFolder(RuntimeEnvironment.getApplication().getString(R.string.cache_folder));
        // An info file holds the bitmap's path, an empty line and the id, and is named id-width,
        // here 7 at width 128; its bitmap is never written.
        File info = new File(root, "7-128.info");
        try (OutputStream out = new FileOutputStream(info)) {
            out.write((root + "/bmp/7-128.jpg\n\n7").getBytes());
        }
        Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
        DiskCache cache = ((WallpaperEngine) wallpaper.onCreateEngine()).queue.diskCache;
        // The info file alone is enough for the entry to count as present.
        assertTrue(cache.containsEntry("7", 128));
        IdImageItem item = new IdImageItem();
        item.setId("7");
        // Loading the entry finds no bitmap, so it returns null and drops the entry, after which
        // containsEntry is false.
        assertNull(cache.loadEntry(info, item));
        assertFalse(cache.containsEntry("7", 128));

        // The app folder is a plain file, so the cache folder cannot be made
        File appFolder = root.getParentFile();
        for (File file : root.listFiles()) {
            file.delete();
        }
        root.delete();
        appFolder.delete();
        appFolder.createNewFile();
        DiskCache unwritable = ((WallpaperEngine) wallpaper.onCreateEngine()).queue.diskCache;
        item.setBitmap(Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888));
        unwritable.saveBitmap(item);
        assertFalse(unwritable.containsEntry("7", 128));
    }

    @Test
    public void builtInPictureLoadsAgainAfterItsBitmapIsRecycled() {
        Context context = RuntimeEnvironment.getApplication();
        // Scaled to 128 once, then loaded at full size and recycled, as the renderer releases it
        BitmapUtils.loadScaledResource(context, R.drawable.picture01, 128, null);
        Bitmap full = BitmapUtils.loadScaledResource(context, R.drawable.picture01, 256, null);
        assertFalse(full.isRecycled());
        full.recycle();
        // The second 256 load must not hand back the bitmap that was just recycled.
        assertFalse(BitmapUtils.loadScaledResource(context, R.drawable.picture01, 256, null).isRecycled());
    }

    @Test
    public void trimCacheKeepsTheNewest501Entries() throws Exception {
        File root = appFolder(RuntimeEnvironment.getApplication().getString(R.string.cache_folder));
        File bitmaps = new File(root, "bmp");
        bitmaps.mkdirs();
        long now = System.currentTimeMillis();
        // Info file i is dated 1000 s plus i seconds in the past, so entry 0 is the newest and 599
        // the oldest.
        for (int i = 0; i < 600; i++) {
            File bitmap = new File(bitmaps, i + "-128.jpg");
            bitmap.createNewFile();
            File info = new File(root, i + "-128.info");
            try (OutputStream out = new FileOutputStream(info)) {
                out.write((bitmap.getPath() + "\n\n" + i).getBytes());
            }
            info.setLastModified(now - 1000000L - i * 1000L);
        }
        Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
        DiskCache cache = ((WallpaperEngine) wallpaper.onCreateEngine()).queue.diskCache;
        // Trimming keeps the 500 newest info files, 0 to 499, and deletes both the info file and
        // the bitmap of every older entry.
        cache.trimCache();
        // The bitmap folder, the newest of all, and the 500 newest info files
        assertEquals(501, root.listFiles().length);
        assertTrue(new File(root, "499-128.info").exists());
        assertFalse(new File(root, "500-128.info").exists());
        assertFalse(new File(bitmaps, "500-128.jpg").exists());
        // Bitmaps 0 to 499 survive alongside their info files.
        assertEquals(500, bitmaps.listFiles().length);
        assertTrue(cache.containsEntry("0", 128));
    }

    @Test
    public void decodeUrlJoinsTheBlocksOfALargeDownload() throws Exception {
        // Seeded random pixels barely compress, so this lossless PNG stays larger than the 8192
        // bytes the test requires.
        BufferedImage noise = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(1);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                noise.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(noise, "png", png);
        byte[] body = png.toByteArray();
        assertTrue(body.length > 8192);
        // Port 0 lets the system pick a free port, which is read back for the URL below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            // The exact body length goes in the header, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            Bitmap bitmap = BitmapLoader.decodeUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/picture.png", null);
            assertNotNull(bitmap);
            assertEquals(64, bitmap.getWidth());
            // PNG is lossless, so the bottom-right pixel, the last to be decoded, must match
            // exactly, including full opacity.
            assertEquals(noise.getRGB(63, 63) | 0xff000000, bitmap.getPixel(63, 63));
        } finally {
            server.stop(0);
        }
    }
}
