package selnotec.floating.sexy.girls.model;

/**
 * A built-in picture; its id is the drawable's resource id.
 */
public final class IdImageItem extends ImageItem {
}
