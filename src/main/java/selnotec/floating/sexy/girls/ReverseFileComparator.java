/*
 * Orders Files by descending abstract pathname, the reverse of File.compareTo.
 */
package selnotec.floating.sexy.girls;

import java.io.File;
import java.util.Comparator;

final class ReverseFileComparator implements Comparator<File> {

    @Override
    public final int compare(File first, File second) {
        return second.compareTo(first);
    }
}
