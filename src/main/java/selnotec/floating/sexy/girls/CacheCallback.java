package selnotec.floating.sexy.girls;

import java.util.LinkedList;

import selnotec.floating.sexy.girls.model.ImageItem;

/**
 * The strip of loaded pictures between the BitmapLoader and the renderer. The renderer asks for
 * pictures at the front (next) or the back (previous); the loader fills them in through
 * imageLoaded. Slots number the pictures along the strip: the first, at the back, is firstSlot.
 */
final class CacheCallback {

	/** How many pictures the strip keeps */
	static final int STRIP_SIZE = 7;

	/**
	 * How many pictures are asked for at each end. The loader waits on this object's monitor.
	 */
	static final class Pending {
		int front, back;

		final synchronized boolean hasFrontWork() {
			return front > 0;
		}

		final synchronized boolean hasBackWork() {
			return back > 0;
		}
	}

	final Pending pending = new Pending();
	volatile boolean stopped = false;
	final DiskCache diskCache;
	final ScreenHost host;

	/** Guarded by synchronizing on the list itself. */
	final LinkedList<ImageItem> strip = new LinkedList<ImageItem>();
	int firstSlot = 0;

	CacheCallback(ScreenHost host) {
		this.host = host;
		diskCache = new DiskCache(host.getContext(), this);
	}

	/**
	 * Called on the loader thread. A fresh bitmap is saved to the disk cache first.
	 */
	final void imageLoaded(ImageItem item, boolean fresh, boolean front) {
		if (item == null) {
			return;
		}
		if (fresh) {
			diskCache.saveBitmap(item);
		}
		synchronized (strip) {
			if (front) {
				strip.addLast(item);
			} else {
				strip.addFirst(item);
				firstSlot--;
			}
		}
		synchronized (pending) {
			if (front) {
				pending.front = Math.max(0, pending.front - 1);
			} else {
				pending.back = Math.max(0, pending.back - 1);
			}
		}
	}

	/** Asks for count more pictures at one end and wakes the loader. */
	final void request(int count, boolean front) {
		synchronized (pending) {
			if (front) {
				pending.front += count;
			} else {
				pending.back += count;
			}
			pending.notifyAll();
		}
	}

	/**
	 * Empties the strip and asks for a full one in its place, at one go so that the loader never
	 * sees nothing asked for in between. Returns the pictures the strip held.
	 */
	final ImageItem[] refill() {
		synchronized (pending) {
			pending.front = STRIP_SIZE;
			pending.back = 0;
			pending.notifyAll();
		}
		synchronized (strip) {
			ImageItem[] items = strip.toArray(new ImageItem[0]);
			strip.clear();
			firstSlot = 0;
			return items;
		}
	}
}
