/*
 * Runs `Palomares2014Cluster` end to end on small groups of four-alternative relations with a
 * fixed seed. The tests check the stop rules, the bounds and reciprocity of the final relations,
 * and that the inputs are left unchanged. They also compare the recorded collective relation with
 * the plain mean of that round's experts.
 */
package brilato.consensusmodel;

import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.fpr.FPR;
import brilato.structure.Structure;
import org.junit.Test;

import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import static org.junit.Assert.*;

public class Palomares2014ClusterTest {

    /** Reciprocal relation from the values above the diagonal, row by row. */
    static FPR fpr(double... upper) {
        // u upper values fill n(n - 1) / 2 cells, so n = (1 + √(1 + 8u)) / 2; for example, 6
        // values give (1 + 7) / 2 = 4.
        int n = (int) Math.round((1 + Math.sqrt(1 + 8 * upper.length)) / 2);
        FPR relation = new FPR(new Float[n][n]);
        int next = 0;
        for (int i = 0; i < n; i++) {
            // On the diagonal the second write of 1 - 0.5 leaves the cell at 0.5.
            relation.setValueSymmetrically(i, i, 0.5f);
            for (int j = i + 1; j < n; j++) {
                // Each call also writes (j, i) as 1 - value, so every cell is set once the loops
                // end.
                relation.setValueSymmetrically(i, j, (float) upper[next++]);
            }
        }
        return relation;
    }

    /** Two groups of opinions and an outlier. */
    static FPR[] group() {
        return new FPR[]{fpr(.67, .81, .88, .61, .72, .55), fpr(.64, .84, .87, .57, .76, .6),
                fpr(.74, .8, .92, .56, .72, .64), fpr(.38, .24, .24, .4, .33, .45),
                fpr(.43, .35, .19, .44, .29, .45), fpr(.45, .25, .16, .37, .36, .39), fpr(.12, .88, .2, .89, .28, .11)};
    }

    static Configuration configuration(float threshold, int maxRounds, float outThreshold, float outMembership) {
        Configuration configuration = new Configuration();
        configuration.setValue("distance_measure_minkowski", 2);
        configuration.setValue("cluster_similiraty_threshold", 0.8f);
        configuration.setValue("min_distance_cluster", 0.1f);
        configuration.setValue("outlier_threshold", outThreshold);
        configuration.setValue("outlier_membership", outMembership);
        configuration.setValue("epsilon", 0.01f);
        configuration.setValue("max_rounds", maxRounds);
        configuration.setValue("consensus_threshold", threshold);
        return configuration;
    }

    static Map<EResultElements, Object> run(Palomares2014Cluster model, FPR[] preferences, Configuration configuration) {
        String[] experts = new String[preferences.length];
        for (int k = 0; k < experts.length; k++) {
            experts[k] = "e" + k;
        }
        String[] alternatives = new String[preferences[0].obtainVisualizeValues().length];
        Arrays.fill(alternatives, "x");
        // Seed 1 makes the amounts from `getNChanges` the same in every run.
        return model.execute(experts, alternatives, preferences, configuration, new Random(1));
    }

    /** Recorded collective minus the plain mean of the round's experts, on the pair (0, 1). */
    static double collectiveOffMean(Map<ERoundResult, Object> record) {
        Structure[] post = (Structure[]) record.get(ERoundResult.post_preferences);
        // `post` holds m experts plus the collective at index m. Averaging only the first length -
        // 1 entries leaves the recorded collective out. The 4 alternatives are fixed, so this
        // helper only fits four-alternative groups.
        FPR mean = ConsensusEngine.groupPreferences(post.length - 1, 4, post);
        return (Float) ((Structure) record.get(ERoundResult.collective)).getValue(0, 1) - (Float) mean.getValue(0, 1);
    }

    /** Advised experts move away from the collective instead of toward it. */
    static class MovingAway extends Palomares2014Cluster {
        @Override
        protected double[] getNChanges(int nChanges) {
            double[] changes = new double[nChanges];
            Arrays.fill(changes, -0.07);
            return changes;
        }
    }

    @Test
    public void reachesConsensus() {
        FPR[] group = group();
        // Taken before the run, so the last assertion can check that execute worked on copies.
        Float[][] firstBefore = group[0].obtainVisualizeValues();
        Configuration configuration = configuration(0.85f, 10, 0.75f, 0.4f);
        Palomares2014Cluster model = new Palomares2014Cluster();
        Map<EResultElements, Object> result = run(model, group, configuration);

        int rounds = (Integer) result.get(EResultElements.number_of_rounds_required);
        assertTrue((Float) result.get(EResultElements.initial_consensus_degree) < 0.85f);
        assertTrue((Float) result.get(EResultElements.consensus_degree_achieved) >= 0.85f);
        assertTrue(rounds >= 1 && rounds <= 10);
        // There is one record per carried-out round plus record 0 for the initial state.
        assertEquals(rounds + 1, model.getRoundsResults().size());
        // These are the m experts and the collective. Each value must lie in [0, 1], and (i, j) +
        // (j, i) must be 1 within 1e-6, diagonal included.
        for (Structure relation : (Structure[]) configuration.getValue("preferences")) {
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    float value = (Float) relation.getValue(i, j);
                    assertTrue(value >= 0 && value <= 1);
                    assertEquals(1f, value + (Float) relation.getValue(j, i), 1e-6);
                }
            }
        }
        assertArrayEquals(firstBefore, group[0].obtainVisualizeValues());
    }

    @Test
    public void stopRules() {
        Palomares2014Cluster model = new Palomares2014Cluster();
        // The threshold 0.6 is expected to be below the initial degree, so no round runs.
        Map<EResultElements, Object> result = run(model, group(), configuration(0.6f, 10, 0.75f, 0.4f));
        assertEquals(0, result.get(EResultElements.number_of_rounds_required));
        assertEquals(1, model.getRoundsResults().size());

        // The threshold 1.0 is expected never to be reached, so the cap of 3 rounds ends the run.
        result = run(new Palomares2014Cluster(), group(), configuration(1.0f, 3, 0.75f, 0.4f));
        assertEquals(3, result.get(EResultElements.number_of_rounds_required));
        assertTrue((Float) result.get(EResultElements.consensus_degree_achieved) < 1.0f);
    }

    @Test
    public void individualWeightsAreLowered() {
        Palomares2014Cluster model = new Palomares2014Cluster();
        // With `outlier_threshold` 0 and `outlier_membership` 1.0, the round-1 collective is
        // expected to leave the plain mean by more than 0.001.
        run(model, group(), configuration(0.85f, 10, 0f, 1.0f));
        assertTrue(Math.abs(collectiveOffMean(model.getRoundsResults().get(1))) > 1e-3);
    }

    @Test
    public void outliersBelongWeaklyToAllClusters() {
        // two well separated subgroups: every expert belongs well to its own cluster
        Palomares2014Cluster model = new Palomares2014Cluster();
        run(model, new FPR[]{fpr(.8, .9, .8, .7, .7, .6), fpr(.75, .85, .8, .7, .65, .6), fpr(.8, .85, .75, .65, .7, .6),
                fpr(.2, .1, .2, .3, .3, .4), fpr(.25, .15, .2, .3, .35, .4)}, configuration(0.99f, 1, 0f, 0.3f));
        assertEquals(0, collectiveOffMean(model.getRoundsResults().get(1)), 1e-6);
    }

    @Test
    public void subgroupMovingAwayIsLowered() {
        // majority 0..2; subgroup 3, 4 above it on (0, 1); subgroup 5, 6 below it on three pairs. In round 2
        // the subgroup 3, 4 moves away again while its cluster goes from index 1 to index 2.
        Palomares2014Cluster model = new MovingAway();
        run(model, new FPR[]{fpr(.5, .52, .5, .48, .5, .5), fpr(.52, .5, .5, .5, .48, .52), fpr(.48, .5, .52, .5, .5, .48),
                fpr(.7, .55, .5, .5, .5, .5), fpr(.7, .45, .5, .5, .5, .5), fpr(.5, .5, .5, .4, .4, .4),
                fpr(.5, .5, .5, .4, .4, .4)}, configuration(0.99f, 2, 1.0f, 0.3f));
        assertEquals(0, collectiveOffMean(model.getRoundsResults().get(1)), 1e-6);
        // In round 2 the collective on (0, 1) is expected to fall more than 0.05 below the plain
        // mean.
        assertTrue(collectiveOffMean(model.getRoundsResults().get(2)) < -0.05);
    }

    @Test
    public void consensusDegreeOfSmallGroup() {
        // cm = 1 - |p1 - p2| off the diagonal: 0.8, 1.0, 0.8; ca = 0.9, 0.8, 0.9
        Map<EResultElements, Object> result = run(new Palomares2014Cluster(),
                new FPR[]{fpr(.6, .7, .8), fpr(.4, .7, .6)}, configuration(0.5f, 10, 0.75f, 0.4f));
        // The consensus degree is the mean of ca over the 3 alternatives, (0.9 + 0.8 + 0.9) / 3 ≈
        // 0.867.
        assertEquals(2.6f / 3, (Float) result.get(EResultElements.initial_consensus_degree), 1e-5);
    }
}
