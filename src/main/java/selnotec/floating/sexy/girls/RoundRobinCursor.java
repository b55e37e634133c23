/*
 * Walks indices 0 to size-1 cyclically in both directions from a shared start of size-1, so the
 * first next() returns 0 and the first previous() returns size-2. When a move leaves the forward
 * and backward cursors exactly offset apart, the other cursor is moved in the same direction.
 */
package selnotec.floating.sexy.girls;

final class RoundRobinCursor {

    int size;
    int offset;
    int backwardCursor;
    int forwardCursor;
    final ImageSourcePool owner;

    public RoundRobinCursor(ImageSourcePool pool, int offset, int size) {
        owner = pool;
        this.size = size;
        this.offset = offset;
        backwardCursor = forwardCursor = size - 1;
    }
    
    // True when the two cursors are exactly offset positions apart
    private boolean isAtOffset() {
        return (forwardCursor - backwardCursor + size) % size == offset;
    }

    public final int next() {
        forwardCursor = (forwardCursor + 1) % size;
        if (isAtOffset()) {
            backwardCursor = (backwardCursor + 1) % size;
        }
        return forwardCursor;
    }

    public final int previous() {
        backwardCursor = (backwardCursor - 1 + size) % size;
        if (isAtOffset()) {
            forwardCursor = (forwardCursor - 1 + size) % size;
        }
        return backwardCursor;
    }
}
