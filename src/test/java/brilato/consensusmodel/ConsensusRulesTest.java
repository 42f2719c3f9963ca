/*
 * Checks engine formulas and the clustering on small hand-built cases with known numbers.
 * Relations are built with the `fpr` helper of `Palomares2014ClusterTest` from their
 * upper-triangle values.
 */
package brilato.consensusmodel;

import brilato.cm.CM;
import brilato.consensusmodel.cluster.ClusterFPR;
import brilato.consensusmodel.clustering.FuzzyCMeansFPR;
import brilato.consensusmodel.clustering.FuzzyCMeansFPRKatsavounidis;
import brilato.fpr.FPR;
import brilato.structure.Structure;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static brilato.consensusmodel.Palomares2014ClusterTest.fpr;
import static org.junit.Assert.*;

public class ConsensusRulesTest {

    @Test
    public void minWeightsConsensusMatrix() {
        CM[][] sm = new CM[3][3];
        sm[0][1] = new CM(new Float[][]{{1f, .9f}, {.9f, 1f}});
        sm[0][2] = new CM(new Float[][]{{1f, .5f}, {.5f, 1f}});
        sm[1][2] = new CM(new Float[][]{{1f, .2f}, {.2f, 1f}});
        // pair weights min(w_k, w_t) = 0.5, 0.25, 0.25
        CM cm = ConsensusEngine.consensusMatrixBasedOnSimilarityBetweenFPRsMinWeights(3, 2, sm, new Float[]{1f, .5f, .25f});
        // The pair weights sum to 1.0, so the expected value is 0.45 + 0.125 + 0.05 = 0.625.
        assertEquals((.5 * .9 + .25 * .5 + .25 * .2) / 1.0, (Float) cm.getValue(0, 1), 1e-6);
    }

    @Test
    public void distanceMinkowski() {
        FPR a = fpr(.6, .7, .8);
        FPR b = fpr(.4, .7, .6);
        // The relations differ by 0.2 on (0, 1) and (1, 2) and on their reciprocals, four cells,
        // with n(n - 1) = 6. For p = 2 the sum is 4 × 0.04 = 0.16; for p = 1 it is 0.8.
        assertEquals(Math.sqrt(0.16 / 6), ConsensusEngine.distanceMinkowski(a, b, 2), 1e-6);
        assertEquals(0.8 / 6, ConsensusEngine.distanceMinkowski(a, b, 1), 1e-6);
    }

    @Test
    public void membershipDegrees() {
        List<ClusterFPR> clusters = List.of(new ClusterFPR(fpr(.6, .7, .8), new ArrayList<>()),
                new ClusterFPR(fpr(.4, .7, .6), new ArrayList<>()));
        List<Double> between = FuzzyCMeansFPR.computeExpertMembershipDegrees(0, fpr(.55, .7, .75), 2, clusters);
        assertEquals(1.0, between.get(0) + between.get(1), 1e-9);
        assertTrue(between.get(0) > between.get(1));
        // A relation equal to the second centroid has distance 0 to it, so it takes membership 1
        // there and 0 in the first.
        assertEquals(List.of(0.0, 1.0), FuzzyCMeansFPR.computeExpertMembershipDegrees(0, fpr(.4, .7, .6), 2, clusters));
    }

    @Test
    public void distantGroupsLandInDifferentClusters() {
        Structure[] preferences = {fpr(.8, .9, .7), fpr(.75, .85, .7), fpr(.8, .85, .65), fpr(.2, .1, .3),
                fpr(.25, .15, .3), null};
        // `groupPreferences` with 5 experts reads only indexes 0..4, so the null at index 5 is
        // never read before it is set to the collective.
        preferences[5] = ConsensusEngine.groupPreferences(5, 3, preferences);
        List<ClusterFPR> clusters = FuzzyCMeansFPRKatsavounidis.doClusteringFuzzyCMeansKatsavounidis(
                new String[3], new String[5], preferences, 2);
        assertEquals(List.of(0, 1, 2), clusters.get(0).getExperts());
        assertEquals(List.of(3, 4), clusters.get(1).getExperts());
    }
}
