package selnotec.floating.sexy.girls.util;

public final class EaseCurve {

    /**
     * Eases in and out: 0 gives 0, 1 gives 1, and 0.5 gives 0.5, slow at both ends.
     */
    public static float ease(float time) {
        return time * time * (3.0f - 2.0f * time);
    }
}
