package brilato.consensusmodel.clustering;

import brilato.consensusmodel.ConsensusEngine;
import brilato.consensusmodel.cluster.ClusterFPR;
import brilato.fpr.FPR;
import brilato.structure.Structure;

import java.util.ArrayList;
import java.util.List;

/**
 * Fuzzy c-means clustering of preference relations with the Katsavounidis initialisation.
 */
public class FuzzyCMeansFPRKatsavounidis extends FuzzyCMeansFPR {

    /**
     * Clusters the experts into max(2, round(sqrt(m))) clusters, at most m. The first centroid is the
     * collective relation, held at index m of the preferences, so cluster 0 is the collective cluster; each
     * next centroid is the expert relation farthest from its nearest chosen centroid.
     *
     * @return the clusters, in the order of their initial centroids
     */
    public static List<ClusterFPR> doClusteringFuzzyCMeansKatsavounidis(String[] alternatives, String[] experts,
                                                                         Structure[] preferences, int p) {
        int m = experts.length;
        // E.g. m = 7 gives round(2.65) = 3 clusters, m = 5 gives 2, and m = 1 gives 1.
        int k = Math.min(m, Math.max(2, (int) Math.round(Math.sqrt(m))));
        List<ClusterFPR> clusters = new ArrayList<>();
        // preferences[m] must hold the collective before this call.
        clusters.add(new ClusterFPR((FPR) preferences[m], new ArrayList<>()));
        while (clusters.size() < k) {
            int farthest = 0;
            // Starting below any distance makes expert 0 win when all distances are 0; the strict
            // > keeps the lowest index on ties.
            double farthestDistance = -1.0;
            for (int expert = 0; expert < m; expert++) {
                double nearest = Double.MAX_VALUE;
                for (ClusterFPR cluster : clusters) {
                    nearest = Math.min(nearest,
                            ConsensusEngine.distanceMinkowski((FPR) preferences[expert], cluster.getCentroid(), p));
                }
                if (nearest > farthestDistance) {
                    farthest = expert;
                    farthestDistance = nearest;
                }
            }
            // If every expert sits on a chosen centroid, expert 0 is added again, giving two equal
            // centroids.
            clusters.add(new ClusterFPR((FPR) preferences[farthest], new ArrayList<>()));
        }
        return doClusteringFuzzyCMeans(preferences, m, alternatives.length, clusters, p);
    }
}
