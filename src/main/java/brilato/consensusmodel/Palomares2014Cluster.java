/*
 * Runs a clustering-based consensus process over the experts' fuzzy preference relations, with the
 * collective relation kept in the extra last slot of preferences. Each round recomputes the
 * collective relation and the consensus degree. While the degree stays below the threshold, it
 * moves selected expert values toward the collective values and re-clusters the experts. It then
 * lowers the weights of subgroups or single experts whose preferences drift away, and those
 * weights switch later collective and consensus computations to their weighted forms. The fields
 * weights, advises, postClusters and the stored round results carry state from one round to the
 * next, so obtainConfigurationValues must run before any round.
 */
package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.consensusmodel.cluster.ClusterFPR;
import brilato.consensusmodel.clustering.FuzzyCMeansFPR;
import brilato.consensusmodel.clustering.FuzzyCMeansFPRKatsavounidis;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.fpr.FPR;
import brilato.structure.Structure;
import brilato.structure.pair.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Clustering based consensus model that detects non-cooperative behaviour of subgroups and
 * individual experts and reduces their weights.
 */


public class Palomares2014Cluster extends ConsensusModel {

    /**
     * Consensus model name
     */
    private static final String CONSENSUS_MODEL_NAME = "A. Sample IEEE. (2014) Clustering";

    /**
     * Minkowski parameter p
     */
    private static final String DISTANCE_MEASURE_MINKOWSKI = "distance_measure_minkowski";

    /**
     * Cluster Similiraty Threshold
     */
    private static final String CLUSTER_SIMILARITY_THRESHOLD = "cluster_similiraty_threshold";

    /**
     * Minimun Distance between Clusters, d_Min
     */
    private static final String MIN_DISTANCE_CLUSTER = "min_distance_cluster";

    /**
     * Outlier Threshold
     */
    private static final String OUTLIER_THRESHOLD = "outlier_threshold";

    /**
     * Outlier Membership
     */
    private static final String OULIER_MEMBERSHIP = "outlier_membership";

    /**
     * Maximum number of rounds
     */
    private static final String MAX_ROUNDS = "max_rounds";

    /**
     * Consensus threshold necessary to reach consensus
     */
    private static final String CONSENSUS_THRESHOLD = "consensus_threshold";

    /**
     * Parameter to determine when the value are similar
     */
    private static final String EPSILON = "epsilon";

    /**
     * Minkowski parameter p
     */
    private int p;

    /**
     * Similarity threshold to consider two clusters of consecutive rounds the same cluster
     */
    private float cSimThreshold;

    /**
     * Minimum distance to the collective cluster from which a cluster is considered to move away
     */
    private float minDisCluster;

    /**
     * Consensus degree above which individual non-cooperative behaviour is checked
     */
    private float outThreshold;

    /**
     * Membership degree below which an expert is considered an outlier
     */
    private float outMembership;

    /**
     * Tolerance under which a preference value is considered equal to the collective one
     */
    private float epsilon;

    /**
     * Maximum number of rounds
     */
    private int maxRounds;

    /**
     * Consensus threshold necessary to reach consensus
     */
    private float consensusThreshold;

    /**
     * Current consensus degree
     */
    private float consensusDegree;

    /**
     * Current iteration
     */
    private int currentRound;

    /**
     * Value of the advice
     */
    private int[] advises;

    /**
     * Weight of each expert
     */
    private Float[] weights;

    /**
     * Consensus matrix CM
     */
    private CM consensusMatrix;

    /**
     * Consensus degrees of alternatives respect to the collective preference matrix, c_a
     */
    private Float[] ca;

    /**
     * Post clusters
     */
    private List<ClusterFPR> postClusters;

    /**
     * Does nothing for this model; its parameters are read in obtainConfigurationValues.
     */
    protected void setModelConfiguration() {
    }

    /**
     * Reads every parameter by key with a cast, so a stored value of another boxed type throws
     * ClassCastException; then it resets the cluster list, advice flags and weights, which all
     * need experts to be set already.
     */
    @SuppressWarnings("unchecked")
    protected void obtainConfigurationValues() {
        this.p = (Integer) configuration.getValue(DISTANCE_MEASURE_MINKOWSKI);
        this.cSimThreshold = (Float) configuration.getValue(CLUSTER_SIMILARITY_THRESHOLD);
        this.minDisCluster = (Float) configuration.getValue(MIN_DISTANCE_CLUSTER);
        this.outThreshold = (Float) configuration.getValue(OUTLIER_THRESHOLD);
        this.outMembership = (Float) configuration.getValue(OULIER_MEMBERSHIP);
        this.epsilon = (Float) configuration.getValue(EPSILON);
        this.maxRounds = (Integer) configuration.getValue(MAX_ROUNDS);
        this.consensusThreshold = (Float) configuration.getValue(CONSENSUS_THRESHOLD);
        postClusters = new LinkedList<ClusterFPR>();
        initializeAdvises();
        initializeWeights();

    }


    /**
     * One flag per expert, where 0 means no advice given; makeChanges sets an expert's flag to 1
     * when it alters that expert's relation.
     */
    private void initializeAdvises() {
        this.advises = new int[experts.length];
        for (int i = 0; i < advises.length; i++) {
            this.advises[i] = 0;
        }
    }


    /**
     * Starting every weight at 1.0 makes equalWeigths true, so the unweighted collective and
     * consensus calls are used until updateWeight lowers some weight.
     */
    private void initializeWeights() {

        this.weights = new Float[experts.length];
        for (int i = 0; i < weights.length; i++) {
            this.weights[i] = 1.0f;
        }
    }

    /**
     * Recomputes the collective relation and consensus degree first, so the snapshot and the
     * consensusDegree saved with it reflect the current, possibly just changed, preferences.
     */
    protected Float[][][] obtainVisualizeValues() {

        this.computeCollective();
        this.computeConsensusDegree();

        // Holds one L by L grid per expert plus one for the collective relation at index
        // numberOfExperts; each inner grid is replaced by the array the relation returns.
        Float preferencesGroupVisualization[][][] = new Float[numberOfExperts.intValue() + 1][numberOfAlternatives.intValue()][numberOfAlternatives.intValue()];

        for (int k = 0; k < numberOfExperts.intValue() + 1; k++) {
            preferencesGroupVisualization[k] = preferences[k].obtainVisualizeValues();

        }
        return preferencesGroupVisualization;
    }

    /**
     * Records round 0 together with the fixed run settings; no clusters are attached here, so the
     * first group check finds no previous clusters.
     */
    protected void preFirstSaveRoundResults() {
        preSaveRoundResult(0, preferences, obtainVisualizeValues(), consensusDegree);
        result.put(EResultElements.initial_consensus_degree, consensusDegree);
        result.put(EResultElements.maxround, maxRounds);
        result.put(EResultElements.consensus_threshold, consensusThreshold);
        result.put(EResultElements.consensus_model, CONSENSUS_MODEL_NAME);
    }

    protected void preSaveRoundResults() {
        preSaveRoundResult(currentRound + 1, preferences, obtainVisualizeValues(), consensusDegree);
        // Attaches this round's clusters to the newest round result, where
        // detectGroupNonCooperativeBehavior reads them back as lastClusters in the following
        // round.
        roundsResults.get(roundsResults.size() - 1).put(ERoundResult.clusters, postClusters);

    }

    /**
     * When consensus is already reached the round does nothing and currentRound does not advance;
     * otherwise it selects and applies changes, re-clusters, and then adjusts weights.
     */
    protected void consensusRound() {
        CM[] proximityMatrices;
        int nChanges = 0;

        this.computeCollective();
        this.computeConsensusDegree();

        if (consensusDegree < consensusThreshold) {

            proximityMatrices = ConsensusEngine.similarityMatricesRespectCollective(
                    numberOfExperts, numberOfAlternatives, preferences,
                    preferences[numberOfExperts]);

            // The pipeline narrows candidates in stages: pairs with low consensus, then experts
            // farther than average on those pairs, then the direction of each change, and finally
            // the number of changes that getNChanges uses to build the step sizes.
            Boolean[][] pairsOfAlternativesToChange = identifyPairsOfAlternativesToChange(numberOfAlternatives, ca,
                    consensusDegree, consensusMatrix);
            CM proximityAverageMatrix = ConsensusEngine.similarityAverageMatrix(numberOfExperts,
                    numberOfAlternatives, proximityMatrices);
            Boolean[][][] changePairsOfAlternativesByExperts = identifyChangePairsOfAlternativesByExperts(
                    pairsOfAlternativesToChange, proximityMatrices, proximityAverageMatrix);
            EChangeType[][][] changes = calculeChanges(changePairsOfAlternativesByExperts);
            nChanges = countChanges(changes);

            double changesIndividual[];
            changesIndividual = getNChanges(nChanges);
            // Advice flags are reset each round, so after makeChanges they mark only the experts
            // changed in this round.
            advises = new int[numberOfExperts];
            makeChanges(changes, changesIndividual);
            // Clustering runs on the relations after makeChanges, so group behaviour is judged on
            // the changed preferences.
            postClusters = FuzzyCMeansFPRKatsavounidis.doClusteringFuzzyCMeansKatsavounidis(alternatives, experts, preferences, p);


            List<Integer> nonCooperativeClusters = detectGroupNonCooperativeBehavior();

            if (!nonCooperativeClusters.isEmpty()) {
                updateSubGroupWeights(nonCooperativeClusters);
            }

            // consensusDegree still holds the value computed at the start of this round, because
            // the changes above do not recompute it.
            if (consensusDegree > outThreshold) {

                List<Integer> expertsNonCooperative = detectIndividualNonCooperativeBehavior();
                if (!expertsNonCooperative.isEmpty()) {
                    updateIndividualWeights(expertsNonCooperative);

                }
            }

            currentRound++;
        }
    }

    /**
     * Overwrites the collective slot preferences[numberOfExperts]; the weighted form is only taken
     * once the weights differ.
     */
    private void computeCollective() {

        if (equalWeigths(weights)) {
            preferences[numberOfExperts] = ConsensusEngine.groupPreferences(numberOfExperts, numberOfAlternatives,
                    preferences);
        } else {
            preferences[numberOfExperts] = ConsensusEngine.groupPreferencesWeights(numberOfExperts, numberOfAlternatives,
                    preferences, weights);

        }
    }

    private void computeConsensusDegree() {
        // The consensus matrix feeds the per-alternative degrees ca, which in turn give the
        // overall consensusDegree; both fields are read later by
        // identifyPairsOfAlternativesToChange.
        CM smMatrices[][] = ConsensusEngine.similarityMatrices(numberOfExperts, numberOfAlternatives, preferences);
        if (equalWeigths(weights)) {
            consensusMatrix = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRs(numberOfExperts,
                    numberOfAlternatives, smMatrices);
        } else {
            consensusMatrix = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRsMinWeights(numberOfExperts,
                    numberOfAlternatives, smMatrices, weights);

        }
        ca = ConsensusEngine.computeAlternativesConsensus(numberOfAlternatives, consensusMatrix);
        consensusDegree = ConsensusEngine.consensusBasedOnAlternativesConsensus(numberOfAlternatives, ca);
    }

    /**
     * Compares each weight with its neighbour, so any single difference returns false; for example
     * [1, 1, 0.5] fails at i = 1. An array with zero or one weight counts as equal.
     */
    private boolean equalWeigths(Float[] weights) {

        for (int i = 0; i < weights.length - 1; i++) {

            if (Float.compare(weights[i], weights[i + 1]) != 0) {
                return false;
            }
        }

        return true;
    }

    protected void posSaveRoundResults() {

        posSaveRoundResult(preferences, obtainVisualizeValues(), consensusDegree, advises, preferences[numberOfExperts]);
    }

    /**
     * Another round runs only while consensus is below the threshold and rounds remain; with
     * maxRounds 3, rounds with currentRound 0, 1 and 2 run.
     */
    protected boolean mustBeCarriedOutAnotherRound() {
        if ((consensusDegree < consensusThreshold) && (currentRound < maxRounds)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores the final relations back into the configuration under the key "preferences", together
     * with the number of rounds and the final degree.
     */
    protected void saveExecutionResults() {
        configuration.setValue("preferences", preferences);
        result.put(EResultElements.number_of_rounds_required, currentRound);
        result.put(EResultElements.consensus_degree_achieved, consensusDegree);
    }

    /**
     * Set of Boolean values. Pairs of changes alternatives.
     *
     * @param alternatives
     * @param ac
     * @param cr           consensus reaches respect of the current situation.
     * @param cm           consensus matrix
     */
    private static Boolean[][] identifyPairsOfAlternativesToChange(
            Integer alternatives, Float[] ac, Float cr, CM cm) {

        // A pair (i, j) off the diagonal is chosen when both alternative i's consensus and cell
        // (i, j) of the consensus matrix fall below the overall degree; with cr 0.7 and ca[i] 0.6,
        // a cell of 0.65 is chosen and a cell of 0.75 is not.
        Boolean result[][] = new Boolean[alternatives][alternatives];
        Boolean change;

        for (int i = 0; i < alternatives; i++) {
            for (int j = 0; j < alternatives; j++) {
                change = false;
                if (i != j && ac[i] < cr && (Float) cm.getValue(i, j) < cr) {
                    change = true;
                }
                result[i][j] = change;
            }
        }

        return result;
    }

    /**
     * Boolean matrices are built (NxLxL) which represent for each expert $e$ the pairs of alternatives $x_{il}$ that is proposed to be modified.
     *
     * @param pairsOfAlternativesToChange
     * @param proximityMatrices
     * @param proximityAverageMatrix
     * @return
     */
    private Boolean[][][] identifyChangePairsOfAlternativesByExperts(Boolean[][] pairsOfAlternativesToChange,
                                                                     CM[] proximityMatrices, CM proximityAverageMatrix) {
        // An expert is asked to change a chosen pair only when its proximity on that cell is below
        // the average proximity of all experts, so experts closer than average keep their values.
        Boolean result[][][] = new Boolean[experts.length][alternatives.length][alternatives.length];
        Boolean change;

        for (int expert = 0; expert < experts.length; expert++) {
            for (int i = 0; i < alternatives.length; i++) {
                for (int j = 0; j < alternatives.length; j++) {
                    change = false;

                    if ((pairsOfAlternativesToChange[i][j])
                            && (((Float) proximityMatrices[expert].getValue(i, j)) < ((Float) proximityAverageMatrix
                            .getValue(i, j)))) {
                        change = true;
                    }
                    result[expert][i][j] = change;
                }
            }
        }

        return result;
    }

    /**
     * Calculate and identifies the changes of increasing or decreasing the preference values of the fuzzy preference relations.
     * Based on the difference between the expert preference relation and the collective preference relation.
     * <br/>
     * Possible changes for each preference value:<b/>
     * Increase, Decrease or NotChange
     *
     * @param changePairsOfAlternativesByExperts
     * @return
     */
    private EChangeType[][][] calculeChanges(Boolean[][][] changePairsOfAlternativesByExperts) {
        // Entries for unflagged cells are filled with NotChange so that countChanges and
        // makeChanges never meet a null entry.
        EChangeType[][][] result = new EChangeType[experts.length][alternatives.length][alternatives.length];
        Float difference;

        for (int expert = 0; expert < experts.length; expert++) {
            for (int i = 0; i < alternatives.length; i++) {
                for (int j = 0; j < alternatives.length; j++) {
                    if (changePairsOfAlternativesByExperts[expert][i][j]) {

                        // Difference is expert minus collective; with epsilon 0.05, an expert at
                        // 0.3 against a collective 0.5 gives -0.2 and Increase, while a gap within
                        // plus or minus epsilon gives NotChange.
                        difference = (Float) preferences[expert].getValue(i, j)
                                - (Float) preferences[experts.length].getValue(i, j);
                        if (difference < -epsilon) {
                            result[expert][i][j] = EChangeType.Increase;


                        } else if (difference > epsilon) {
                            result[expert][i][j] = EChangeType.Decrease;

                        } else {
                            result[expert][i][j] = EChangeType.NotChange;
                        }
                    } else {
                        result[expert][i][j] = EChangeType.NotChange;
                    }

                }
            }
        }
        return result;
    }

    /**
     * Modification of preference relation that is associated to the expert $ e $.
     * The corresponding advice will be activated for their preference relation.s
     *
     * @param changes
     * @param cost
     */
    private void makeChanges(EChangeType changes[][][], double cost[]) {
        // numChanges walks cost in the same expert, row, column order that countChanges counts, so
        // cost must hold at least one entry per change.
        int numChanges = 0;
        EChangeType change;
        float value;

        for (int expert = 0; expert < experts.length; expert++) {

            for (int i = 0; i < alternatives.length; i++) {

                for (int j = 0; j < alternatives.length; j++) {
                    change = changes[expert][i][j];
                    if (change != EChangeType.NotChange) {
                        // A zero step leaves the value and the advice flag untouched, yet
                        // numChanges still advances below so the later positions stay aligned with
                        // cost.
                        if (cost[numChanges] != 0) {
                            value = (Float) preferences[expert].getValue(i, j);
                            if (change == EChangeType.Increase) {
                                value += cost[numChanges];
                                // Both directions clamp to [0, 1]; for example 0.9 raised by 0.2
                                // gives 1.1, which is stored as 1.
                                if (value > 1.0f) {
                                    value = 1f;
                                } else if (value < 0.0f) {
                                    value = 0f;
                                }

                            } else if (change == EChangeType.Decrease) {
                                value -= cost[numChanges];
                                if (value > 1.0f) {
                                    value = 1f;
                                } else if (value < 0.0f) {
                                    value = 0f;
                                }
                            }
                            ((FPR) preferences[expert]).setValueSymmetrically(i, j, value);
                            advises[expert] = 1;
                        }
                        numChanges++;
                    }
                }
            }
        }

    }


    /**
     * Counts every entry that is not NotChange; this total sizes the step array that makeChanges
     * consumes.
     */
    private int countChanges(EChangeType[][][] result) {
        int n = 0;

        for (int expert = 0; expert < result.length; expert++) {

            for (int i = 0; i < result[expert].length; i++) {

                for (int j = 0; j < result[expert][i].length; j++) {

                    if (result[expert][i][j] != EChangeType.NotChange) {
                        n++;
                    }
                }
            }
        }

        return n;
    }

    private List<Integer> detectGroupNonCooperativeBehavior() {
        // Reads the clusters stored with the newest round result; when none are stored there, no
        // cluster is flagged and an empty list is returned.
        List<ClusterFPR> lastClusters = (List<ClusterFPR>) roundsResults.get(roundsResults.size()-1).get(ERoundResult.clusters);
        // matriz e expertos en grados o parecido
        ArrayList<ArrayList<Double>> degreeLast = new ArrayList<>();
        ArrayList<ArrayList<Double>> degreePost = new ArrayList<>();
        double increment=0.0;

        List<Pair<Integer, Integer>> sameClusterList = new ArrayList<Pair<Integer, Integer>>();
        List<Pair<Integer, Integer>> furtherDistanceClusterList = new ArrayList<Pair<Integer, Integer>>();

        HashSet<Integer> nonClustersHash = new HashSet<Integer>();
        List<Integer> nonCooperativeClusters = new  ArrayList<Integer>();




        if(lastClusters != null) {

                // Each degree table has one row per expert and one column per cluster; the
                // previous table uses the relations stored as pre_preferences in the newest round
                // result.
                degreePost= computeExpertsMembershipDegrees(preferences, postClusters);
                degreeLast = computeExpertsMembershipDegrees((Structure[]) roundsResults.get(roundsResults.size() - 1).get(ERoundResult.pre_preferences),lastClusters);

                // Index 0 of both cluster lists is treated as the collective cluster, so
                // comparison starts at 1. Clusters are numbered afresh each round, so every post
                // cluster is matched against every last cluster.
                for (int i = 1; i < postClusters.size(); i++) {
                    for (int j = 1; j < lastClusters.size(); j++) {
                        increment=0.0;

                       for (int k = 0; k < experts.length; k++) {
                           // Similarity is 1 minus the mean absolute membership difference; with 3
                           // experts and differences 0.1, 0.2 and 0.0, the mean is 0.1, so the
                           // clusters match when cSimThreshold is at most 0.9.
                           increment += Math.abs(degreePost.get(k).get(i) - degreeLast.get(k).get(j));

                        }

                        if ((1 - (increment / experts.length)) >= cSimThreshold) {
                            sameClusterList.add(new Pair<> (i, j));

                        }
                    }
                }


                if(!sameClusterList.isEmpty()) {

                    for (int i = 0; i < sameClusterList.size(); i++) {

                        // A matched cluster counts as moving away when its centroid is farther
                        // than minDisCluster from cluster 0 and not closer than its matched
                        // previous cluster was.
                        double postDistance = ConsensusEngine.distanceMinkowski(postClusters.get(0).getCentroid(), postClusters.get(sameClusterList.get(i).getLeft()).getCentroid(), p);
                        double lastDistance = ConsensusEngine.distanceMinkowski(lastClusters.get(0).getCentroid(), lastClusters.get(sameClusterList.get(i).getRight()).getCentroid(), p);
                       if (postDistance > minDisCluster) {
                            if (postDistance >= lastDistance){
                                furtherDistanceClusterList.add(sameClusterList.get(i));
                            }
                        }
                    }
                }

                if(!furtherDistanceClusterList.isEmpty()) {
                    double sumDegreeLast;
                    double sumDegreePost;
                    for (int i = 0; i < furtherDistanceClusterList.size(); i++) {
                        sumDegreeLast=0.0;
                        sumDegreePost=0.0;
                        for (int j = 0; j < experts.length; j++) {
                            // A receding cluster is flagged when its total membership grew,
                            // meaning experts gathered around a position moving away from the
                            // collective one.
                            sumDegreePost += degreePost.get(j).get(furtherDistanceClusterList.get(i).getLeft());
                            sumDegreeLast += degreeLast.get(j).get(furtherDistanceClusterList.get(i).getRight());
                        }

                        if(sumDegreePost > sumDegreeLast){
                            nonClustersHash.add(furtherDistanceClusterList.get(i).getLeft());

                        }

                    }



                    // Cluster 0 is flagged when its total membership shrank; this check runs only
                    // when at least one cluster was found moving away.
                    double sumDegreeLastCollective =0;
                    double sumDegreePostCollective= 0;

                    for (int j = 0; j < experts.length; j++) {
                        sumDegreePostCollective += degreePost.get(j).get(0);
                        sumDegreeLastCollective += degreeLast.get(j).get(0);
                    }

                    if(sumDegreePostCollective < sumDegreeLastCollective){
                        nonClustersHash.add(0);

                    }

                }
        }

            // The set removes duplicates when one post cluster matched several previous clusters;
            // the list follows the set's iteration order.
            for (int c: nonClustersHash
                 ) {
                nonCooperativeClusters.add(c);

            }



        return nonCooperativeClusters;
    }

    private List<Integer> detectIndividualNonCooperativeBehavior() {

        ArrayList<ArrayList<Double>> degreePost = new ArrayList<>();
        List<Integer> expertsAux = new ArrayList<>();
        List<Integer> expertsNonCooperative = new ArrayList<>();


            // Memberships are taken against the clusters built in this round from the changed
            // relations.
            degreePost= computeExpertsMembershipDegrees(preferences,postClusters);

        for (int i = 0; i < experts.length; i++) {
            boolean membership;
            membership = false;

            // An expert is an outlier candidate when all of its cluster memberships are below
            // outMembership, that is when it belongs well to no cluster.
            for (Double degree: degreePost.get(i)) {

                if(degree >= outMembership ){
                    membership = true;
                }
            }

            if(!membership){
                expertsAux.add(i);
            }
        }

        // d is the mean distance of all experts to the collective relation; that relation was
        // computed at the start of the round, before makeChanges altered the expert relations.
        if(!expertsAux.isEmpty()){
            double d = 0.0;
            for (int i = 0; i < experts.length; i++) {
                d += ConsensusEngine.distanceMinkowski((FPR)preferences[i],(FPR)preferences[experts.length],p);
            }
            d = d / experts.length;

            for (int expert:expertsAux) {

                // An outlier farther than the mean is flagged at once; otherwise it is flagged
                // only if its distance to the collective grew compared with the stored
                // pre_preferences of the newest round result.
                if(ConsensusEngine.distanceMinkowski((FPR)preferences[expert],(FPR)preferences[experts.length],p) > d){
                    expertsNonCooperative.add(expert);
                }else {
                    double distanceMinkPost = ConsensusEngine.distanceMinkowski((FPR) preferences[expert], (FPR) preferences[experts.length], p);
                    double distanceMinkLast = ConsensusEngine.distanceMinkowski((FPR) ((Structure[]) roundsResults.get(roundsResults.size() - 1).get(ERoundResult.pre_preferences))[expert], (FPR) ((Structure[]) roundsResults.get(roundsResults.size() - 1).get(ERoundResult.pre_preferences))[experts.length],p);

                    if (distanceMinkPost > distanceMinkLast) {
                        expertsNonCooperative.add(expert);

                    }
                }
            }

        }

        return expertsNonCooperative;
    }

    /**
     * The preferences parameter hides the field, so the same routine can compute memberships for
     * the current relations or for stored earlier ones.
     */
    private ArrayList<ArrayList<Double>> computeExpertsMembershipDegrees(Structure[] preferences, List<ClusterFPR> cluster) {
        ArrayList<ArrayList<Double>> degree = new ArrayList<ArrayList<Double>>();

        for (int i = 0; i < experts.length; i++) {

            // Each expert's row comes from its own relation compared against every given cluster,
            // in cluster order, so column c matches cluster index c.
            degree.add(FuzzyCMeansFPR.computeExpertMembershipDegrees(i, (FPR) preferences[i], p, cluster));
        }

        return degree;
    }

    /**
     * Reduces every expert of each flagged cluster; because updateWeight scales the current
     * weight, an expert also flagged individually later in the same round is reduced twice.
     */
    private void updateSubGroupWeights(List<Integer> nonCooperativeClusters) {

        for (Integer cluster: nonCooperativeClusters
                ) {
            for (Integer expert: postClusters.get(cluster).getExperts()
                 ) {
                weights[expert] = updateWeight(expert);
            }

        }

    }

    private void updateIndividualWeights(List<Integer> expertsNonCooperative) {

        for (Integer expert: expertsNonCooperative
                ) {
            weights[expert] = updateWeight(expert);


        }
    }

    /**
     * New weight is the old weight times (1 - dist / maxDist), with maxDist the largest distance
     * of any expert to the collective; dist 0.2 and maxDist 0.5 turn weight 1 into 0.6, and the
     * farthest expert drops to 0.
     */
    private float updateWeight(int expert){

        // Double.MIN_VALUE is the smallest positive double, so when every distance is 0 the ratio
        // is 0 / MIN_VALUE = 0 and the weight is left unchanged instead of dividing by zero.
        double maxDist=Double.MIN_VALUE;
        double dist=0.0;

        for (int i = 0; i < experts.length; i++) {
            dist = ConsensusEngine.distanceMinkowski((FPR)preferences[i],(FPR)preferences[experts.length],p);
            if(maxDist < dist){
                maxDist=dist;
            }
        }
        dist = ConsensusEngine.distanceMinkowski((FPR)preferences[expert],(FPR)preferences[experts.length],p);
        return (float) (weights[expert]*(1-(dist/maxDist)));

    }

}
