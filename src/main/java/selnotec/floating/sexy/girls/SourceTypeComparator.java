package selnotec.floating.sexy.girls;

import java.util.Comparator;

import selnotec.floating.sexy.girls.model.SourceConfig;

/**
 * Orders SourceConfigs by ascending getType(). Equal types compare as 0, so Collections.sort keeps
 * their insertion order.
 */
final class SourceTypeComparator implements Comparator {

    final ImageSourcePool owner;


    SourceTypeComparator(ImageSourcePool pool) {
        owner = pool;
    }

    @Override
    public final int compare(Object first, Object second) {
        SourceConfig firstConfig = (SourceConfig) first;
        SourceConfig secondConfig = (SourceConfig) second;
        int firstType = firstConfig.getType();
        int secondType = secondConfig.getType();
        return firstType >= secondType ? firstType <= secondType ? 0 : 1 : -1;
    }
}
