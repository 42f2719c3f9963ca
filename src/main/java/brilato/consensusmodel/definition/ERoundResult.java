package brilato.consensusmodel.definition;

/**
 * Elements recorded for each round of a consensus model execution.
 */
public enum ERoundResult {
    /**
     * round and pre_ entries come from preSaveRoundResult; post_ entries, advices and collective
     * come from posSaveRoundResult.
     */
    round, clusters, pre_preferences, pre_visualization, pre_consensus_degree, post_preferences,
    post_visualization, post_consensus_degree, advices, collective
}
