package brilato.consensusmodel.clustering;

import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.cluster.ClusterFPR;
import brilato.fpr.FPR;
import brilato.structure.Structure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Fuzzy c-means clustering (fuzzifier 2) of preference relations with the Minkowski distance.
 */
public class FuzzyCMeansFPR {

    /**
     * Maximum number of c-means iterations
     */
    private static final int MAX_ITERATIONS = 100;

    /**
     * Largest move of a centroid value at which the iterations stop
     */
    private static final double TOLERANCE = 1e-4;

    /**
     * Membership of a relation in each cluster, u_c = 1 / sum_k (d_c / d_k)^2 from its distances d to the
     * centroids; a relation on a centroid gets 1 there and 0 elsewhere.
     *
     * @return the memberships in cluster order, empty when there are no clusters
     */
    public static ArrayList<Double> computeExpertMembershipDegrees(int expert, FPR preference, int p,
                                                                   List<ClusterFPR> clusters) {
        List<Double> distances = new ArrayList<>();
        for (ClusterFPR cluster : clusters) {
            distances.add(ConsensusEngine.distanceMinkowski(preference, cluster.getCentroid(), p));
        }
        // Only an exact 0.0 matches, and the first such centroid gets 1; this avoids dividing by a
        // zero distance below.
        int onCentroid = distances.indexOf(0.0);
        ArrayList<Double> degrees = new ArrayList<>();
        for (int c = 0; c < distances.size(); c++) {
            if (onCentroid >= 0) {
                degrees.add(c == onCentroid ? 1.0 : 0.0);
            } else {
                double sum = 0.0;
                for (Double distance : distances) {
                    // Fuzzifier 2 gives exponent 2. E.g. distances 0.1 and 0.3 give u = 1 / (1 +
                    // 1/9) = 0.9 and 1 / (9 + 1) = 0.1.
                    sum += Math.pow(distances.get(c) / distance, 2);
                }
                degrees.add(1 / sum);
            }
        }
        return degrees;
    }

    /**
     * Iterates c-means from the given centroids: each centroid becomes the membership^2-weighted mean of the
     * experts' relations until no centroid value moves more than the tolerance, or the iterations run out.
     *
     * @param clusters initial clusters, of which only the centroids are used
     * @return the clusters in the same order, each with the experts whose highest membership is in it
     */
    protected static List<ClusterFPR> doClusteringFuzzyCMeans(Structure[] preferences, Integer numberOfExperts,
                                                              Integer numberOfAlternatives,
                                                              List<ClusterFPR> clusters, int p) {
        boolean moved = true;
        // Stops after 100 iterations even when centroids are still moving.
        for (int iteration = 0; moved && iteration < MAX_ITERATIONS; iteration++) {
            List<ArrayList<Double>> degrees = membershipDegrees(preferences, numberOfExperts, clusters, p);
            List<ClusterFPR> next = new ArrayList<>();
            moved = false;
            for (int c = 0; c < clusters.size(); c++) {
                Float[] weights = new Float[numberOfExperts];
                for (int k = 0; k < numberOfExperts; k++) {
                    // Squared memberships weigh each relation; if all are 0 for a cluster, its
                    // centroid cells are NaN.
                    weights[k] = (float) Math.pow(degrees.get(k).get(c), 2);
                }
                // Weights of length m keep a collective at index m out of the centroid.
                FPR centroid = ConsensusEngine.groupPreferencesWeights(numberOfExperts, numberOfAlternatives,
                        preferences, weights);
                Float[][] before = clusters.get(c).getCentroid().obtainVisualizeValues();
                for (int i = 0; i < numberOfAlternatives; i++) {
                    for (int j = 0; j < numberOfAlternatives; j++) {
                        // Any cell of any centroid moving more than the tolerance triggers another
                        // iteration.
                        moved |= Math.abs((Float) centroid.getValue(i, j) - before[i][j]) > TOLERANCE;
                    }
                }
                // Expert lists stay empty during iteration; experts are assigned only after the
                // loop.
                next.add(new ClusterFPR(centroid, new ArrayList<>()));
            }
            clusters = next;
        }

        // The final assignment uses the last centroids.
        List<ArrayList<Double>> degrees = membershipDegrees(preferences, numberOfExperts, clusters, p);
        for (int k = 0; k < numberOfExperts; k++) {
            List<Double> degree = degrees.get(k);
            // indexOf takes the first cluster on a tie; each expert lands in exactly one cluster,
            // and a cluster may end up empty.
            clusters.get(degree.indexOf(Collections.max(degree))).getExperts().add(k);
        }
        return clusters;
    }

    /**
     * @return the memberships of each expert's relation in the clusters
     */
    private static List<ArrayList<Double>> membershipDegrees(Structure[] preferences, Integer numberOfExperts,
                                                             List<ClusterFPR> clusters, int p) {
        List<ArrayList<Double>> degrees = new ArrayList<>();
        for (int k = 0; k < numberOfExperts; k++) {
            // Each preferences[k] must be an FPR for this cast.
            degrees.add(computeExpertMembershipDegrees(k, (FPR) preferences[k], p, clusters));
        }
        return degrees;
    }
}
