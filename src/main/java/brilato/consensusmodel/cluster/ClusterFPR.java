package brilato.consensusmodel.cluster;

import brilato.fpr.FPR;

import java.util.List;

/**
 * Cluster of experts around a centroid preference relation.
 */
public class ClusterFPR {

    /**
     * Centroid of the cluster
     */
    private final FPR centroid;

    /**
     * Indexes of the experts in the cluster
     */
    private final List<Integer> experts;

    /**
     * @param centroid centroid of the cluster
     * @param experts  indexes of the experts in the cluster
     */
    public ClusterFPR(FPR centroid, List<Integer> experts) {
        // Keeps the list itself; the c-means code adds expert indexes to it after construction, so
        // it must be mutable.
        this.centroid = centroid;
        this.experts = experts;
    }

    /**
     * @return centroid of the cluster
     */
    public FPR getCentroid() {
        return centroid;
    }

    /**
     * @return indexes of the experts in the cluster
     */
    public List<Integer> getExperts() {
        return experts;
    }
}
