package selnotec.floating.sexy.girls.util;

public final class TouchPoint {

    private float x, y;

    public final float getX() {
        return x;
    }

    public final float getY() {
        return y;
    }

    public final void setX(float x) {
        this.x = x;
    }

    public final void setY(float y) {
        this.y = y;
    }

    public final void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public final void set(TouchPoint other) {
        set(other.x, other.y);
    }
}
