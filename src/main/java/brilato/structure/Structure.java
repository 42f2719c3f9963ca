package brilato.structure;

/**
 * Square matrix of preference values over the alternatives.
 */
public class Structure implements Cloneable {

    /**
     * Values of the matrix, values[i][j] for the pair of alternatives (i, j)
     */
    protected Float[][] values;

    /**
     * @param values square matrix of values, kept as given
     */
    public Structure(Float[][] values) {
        // Keeps the array without copying and without checking that it is square.
        this.values = values;
    }

    /**
     * @return the value of the pair of alternatives (i, j), a Float
     */
    public Object getValue(int i, int j) {
        // Callers cast to Float; a null cell is returned as null and fails only on unboxing.
        return values[i][j];
    }

    /**
     * @return a copy of the values
     */
    public Float[][] obtainVisualizeValues() {
        Float[][] copy = new Float[values.length][];
        for (int i = 0; i < values.length; i++) {
            // Row clones are enough for independence because Float values cannot change.
            copy[i] = values[i].clone();
        }
        return copy;
    }

    /**
     * @return a deep copy of the structure, of the same class
     */
    @Override
    public Structure clone() {
        try {
            // super.clone keeps the runtime class, so the clone of an FPR is an FPR, which the
            // casts to FPR rely on.
            Structure copy = (Structure) super.clone();
            // Without a fresh array the copy would share cells with this structure.
            copy.values = obtainVisualizeValues();
            return copy;
        } catch (CloneNotSupportedException e) {
            // Does not occur here, since the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
