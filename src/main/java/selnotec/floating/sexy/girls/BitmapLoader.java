/*
 * Loads bitmaps for image items on a background thread and hands each finished item to a callback.
 * The run loop makes two passes per cycle. The first takes items from the pool's next side while
 * the pending queue reports front work, and the second takes them from the previous side while it
 * reports back work. An item is served from the disk cache when an entry exists. Otherwise it is
 * decoded by kind: a drawable resource id, a local file (with EXIF rotation), or a downloaded URL
 * scaled down to 256 or 128 pixels. When a cycle finds no more work, the thread waits on the
 * pending queue's monitor until it is notified or stopped.
 */
package selnotec.floating.sexy.girls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import selnotec.floating.sexy.girls.exif.ExifReader;
import selnotec.floating.sexy.girls.model.FileImageItem;
import selnotec.floating.sexy.girls.model.IdImageItem;
import selnotec.floating.sexy.girls.model.ImageDownloader;
import selnotec.floating.sexy.girls.model.ImageItem;
import selnotec.floating.sexy.girls.settings.Settings2;

public final class BitmapLoader implements Runnable {
	/**
	 * Shared by every loader. The probe below sets it once, and it is cleared later if reading
	 * EXIF throws anything other than IOException, so all later files skip the rotation step.
	 */
	static boolean exifSupported = false;

	static {
		try {
			// Probes whether EXIF reading is available; without it images are not auto-rotated
			ExifReader.checkAvailable();
			exifSupported = true;
		} catch (Throwable e) {
			exifSupported = false;
		}
	}

	/**
	 * Supplies the stopped flag, the pending work object (also the monitor waited on), the disk
	 * cache and the host settings that run() reads.
	 */
	CacheCallback queue;
	Context context;
	ImageSourcePool pool;
	Settings2 settings;
	
	public BitmapLoader(Context context, CacheCallback queue, ImageSourcePool pool, Settings2 settings) {
		this.queue = queue;
		this.pool = pool;
		this.settings = settings;
		this.context = context;
	}

	/**
	 * Reads the whole response into memory, then decodes it. A bad URL, a failed download,
	 * undecodable bytes or any Throwable gives null.
	 */
	public static Bitmap decodeUrl(final String url, ImageDownloader outputDownloader) {
		try {
			byte[] downloadedBytes = HttpDownloader.download(new URL(url), "Floating image/Android", outputDownloader);

			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inPreferredConfig = Bitmap.Config.ARGB_8888;
			return BitmapFactory.decodeByteArray(downloadedBytes, 0, downloadedBytes.length, o);
		} catch (Exception e) {
		} catch (Throwable t) {
		}
		return null;
	}

	@Override
	public final void run() {
		// Android thread priorities run from -20 (highest) to 19 (lowest), so a positive value
		// keeps decoding behind interactive work.
		android.os.Process.setThreadPriority(15);
		// This outer loop only restarts the work after an exception. Normal exits are the returns
		// on stop or interrupt and the break below.
		while (true) {
			try {
				// Two passes: the first serves the front end of the queue,
				// the second serves the back end

				while (!queue.stopped) {
					for (int loop = 0; loop < 2; loop++) {
						// The condition is re-checked after every item, so each continue re-tests
						// whether that side of the queue still has work.
						while (loop == 0 ? queue.pending.hasFrontWork() : queue.pending.hasBackWork()) {
							if (queue.stopped) {
								return;
							}
							ImageItem i = loop == 0 ? pool.pickNext() : pool.pickPrevious();

							// A null pick sleeps 100 ms and ends this pass; the thread does not
							// wait on the monitor here.
							if (i == null) {
								// Nothing to load, back off briefly
								Thread.sleep(100L);
								break;
							}
							// A recycled bitmap counts as missing, so the item is loaded again.
							if (i.getBitmap() != null && !i.getBitmap().isRecycled()) {
								// Already loaded, continue to next
								continue;
							}

							// First check disk cache for the image
							boolean canLoadFromCache = queue.diskCache.containsEntry(i.getSource(), queue.host.getSettings().smoothScale ? 256 : 128);
							if (canLoadFromCache) {
								boolean front = loop == 0;
								int reqSize = queue.host.getSettings().smoothScale ? 256 : 128;
								// Cache hits go through the cache's own callback with false as the
								// second argument, where the fresh-load paths below pass true.
								queue.diskCache.callback.imageLoaded(queue.diskCache.loadEntry(
										(File) queue.diskCache.entriesByName.get(i.getCacheName() + "-" + reqSize + ".info"), i),
										false, front);
								continue;
							}
							if (i.getBitmap() != null && !i.getBitmap().isRecycled()) {
								// Already loaded, continue to next loop cycle
								break;
							}

							// Drawable resource
							if (i instanceof IdImageItem) {
								IdImageItem ii = (IdImageItem) i;
								boolean front = loop == 0;
								int reqSize = settings.smoothScale ? 256 : 128;

								// The item's source string is parsed as a resource id. A
								// non-numeric source throws NumberFormatException, which the outer
								// catch turns into a 500 ms pause and a restart.
								int resid = Integer.parseInt(ii.getSource());
								Bitmap bm = BitmapUtils.loadScaledResource(context, resid, reqSize, null);
								if (bm != null) {
									try {
										// Larger instance when smooth scaling is on
										if (settings.smoothScale) {
											ii.setSmoothBitmap(bm);
										} else {
											ii.setBitmap(bm);
										}
									} catch (Throwable t) {
										// Nothing, only instance wasn't saved
										continue;
									}
									queue.imageLoaded(ii, true, front);
								}
								continue;
							}
							// Local: SD card, etc
							if (i instanceof FileImageItem) {
								FileImageItem fi = (FileImageItem) i;
								boolean front = loop == 0;

								File f = fi.getFile();
								int reqSize = settings.smoothScale ? 256 : 128;
								Bitmap bm = BitmapUtils.decodeScaled(f, reqSize, null);
								// Check exif support
								if (bm != null) {
									if (exifSupported) {
										try {
											// IOException only skips rotation for this file. Any
											// other Throwable, caught outside, disables EXIF for
											// all later files.
											try {
												ExifReader ei = new ExifReader(f.getAbsolutePath());
												int orientation = ei.getAttributeInt(
														ExifInterface.TAG_ORIENTATION);

												// Only the three rotated orientations set a
												// rotation. Normal and mirrored orientations leave
												// the item's rotation unchanged.
												switch (orientation) {
													case ExifInterface.ORIENTATION_ROTATE_180:
														fi.setRotation(180.0f);
														break;
													// The stored rotation is the reverse of the tag:
													// ROTATE_90 stores 270 and ROTATE_270 stores 90,
													// while 180 is the same either way.
													case ExifInterface.ORIENTATION_ROTATE_90:
														fi.setRotation(270.0f);
														break;
													case ExifInterface.ORIENTATION_ROTATE_270:
														fi.setRotation(90.0f);
														break;
													default:
														// Unknown orientations, do nothing
														break;
												}
											} catch (IOException e1) {
												// Unable to pull exif from file, just decode
											}
										} catch (Throwable t) {
											exifSupported = false;
										}
									}
									try {
										if (settings.smoothScale) {
											fi.setSmoothBitmap(bm);
										} else {
											fi.setBitmap(bm);
										}
									} catch (Throwable t) {
										continue;
									}
									queue.imageLoaded(fi, true, front);
								}
								continue;
							}
							boolean front = loop == 0;
							// Passing null means no downloader receives progress.
							Bitmap bm = decodeUrl(settings.smoothScale ? i.getSmoothUrl() : i.getUrl(), null);
							if (bm != null) {
								// Don't let images go overly big, memory safety
								if (settings.smoothScale) {
									// The longer side is capped at 256 and the aspect ratio kept.
									// For 1024x768, factor 0.25 gives 256x192. The larger original
									// is recycled once the copy exists.
									int maxPixels = Math.max(bm.getHeight(), bm.getWidth());
									if (maxPixels > 256) {
										float factor = 256.0f / maxPixels;
										Bitmap bmScaled = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * factor), (int) (bm.getHeight() * factor), true);
										bm.recycle();
										bm = bmScaled;
									}
									i.setSmoothBitmap(bm);
								} else {
									int maxPixels = Math.max(bm.getHeight(), bm.getWidth());
									// Same cap at 128. For 300x200, factor 0.4267 gives 128x85,
									// because the int cast truncates 85.33.
									if (maxPixels > 128) {
										float factor = 128.0f / maxPixels;
										Bitmap bmScaled = Bitmap.createScaledBitmap(
												bm, (int) (bm.getWidth() * factor),
												(int) (bm.getHeight() * factor), true);
										bm.recycle();
										bm = bmScaled;
									}
									i.setBitmap(bm);
								}
								queue.imageLoaded(i, true, front);
							}
							continue;
						}
					}

					// Checking stopped under the lock avoids waiting after a stop has already been
					// signalled. wait() releases the lock and needs a notify on queue.pending to
					// resume, and an interrupt ends the thread.
					synchronized (queue.pending) {
						if (queue.stopped) {
							return;
						}
						// Do not do "busy idle". Wait for an event to come by.
						try {
							queue.pending.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
				}
				// Reached when the inner loop sees stopped set.
				break;
			} catch (Exception e) {
				// Recover from unexpected errors
				try {
					Thread.sleep(500L);
				} catch (InterruptedException ex) {
				}
			}
		}
	}
}
