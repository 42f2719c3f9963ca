package brilato.consensusmodel;

import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.fpr.FPR;
import brilato.structure.Structure;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Template of a consensus model: runs rounds until the model says stop and records each round.
 */
public abstract class ConsensusModel {

    /**
     * Upper bound (exclusive) of the amount an expert moves an advised value
     */
    private static final double MAX_CHANGE = 0.1;

    /**
     * Configuration of the execution
     */
    protected Configuration configuration;

    /**
     * Names of the experts
     */
    protected String[] experts;

    /**
     * Names of the alternatives
     */
    protected String[] alternatives;

    /**
     * Number of experts, m
     */
    protected Integer numberOfExperts;

    /**
     * Number of alternatives, n
     */
    protected Integer numberOfAlternatives;

    /**
     * Relations of the experts at 0..m-1 and the collective relation at m
     */
    protected Structure[] preferences;

    /**
     * Result of the execution
     */
    protected Map<EResultElements, Object> result;

    /**
     * One record per round, record 0 the initial state
     */
    protected List<Map<ERoundResult, Object>> roundsResults;

    /**
     * Source of the simulated answers of the experts
     */
    private Random random;

    /**
     * Runs the model on copies of the given relations.
     *
     * @return the result of the execution
     */
    public Map<EResultElements, Object> execute(String[] experts, String[] alternatives, FPR[] preferences,
                                                Configuration configuration, Random random) {
        this.experts = experts;
        this.alternatives = alternatives;
        this.configuration = configuration;
        this.random = random;
        this.numberOfExperts = experts.length;
        this.numberOfAlternatives = alternatives.length;
        // Slot m is kept for the collective relation and is not filled here.
        this.preferences = new Structure[numberOfExperts + 1];
        for (int k = 0; k < numberOfExperts; k++) {
            // Clones, so rounds never change the caller's relations; input entries past m are not
            // read.
            this.preferences[k] = preferences[k].clone();
        }
        this.result = new EnumMap<>(EResultElements.class);
        this.roundsResults = new ArrayList<>();

        // Configuration is set and read before the first record, and record 0 is written before
        // the first stop check.
        setModelConfiguration();
        obtainConfigurationValues();
        preFirstSaveRoundResults();
        // When the first check says stop, no round runs and only record 0 exists.
        while (mustBeCarriedOutAnotherRound()) {
            // preSaveRoundResults must come before posSaveRoundResults, which writes into the last
            // record.
            preSaveRoundResults();
            consensusRound();
            posSaveRoundResults();
        }
        saveExecutionResults();
        return result;
    }

    /**
     * @return the records of the rounds, record 0 the initial state
     */
    public List<Map<ERoundResult, Object>> getRoundsResults() {
        return roundsResults;
    }

    /**
     * Appends the record of a round with its state before the round.
     */
    protected void preSaveRoundResult(int round, Structure[] preferences, Float[][][] visualization,
                                      float consensusDegree) {
        Map<ERoundResult, Object> record = new EnumMap<>(ERoundResult.class);
        record.put(ERoundResult.round, round);
        // The preferences are deep-copied, but the visualization array is stored as given.
        record.put(ERoundResult.pre_preferences, copy(preferences));
        record.put(ERoundResult.pre_visualization, visualization);
        record.put(ERoundResult.pre_consensus_degree, consensusDegree);
        roundsResults.add(record);
    }

    /**
     * Adds to the last record the state after the round.
     */
    protected void posSaveRoundResult(Structure[] preferences, Float[][][] visualization, float consensusDegree,
                                      int[] advices, Structure collective) {
        // Needs a record appended by preSaveRoundResult first; with none, get(-1) throws.
        Map<ERoundResult, Object> record = roundsResults.get(roundsResults.size() - 1);
        record.put(ERoundResult.post_preferences, copy(preferences));
        record.put(ERoundResult.post_visualization, visualization);
        record.put(ERoundResult.post_consensus_degree, consensusDegree);
        // Copies, so later changes to these arrays don't reach the stored record.
        record.put(ERoundResult.advices, advices.clone());
        record.put(ERoundResult.collective, collective.clone());
    }

    /**
     * Simulates the answer of the experts to the advice.
     *
     * @return how far each advised value is moved, one amount per change
     */
    protected double[] getNChanges(int nChanges) {
        double[] changes = new double[nChanges];
        for (int i = 0; i < nChanges; i++) {
            // Each amount lies in [0, 0.1); the same seed gives the same amounts. random is set
            // only by execute.
            changes[i] = random.nextDouble() * MAX_CHANGE;
        }
        return changes;
    }

    /**
     * @return a deep copy of the structures
     */
    private static Structure[] copy(Structure[] structures) {
        Structure[] copy = new Structure[structures.length];
        for (int k = 0; k < structures.length; k++) {
            // Every slot must be non-null at the time of the copy.
            copy[k] = structures[k].clone();
        }
        return copy;
    }

    /**
     * Sets the configuration the model needs.
     */
    protected abstract void setModelConfiguration();

    /**
     * Reads the values of the configuration.
     */
    protected abstract void obtainConfigurationValues();

    /**
     * @return the experts' relations and the collective relation as values
     */
    protected abstract Float[][][] obtainVisualizeValues();

    /**
     * Records the initial state.
     */
    protected abstract void preFirstSaveRoundResults();

    /**
     * Records the state before a round.
     */
    protected abstract void preSaveRoundResults();

    /**
     * Carries out a round.
     */
    protected abstract void consensusRound();

    /**
     * Records the state after a round.
     */
    protected abstract void posSaveRoundResults();

    /**
     * @return whether another round must be carried out
     */
    protected abstract boolean mustBeCarriedOutAnotherRound();

    /**
     * Records the result of the execution.
     */
    protected abstract void saveExecutionResults();
}
