/*
 * Orders SourceConfig entries by ascending numeric type. The owner pool is stored but takes no
 * part in the comparison.
 */
package selnotec.floating.sexy.girls;

import java.util.Comparator;

import selnotec.floating.sexy.girls.model.SourceConfig;

final class SourceTypeComparator implements Comparator<SourceConfig> {

    final ImageSourcePool owner;


    SourceTypeComparator(ImageSourcePool pool) {
        owner = pool;
    }

    @Override
    public final int compare(SourceConfig first, SourceConfig second) {
        return Integer.compare(first.getType(), second.getType());
    }
}
