package brilato.fpr;

import brilato.structure.Structure;

/**
 * Fuzzy preference relation: values[i][j] is the degree to which alternative i is preferred to j,
 * with 0.5 on the diagonal and values[j][i] = 1 - values[i][j].
 */
public class FPR extends Structure {

    /**
     * @param values square matrix of preference degrees
     */
    public FPR(Float[][] values) {
        super(values);
    }

    /**
     * Sets (i, j) to value and (j, i) to 1 - value, keeping the relation additive reciprocal.
     */
    public void setValueSymmetrically(int i, int j, float value) {
        // For i == j the second write wins, leaving 1 - value; only 0.5 leaves the cell equal to
        // value.
        values[i][j] = value;
        values[j][i] = 1 - value;
    }
}
