/*
 * Stores ImageItem bitmaps as JPEG files on external storage, each paired with a small .info file
 * in the cache root whose first line is the JPEG path and whose remaining lines hold the item's
 * own info text. An in-memory map from info-file name to File mirrors the root directory. It is
 * built lazily by initCache on the first call to trimCache, saveBitmap or containsEntry, and most
 * updates to it lock the map itself. Entries are keyed by id and bitmap width, so one item can be
 * cached at several sizes. trimCache sorts the info files with NewestFirstComparator and removes
 * the oldest beyond a cap of 500, together with their JPEGs.
 */
package selnotec.floating.sexy.girls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import selnotec.floating.sexy.girls.model.ImageItem;
import selnotec.floating.sexy.girls.model.NewestFirstComparator;

public final  class DiskCache  {
    private final String bitmapDirPath;
    private final String cacheRoot;
    private final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /**
     * Maps info-file names to their Files and stays null until initCache runs.
     */
    Map entriesByName;
    Random random;
    File bitmapDir;
    File infoDir;
    CacheCallback callback;
    Context context;
    /**
     * Reusable read buffer for loadEntry; it starts at 1 KiB and grows to the largest info file
     * read so far.
     */
    byte[] buffer;
    
    public DiskCache(Context context, CacheCallback listener) {
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        callback = listener;
        this.context = context;
        buffer = new byte[1024];
        String appFolder = this.context.getString(R.string.app_folder);
		// Info files live directly in cacheRoot and JPEGs in its bmp subdirectory. The parts are
		// joined without added separators, so the app folder and cache folder strings must carry
		// their own slashes.
		this.cacheRoot = Environment.getExternalStorageDirectory().getAbsolutePath() + appFolder
                + context.getString(R.string.cache_folder);
        this.bitmapDirPath = this.cacheRoot + "/bmp";
    }
    
    private void indexFile(File f) {
        entriesByName.put(f.getName(), f);
    }

    /**
     * Creates both directories and indexes every plain file in the root. If listing the root
     * returns null, the index starts empty.
     */
    private void initCache() {
        this.random = new Random((new Date()).getTime());
        this.infoDir = new File(cacheRoot);
        this.bitmapDir = new File(bitmapDirPath);
        this.infoDir.mkdirs();
        this.bitmapDir.mkdirs();
        File filelist[] = this.infoDir.listFiles();
        if(filelist != null) {
            this.entriesByName = new HashMap(filelist.length);
            for(int i = 0; i < filelist.length; i++) {
                File tmpf = filelist[i];
                // A null element ends the scan instead of being skipped.
                if(tmpf == null) {
                	break;
                }
            	if(!tmpf.isDirectory()) {
                    indexFile(tmpf);
                }
            }
        } else {
            this.entriesByName = new HashMap();
        }
    }
    
    /**
     * Reads a whole info file into the shared buffer, decodes the JPEG named on its first line,
     * and passes all lines plus the bitmap to item.restore. An info file whose JPEG fails to
     * decode, or that cannot be opened, is deleted and dropped from the index so it is not tried
     * again. Other IO errors just return null.
     */
    public final ImageItem loadEntry(File file, ImageItem item) {
        Bitmap bmp;
        try {
			int size = (int) file.length();
	        InputStream in = new FileInputStream(file);
	        if(buffer.length < size) {
	        	buffer = new byte[size];
	        }
            in.read(buffer);
            in.close();
            // Only the first size bytes are decoded, because the buffer may still hold a longer
            // file from an earlier call.
            String contents = new String(buffer, 0, size, "UTF-8");
            // First line is the bitmap path, the rest describes the item
            String lines[] = contents.split("\n");
            if(lines[0] == null) {
                file.delete();
                entriesByName.remove(file.getName());
                return null;
            }
            bmp = BitmapFactory.decodeFile(lines[0], decodeOptions);
            if(bmp == null) {
                file.delete();
                synchronized(entriesByName) {
                    entriesByName.remove(file.getName());
                }
                return null;
            }
            item.restore(lines, bmp);
            return item;
        } catch (FileNotFoundException e) {
            if(file != null) {
                file.delete();
                synchronized(entriesByName) {
                    entriesByName.remove(file.getName());
                }
            }
        } catch (IOException e) {
        }
        return null;
    }

    /**
     * Does nothing below 500 info files. Otherwise, after sorting newest first, it deletes the
     * info files at positions above 500 and the JPEGs named on their first lines, then rebuilds
     * the index from the first 500 positions. E.g. with 520 files, positions 501 to 519 are
     * deleted, which is 19 files.
     */
    public final void trimCache() {
        if(entriesByName == null) {
            initCache();
        }
        try {
            File filelist[] = infoDir.listFiles();
            if(filelist == null
            || filelist.length < 500) {
                return;
            }
            Arrays.sort(filelist, new NewestFirstComparator());
            for(int i = filelist.length - 1; i > 500; i--) {
                try {
                    FileInputStream filein = new FileInputStream(filelist[i]);
                    BufferedInputStream bufferedstream = new BufferedInputStream(filein, 64);
                    DataInputStream datastream = new DataInputStream(bufferedstream);
                    String firstLine = datastream.readLine();
                    datastream.close();
                    bufferedstream.close();
                    File cached = new File(firstLine);
                    cached.delete();
                    filelist[i].delete();
                    filelist[i] = null;
                } catch (NullPointerException npe) {
                    filelist[i].delete();
                    filelist[i] = null;
                }
            }
            synchronized(entriesByName) {
                entriesByName.clear();
            }
            int limit = Math.min(500, filelist.length);
            synchronized(entriesByName) {
                for(int i = 0; i < limit; i++) {
                    indexFile(filelist[i]);
                }
            }
        } catch (Exception e) {
        }
    }
    
    /**
     * Returns early when an entry with the same id and width is already indexed. The JPEG is
     * written at quality 85 before the info file, and it is deleted if the info file cannot be
     * written. An entry is indexed only after both writes succeed.
     */
    public final void saveBitmap(ImageItem item) {
        if(entriesByName == null) {
            initCache();
        }
        if(item == null) {
            return;
        }
        String name = item.getId();
        if(containsEntry(name, item.getBitmap().getWidth())) {
            return;
        }
        try {
            File temp = new File(bitmapDir.getPath() + "/" + name + "-"
                                      + item.getBitmap().getWidth() + ".jpg");
            FileOutputStream out = new FileOutputStream(temp);
            item.getBitmap().compress(Bitmap.CompressFormat.JPEG, 85, out);
            out.flush();
            out.close();
            File infofile = this.writeInfoFile(item);
            if(infofile == null) {
                temp.delete();
            } else {
            	synchronized(entriesByName) {
            		this.indexFile(infofile);
            	}
            }
        }catch (FileNotFoundException e) {
        }catch (IOException e) {
        }
    }

    /**
     * Checks only the in-memory index, not the disk. The key format id-width.info must match the
     * name that writeInfoFile creates.
     */
    public final boolean containsEntry(String name, int imgWidth) {
        if(entriesByName == null) {
            initCache();
        }
        synchronized(entriesByName) {
            return entriesByName.containsKey(name + "-" + imgWidth + ".info");
        }
    }

    /**
     * Returns null on any write failure. The old file is deleted first so the new content replaces
     * it completely. The paths repeat the naming that saveBitmap uses, so the two methods must
     * change together.
     */
    public final File writeInfoFile(ImageItem item) {
        File newfile = null;
        try {
            String id = item.getId();
            String bmppath = bitmapDir.getPath() + "/" + id + "-" + item.getBitmap().getWidth()
                                 + ".jpg";
            newfile = new File(infoDir.getPath() + "/" + id + "-" + item.getBitmap().getWidth()
                         + ".info");
            newfile.delete();
            FileOutputStream streamout = new FileOutputStream(newfile);
            streamout.write((bmppath + "\n" + item.getInfo()).getBytes());
            streamout.flush();
            streamout.close();
        }catch (FileNotFoundException e) {
            newfile = null;
        }catch (IOException e) {
            newfile = null;
        }
        return newfile;
    }
}
