package brilato.cm;

import brilato.structure.Structure;

/**
 * Consensus or similarity matrix over the pairs of alternatives.
 */
public class CM extends Structure {

    /**
     * @param values square matrix of consensus or similarity degrees
     */
    public CM(Float[][] values) {
        // Keeps the given array itself, so later writes to that array show through here.
        super(values);
    }
}
