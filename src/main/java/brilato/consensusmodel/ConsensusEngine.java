package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.fpr.FPR;
import brilato.structure.Structure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Aggregation, similarity, consensus and distance measures over preference relations, for m experts
 * and n alternatives.
 */
public class ConsensusEngine {

    /**
     * @return the collective relation, cellwise mean of the m experts' relations
     */
    public static FPR groupPreferences(Integer numberOfExperts, Integer numberOfAlternatives,
                                       Structure[] preferences) {
        // Weights of length m make weightedMean read only preferences[0..m-1], so a collective
        // kept at index m is left out.
        return groupPreferencesWeights(numberOfExperts, numberOfAlternatives, preferences, ones(numberOfExperts));
    }

    /**
     * @return the collective relation, cellwise sum(w_k p^k) / sum(w_k)
     */
    public static FPR groupPreferencesWeights(Integer numberOfExperts, Integer numberOfAlternatives,
                                              Structure[] preferences, Float[] weights) {
        return new FPR(weightedMean(numberOfAlternatives, preferences, weights));
    }

    /**
     * @return for each pair of experts k &lt; t, sm_ij = 1 - |p^k_ij - p^t_ij|
     */
    public static CM[][] similarityMatrices(Integer numberOfExperts, Integer numberOfAlternatives,
                                            Structure[] preferences) {
        // Only the upper triangle k < t is filled; every other cell stays null, so the lower
        // expert index must come first.
        CM[][] sm = new CM[numberOfExperts][numberOfExperts];
        for (int k = 0; k < numberOfExperts; k++) {
            for (int t = k + 1; t < numberOfExperts; t++) {
                sm[k][t] = similarity(numberOfAlternatives, preferences[k], preferences[t]);
            }
        }
        return sm;
    }

    /**
     * @return the consensus matrix, cellwise mean of the similarity matrices of all pairs k &lt; t
     */
    public static CM consensusMatrixBasedOnSimilarityBetweenFPRs(Integer numberOfExperts,
                                                                 Integer numberOfAlternatives, CM[][] sm) {
        return consensusMatrixBasedOnSimilarityBetweenFPRsMinWeights(numberOfExperts, numberOfAlternatives, sm,
                ones(numberOfExperts));
    }

    /**
     * @return the consensus matrix, cellwise sum(min(w_k, w_t) sm^kt_ij) / sum(min(w_k, w_t)) over k &lt; t
     */
    public static CM consensusMatrixBasedOnSimilarityBetweenFPRsMinWeights(Integer numberOfExperts,
                                                                           Integer numberOfAlternatives, CM[][] sm,
                                                                           Float[] weights) {
        // pairs and pairWeights are built in step, so position p of one matches position p of the
        // other.
        List<Structure> pairs = new ArrayList<>();
        List<Float> pairWeights = new ArrayList<>();
        for (int k = 0; k < numberOfExperts; k++) {
            for (int t = k + 1; t < numberOfExperts; t++) {
                pairs.add(sm[k][t]);
                // A pair counts as much as its lighter expert, e.g. weights 1, 0.5, 0.25 give 0.5,
                // 0.25, 0.25 for (0,1), (0,2), (1,2).
                pairWeights.add(Math.min(weights[k], weights[t]));
            }
        }
        // With fewer than two experts there are no pairs, and every cell comes out as 0/0, NaN.
        return new CM(weightedMean(numberOfAlternatives, pairs.toArray(new Structure[0]),
                pairWeights.toArray(new Float[0])));
    }

    /**
     * @return the consensus of each alternative, ca_i = sum over j != i of cm_ij / (n - 1)
     */
    public static Float[] computeAlternativesConsensus(Integer numberOfAlternatives, CM cm) {
        Float[] ca = new Float[numberOfAlternatives];
        for (int i = 0; i < numberOfAlternatives; i++) {
            float sum = 0f;
            for (int j = 0; j < numberOfAlternatives; j++) {
                // The diagonal is skipped; for relations with 0.5 there it is always 1 and would
                // lift every ca_i.
                if (i != j) {
                    sum += (Float) cm.getValue(i, j);
                }
            }
            // E.g. off-diagonal cm 0.8, 1.0, 0.8 gives ca 0.9, 0.8, 0.9; one alternative divides
            // by zero and gives NaN.
            ca[i] = sum / (numberOfAlternatives - 1);
        }
        return ca;
    }

    /**
     * @return the consensus degree, the mean of the alternatives' consensus
     */
    public static float consensusBasedOnAlternativesConsensus(Integer numberOfAlternatives, Float[] ca) {
        float sum = 0f;
        for (Float value : ca) {
            sum += value;
        }
        // Divides by numberOfAlternatives, not ca.length, so the two must agree; 0.9, 0.8, 0.9
        // give 2.6 / 3.
        return sum / numberOfAlternatives;
    }

    /**
     * @return for each expert, pm^k_ij = 1 - |p^k_ij - pc_ij|
     */
    public static CM[] similarityMatricesRespectCollective(Integer numberOfExperts, Integer numberOfAlternatives,
                                                           Structure[] preferences, Structure collective) {
        CM[] pm = new CM[numberOfExperts];
        for (int k = 0; k < numberOfExperts; k++) {
            pm[k] = similarity(numberOfAlternatives, preferences[k], collective);
        }
        return pm;
    }

    /**
     * @return the cellwise mean of the experts' proximity matrices
     */
    public static CM similarityAverageMatrix(Integer numberOfExperts, Integer numberOfAlternatives, CM[] pm) {
        return new CM(weightedMean(numberOfAlternatives, pm, ones(numberOfExperts)));
    }

    /**
     * @return (sum over i != j of |a_ij - b_ij|^p / (n (n - 1)))^(1/p)
     */
    public static double distanceMinkowski(FPR a, FPR b, int p) {
        Float[][] x = a.obtainVisualizeValues();
        Float[][] y = b.obtainVisualizeValues();
        // n comes from a alone; b must be at least n by n.
        int n = x.length;
        double sum = 0.0;
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                if (i != j) {
                    sum += Math.pow(Math.abs(x[i][j] - y[i][j]), p);
                }
            }
        }
        // Dividing by n(n - 1), the off-diagonal count, keeps the result in [0, 1] for values in
        // [0, 1]. E.g. four cells differing by 0.2 with n = 3 and p = 2 give sqrt(0.16 / 6).
        return Math.pow(sum / (n * (n - 1)), 1.0 / p);
    }

    /**
     * @return 1 - |a_ij - b_ij| for each pair of alternatives
     */
    private static CM similarity(Integer numberOfAlternatives, Structure a, Structure b) {
        Float[][] values = new Float[numberOfAlternatives][numberOfAlternatives];
        for (int i = 0; i < numberOfAlternatives; i++) {
            for (int j = 0; j < numberOfAlternatives; j++) {
                // For two relations with 0.5 on the diagonal, the diagonal is 1.
                values[i][j] = 1 - Math.abs((Float) a.getValue(i, j) - (Float) b.getValue(i, j));
            }
        }
        return new CM(values);
    }

    /**
     * @return cellwise sum(w_k s^k) / sum(w_k) over the first weights.length structures
     */
    private static Float[][] weightedMean(Integer numberOfAlternatives, Structure[] structures, Float[] weights) {
        Float[][] values = new Float[numberOfAlternatives][numberOfAlternatives];
        for (int i = 0; i < numberOfAlternatives; i++) {
            for (int j = 0; j < numberOfAlternatives; j++) {
                double sum = 0.0;
                double sumWeights = 0.0;
                // Only the first weights.length structures are read, so a longer array may carry
                // extra entries.
                for (int k = 0; k < weights.length; k++) {
                    sum += weights[k] * (Float) structures[k].getValue(i, j);
                    sumWeights += weights[k];
                }
                // Sums run in double; all-zero weights give 0/0, NaN, in the cell.
                values[i][j] = (float) (sum / sumWeights);
            }
        }
        return values;
    }

    /**
     * @return an array of the given length filled with weight 1
     */
    private static Float[] ones(Integer length) {
        Float[] weights = new Float[length];
        Arrays.fill(weights, 1.0f);
        return weights;
    }
}
