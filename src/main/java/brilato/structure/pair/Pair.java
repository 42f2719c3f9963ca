package brilato.structure.pair;

/**
 * Pair of values.
 */
public class Pair<L, R> {

    /**
     * Left value
     */
    private final L left;

    /**
     * Right value
     */
    private final R right;

    /**
     * @param left  left value
     * @param right right value
     */
    public Pair(L left, R right) {
        // Both values are kept as given, and either may be null; there are no setters.
        this.left = left;
        this.right = right;
    }

    /**
     * @return left value
     */
    public L getLeft() {
        return left;
    }

    /**
     * @return right value
     */
    public R getRight() {
        return right;
    }
}
