package selnotec.floating.sexy.girls.model;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts Files by modification time, newest first.
 */
public final class NewestFirstComparator implements Comparator<File> {

    @Override
    public final int compare(File first, File second) {
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
