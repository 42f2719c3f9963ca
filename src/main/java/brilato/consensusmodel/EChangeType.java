package brilato.consensusmodel;

/**
 * Change advised for a preference value.
 */
public enum EChangeType {
    /**
     * The declared order sets ordinal() and values(); reordering changes both.
     */
    Increase, Decrease, NotChange
}
