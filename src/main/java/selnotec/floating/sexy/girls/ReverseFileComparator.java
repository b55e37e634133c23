package selnotec.floating.sexy.girls;

import java.io.File;
import java.util.Comparator;

/**
 * Sorts Files in descending File.compareTo pathname order.
 */
final class ReverseFileComparator implements Comparator {

    @Override
    public final int compare(Object first, Object second) {
        File file = (File) first;
        return ((File) second).compareTo(file);
    }
}
