package brilato.consensusmodel.definition;

/**
 * Elements of the result of a consensus model execution.
 */
public enum EResultElements {
    /**
     * Example prints these names as keys, so renaming changes its output.
     */
    initial_consensus_degree, maxround, consensus_threshold, consensus_model, number_of_rounds_required,
    consensus_degree_achieved
}
