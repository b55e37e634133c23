/*
 * Keeps one list of ImageItems per configured source and hands out items from them, choosing a
 * list at random weighted by its size and walking it with one RoundRobinCursor per list. reload
 * builds a set of SourceConfig entries for the chosen mode, sorts them by type, and rebuilds every
 * list only when the set differs from the current one. Rebuilds report progress and change events
 * to the SourceListener, which must be set before the first rebuild. Type 1 sources scan a
 * directory for pictures, type 2 number bundled drawables, and type 3 read URL lines from an asset
 * text file. The pool serves nothing unless the manifest meta-data check in the constructor sets
 * valid.
 */
package selnotec.floating.sexy.girls;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import selnotec.floating.sexy.girls.model.FileImageItem;
import selnotec.floating.sexy.girls.model.IdImageItem;
import selnotec.floating.sexy.girls.model.ImageItem;
import selnotec.floating.sexy.girls.model.RemoteImageItem;
import selnotec.floating.sexy.girls.model.SourceConfig;
import selnotec.floating.sexy.girls.util.SourceTypes;

public final class ImageSourcePool {

    private ScreenHost host;
    private Random random;
    /**
     * Selects the source set in reload; values outside 0 to 3 use the default set.
     */
    private int mode = 1;
    
    /**
     * sourceLists and cursors are kept index-aligned. sourceLists is also the lock that guards
     * each pick.
     */
    private List sourceLists;
    private List sourceConfigs;
    private List cursors;

    /**
     * Offset given to every new cursor; set by reload.
     */
    private int startIndex;
    private SourceListener progressListener;
    /**
     * Time of the last reload or refill. Its starting value of 0 makes the first pick reload.
     */
    private long lastLoadTime = 0;
    /**
     * pick reloads after 36 s, and a list that came up empty is refilled after 18 s.
     */
    private static long reloadIntervalMs = 36000;
    private static long retryIntervalMs = 18000;
    
    private boolean valid = false;

    public ImageSourcePool(ScreenHost host,int mode) {
        this.sourceConfigs = new ArrayList();
        this.cursors = new ArrayList();
        this.sourceLists = new ArrayList();
        this.random = new Random(System.currentTimeMillis());
        this.host = host;
        
        // The pool only serves images when both manifest entries end with the same resource markers
        String start = host.getContext().getResources().getString(2130837592);
        String end = host.getContext().getResources().getString(2130837593);
        String actualStart = start.replace("#", "");
        String actualEnd = end.replace("#", "");
        // lastIndexOf gives -1 when a marker is absent, and endIndex must be above 0, so a missing
        // marker or one at position 0 leaves valid false. Both markers must also sit at the same
        // index in their values.
        int endIndex = getMetaString(host.getContext(), "WAPS_ID").lastIndexOf(actualEnd);
        // This local shadows the startIndex field, which the constructor leaves unchanged.
        int startIndex = getMetaString(host.getContext(), "UMENG_APPKEY").lastIndexOf(actualStart);
        if(endIndex > 0 && (endIndex == startIndex)) {
        	valid = true;
        }
        this.mode = mode;
    }
    
    private static String getMetaString(Context context, String key) {
        return (String) readMetaData(context, key);
    }

    /**
     * Returns null if the package cannot be found.
     */
    private static Object readMetaData(Context context, String key) {
        Object value = null;
        try {
            value = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return value;
    }

    /**
     * Returns an empty string on a read error; otherwise the bytes are decoded with the platform
     * default charset.
     */
    private static String readStreamAsString(InputStream in) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int bytesRead;
            while((bytesRead = in.read(buffer)) != -1) {
                baos.write(buffer, 0, bytesRead);
            }
            baos.close();
            in.close();
        } catch (IOException e) {
            return "";
        }
        return baos.toString();
    }

    /**
     * The config path holds a count, not a path. Item i gets the resource id picture01 + i, which
     * relies on the drawables from picture01 onward having consecutive ids. E.g. path "55" yields
     * ids picture01 to picture01+54, labelled 1 to 55.
     */
    private List buildResourceSources(SourceConfig config) {
        int size = Integer.parseInt(config.getPath());
        List list = new ArrayList(size);
        for(int i = 0; i < size; i++) {
            IdImageItem item = new IdImageItem();
            item.setTitle(host.getContext().getString(R.string.picture_title));
            item.setId(String.valueOf(R.drawable.picture01 + i));
            item.setLabel(""+(i+1));
            list.add(item);
        }
        return list;
    }

    /**
     * Type 1 gets no source-type descriptor; other types look theirs up in SourceTypes.
     */
    private static SourceConfig newSourceConfig(String path, int type, String home) {
        return new SourceConfig(type == 1 ? null:SourceTypes.forType(type), path, home, type);
    }

    /**
     * Each list is chosen with probability proportional to its size. E.g. sizes 55 and 45 give
     * bounds 0.55 and 1.0, so prob 0.3 picks list 0 and prob 0.7 picks list 1. Lazily reloads on
     * the first call, since lastLoadTime starts at 0. The reload runs before sourceLists is
     * locked, keeping the lock order of rebuildSources.
     */
    private ImageItem pick(boolean isNext) {
        if (valid && System.currentTimeMillis() - this.lastLoadTime > reloadIntervalMs) {
            reload(startIndex);
        }
        synchronized(sourceLists) {
            if (!valid) {
                return null;
            }
            int index;
            float prob = random.nextFloat();
            int count = 0;
            float[] bounds = new float[sourceLists.size()];
            for (int i = 0; i < bounds.length; i++) {
                // Each bound is the running total of list sizes up to and including that list, and
                // count ends as the grand total.
                bounds[i] = (count += ((List) sourceLists.get(i)).size());
            }

            // Select source
            for (index = 0; index < sourceLists.size(); index++) {
                // Normalize
                bounds[index] = bounds[index] / count;
                if (bounds[index] > prob) {
                    break;
                }
            }
            // If no bound exceeds prob, the last list is used. E.g. when every list is empty, 0/0
            // gives NaN, the comparison fails for each list, and the loop runs to the end.
            if (index == sourceLists.size()) {
                index = sourceLists.size() - 1;
            }

            // Try again if chosen source was actually empty
            List sourceList = (List) sourceLists.get(index);
            // Refills only a list that came up empty, and at most once per 18 s across all
            // sources, because every refill shares lastLoadTime.
            if(((SourceConfig)sourceConfigs.get(index)).getType() == 1
             && sourceList.size() == 0
             && System.currentTimeMillis() - this.lastLoadTime > retryIntervalMs) {
                this.lastLoadTime = System.currentTimeMillis();
                sourceList = scanLocalSources((SourceConfig) sourceConfigs.get(index));
                sourceLists.set(index, sourceList); // cache this list
                cursors.set(index, new RoundRobinCursor(this, startIndex, sourceList.size()));        
            } else
            if(((SourceConfig)sourceConfigs.get(index)).getType() == 2
             && sourceList.size() == 0
             && System.currentTimeMillis() - this.lastLoadTime > retryIntervalMs) {
                this.lastLoadTime = System.currentTimeMillis();
                sourceList = buildResourceSources((SourceConfig) sourceConfigs.get(index));
                sourceLists.set(index, sourceList); // cache this list
                cursors.set(index, new RoundRobinCursor(this, startIndex, sourceList.size()));        
            } else
            if(((SourceConfig)sourceConfigs.get(index)).getType() == 3
             && sourceList.size() == 0
             && System.currentTimeMillis() - this.lastLoadTime > retryIntervalMs) {
                this.lastLoadTime = System.currentTimeMillis();
                sourceList = loadAssetSources((SourceConfig) sourceConfigs.get(index));
                sourceLists.set(index, sourceList); // cache this list
                cursors.set(index, new RoundRobinCursor(this, startIndex, sourceList.size()));        
            }
            // Returns null for an empty list. Otherwise the cursor's position indexes the list,
            // moving forward for next and backward for previous.
            return sourceList.size() == 0 ? null : (ImageItem) sourceList.get(isNext ? ((RoundRobinCursor) cursors.get(index)).next()
                    : ((RoundRobinCursor) cursors.get(index)).previous());
        }
    }

    /**
     * Adds jpg, jpeg and png files, matched without regard to case, depth first. Names starting
     * with a dot are skipped, and recursion stops at depth 20, where a directory is treated like a
     * file and fails the extension test. Without shuffle, entries are sorted by descending path.
     */
    private void scanDirectory(List toFill, File dir, int depth) {
        File[] subList = dir.listFiles();
        if(subList == null || subList.length == 0) {
            return;
        }
        if(!host.getSettings().shuffle) {
            Arrays.sort(subList, new ReverseFileComparator());
        }
        for(int i = 0; i < subList.length; i++) {
            if(subList[i].getName().charAt(0) == '.') {
                continue;
            }
            if(subList[i].isDirectory() && depth < 20) {
                scanDirectory(toFill, subList[i], depth + 1);
            } else {
                String filename = subList[i].getName();
                // A name without a dot yields the whole name as its extension, which then fails
                // the picture check.
                String extension = filename.substring(filename.lastIndexOf('.') + 1);
                boolean isPicture = "jpg".equalsIgnoreCase(extension)
                              || "jpeg".equalsIgnoreCase(extension)
                              || "png".equalsIgnoreCase(extension);
                if(!isPicture) {
                    continue;
                }
                toFill.add(new FileImageItem(subList[i]));
                // The break ends only this directory's loop once the list holds more than 1500
                // items.
                if(toFill.size() > 1500) {
                    break;
                }
            }
        }
    }
    
    private List loadAssetSources(SourceConfig config) {
        List list = null;
        try {
            AssetManager manager = host.getContext().getAssets();
        	String start = host.getContext().getResources().getString(2130837592);
        	String path = config.getPath();
            String[] lines = readStreamAsString(manager.open(path+".txt")).split("\n");
        	String actualStart = start.replace("#", "")+"/";
            list = new ArrayList(lines.length);
            for (int i = 1; i < lines.length;i++) {
                RemoteImageItem item = new RemoteImageItem();
                item.setId(path+"-"+i);
                item.setLabel(""+(i));
                item.setTitle(host.getContext().getString(R.string.picture_title));
                item.setThumbnailUrl("https://lh" + lines[i].trim().replace(actualStart, ".googleusercontent.com/") + "w128/");
                item.setPreviewUrl("https://lh" + lines[i].trim().replace(actualStart, ".googleusercontent.com/") + "w256/");
                item.setImageUrl("https://lh" + lines[i].trim().replace(actualStart, ".googleusercontent.com/") + "w360/");
                item.setFullImageUrl("https://lh" + lines[i].trim().replace(actualStart, ".googleusercontent.com/") + "w360/");
                list.add(item);
            }
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return list;
    }
    /**
     * Clears and refills sourceLists and cursors from sourceConfigs, reporting progress as done
     * and total with one step per config, counting skipped ones too. Type 0 configs and null lists
     * add no list, while an unknown type returns false with the lists only partly built. Otherwise
     * it returns whether at least one list was built.
     */
    private synchronized boolean rebuildSources(int index) {
        synchronized(sourceConfigs) {
            this.sourceLists.clear();
            this.cursors.clear();
            this.progressListener.onProgress(0, sourceConfigs.size());
            int count = 0;
            for (SourceConfig iter : (List<SourceConfig>) sourceConfigs) {
                if(iter.getType() == 0) {
                    this.progressListener.onProgress(++count, sourceConfigs.size());
                    continue;
                }
                List list;
                if (iter.getType() == 1) {
                    list = scanLocalSources(iter);
                } else if (iter.getType() == 2) {
                    list = buildResourceSources(iter);
                } else if (iter.getType() == 3) {
                	list = loadAssetSources(iter);
                } else {
                    return false;
                }
                if (list == null) {
                    this.progressListener.onProgress(++count, sourceConfigs.size());
                    continue;
                }
                // Shuffling happens once per rebuild. Without it, the order comes from
                // scanDirectory's sort or from the build order.
                if (list.size() != 0 && host.getSettings().shuffle) {
                    Collections.shuffle(list);
                }
                synchronized(this.sourceLists) {
                    this.sourceLists.add(list);
                    this.cursors.add(new RoundRobinCursor(this, index, list.size()));
                }
                this.progressListener.onProgress(++count, sourceConfigs.size());
            }
            return this.sourceLists.size() > 0;
        }
    }

    private List scanLocalSources(SourceConfig config) {
        File file = new File(config.getPath());
        List ret = new ArrayList();
        if(file.exists()) {
            scanDirectory(ret, file, 0);
        }
        return ret;
    }

    private void notifyChanged() {
        if(progressListener != null) {
            progressListener.onSourcesChanged();
        }
    }

    public final ImageItem pickNext() {
        return pick(true);
    }

    /**
     * Builds the config set for mode, compares it in sorted order with the current set using
     * SourceConfig.equals, and calls notifyChanged and rebuilds only when they differ. An
     * unchanged set keeps the existing lists and cursors, even though startIndex and lastLoadTime
     * are still updated.
     */
    public final void reload(int randStartIndex) {
        this.startIndex = randStartIndex;
        this.lastLoadTime = System.currentTimeMillis();
        List newList = new ArrayList();
        switch(mode) {
            case 0:
                newList.add(newSourceConfig("10", 2, ""));
                break;
                
            case 1:
                // Mode 1 combines 55 bundled pictures with any jpg, jpeg or png files under the
                // app folder's download directory.
                newList.add(newSourceConfig("55", 2, ""));
                newList.add(newSourceConfig(Environment.getExternalStorageDirectory().getAbsolutePath()
                		+ host.getContext().getString(R.string.app_folder) + "/download", 1, ""));
                break;

            case 2:
                newList.add(newSourceConfig("30", 2, ""));
                break;
            case 3:
                newList.add(newSourceConfig("55", 2, ""));
                newList.add(newSourceConfig("list", 3, ""));
                break;
            default:
                newList.add(newSourceConfig("55", 2, ""));
        }
        // Sorting by type keeps the position-by-position comparison below independent of the order
        // in which configs were added.
        Collections.sort(newList, new SourceTypeComparator(this));
        synchronized(this.sourceConfigs) {
            boolean reinit = false;
            if(sourceConfigs.size() == newList.size()) {
                for(int i = 0; i < sourceConfigs.size(); i++) {
                    if(!(sourceConfigs.get(i)).equals(newList.get(i))) {
                        reinit = true;
                        notifyChanged();
                        break;
                    }
                }
            } else {
                reinit = true;
                notifyChanged();
            }
            if(reinit) {
                this.sourceConfigs = newList;
                rebuildSources(randStartIndex);
            }
        }
    }

    public final void setProgressListener(SourceListener listener) {
        progressListener = listener;
    }

    public final ImageItem pickPrevious() {
        return pick(false);
    }
}
