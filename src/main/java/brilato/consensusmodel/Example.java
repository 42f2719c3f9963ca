/*
 * Reads a problem from a properties file, runs `Palomares2014Cluster` on it and prints the result,
 * the course of each round and the final relations. The key `alternatives` holds the alternative
 * names, separated by whitespace. Each `expert.`-prefixed key holds one expert's relation. Every
 * other key becomes a configuration value. Experts get their indexes from the sorted order of
 * their keys. The printing reads the round records from `getRoundsResults()` and the final
 * relations back from the configuration.
 */
package brilato.consensusmodel;

import brilato.consensusmodel.cluster.ClusterFPR;
import brilato.consensusmodel.definition.EResultElements;
import brilato.consensusmodel.definition.ERoundResult;
import brilato.fpr.FPR;
import brilato.structure.Structure;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.TreeSet;

/**
 * Runs the clustering consensus model on a problem read from a properties file and prints its course.
 * Usage: Example FILE [SEED]
 */
public class Example {

    /**
     * Prefix of the keys that hold the experts' relations
     */
    private static final String EXPERT = "expert.";

    /**
     * Key that holds the names of the alternatives
     */
    private static final String ALTERNATIVES = "alternatives";

    /**
     * Reads the problem, runs the model and prints the result, the rounds and the final preferences.
     */
    public static void main(String[] args) throws IOException {
        Properties problem = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            problem.load(reader);
        }
        String[] alternatives = problem.getProperty(ALTERNATIVES).trim().split("\\s+");
        Configuration configuration = new Configuration();
        List<String> experts = new ArrayList<>();
        List<FPR> preferences = new ArrayList<>();
        // Sorting the keys makes the expert indexes follow key order, so `expert.b` comes before
        // `expert.c` whatever order `Properties` iterates in.
        for (String key : new TreeSet<>(problem.stringPropertyNames())) {
            String value = problem.getProperty(key).trim();
            if (key.startsWith(EXPERT)) {
                experts.add(key.substring(EXPERT.length()));
                preferences.add(readRelation(value));
            } else if (!key.equals(ALTERNATIVES)) {
                // A value with a dot becomes a `Float` ("0.85" gives 0.85f), any other an
                // `Integer` ("10" gives 10); "1e3" throws `NumberFormatException`. Without the
                // `(Object)` cast the conditional would promote both branches to `float`, so 10
                // would be stored as 10.0f.
                configuration.setValue(key, value.contains(".") ? (Object) Float.valueOf(value) : Integer.valueOf(value));
            }
        }
        String[] names = experts.toArray(new String[0]);

        Palomares2014Cluster model = new Palomares2014Cluster();
        // With no seed argument the seed is 0, so repeated runs on the same file give the same
        // simulated changes.
        Map<EResultElements, Object> result = model.execute(names, alternatives, preferences.toArray(new FPR[0]),
                configuration, new Random(args.length > 1 ? Long.parseLong(args[1]) : 0));

        result.forEach((element, value) -> System.out.println(element + " = " + value));
        for (Map<ERoundResult, Object> record : model.getRoundsResults()) {
            System.out.print("round " + record.get(ERoundResult.round) + ": consensus "
                    + record.get(ERoundResult.pre_consensus_degree));
            // Record 0 holds only the initial state, so only the records of carried-out rounds
            // have post-round entries to print.
            if (record.containsKey(ERoundResult.post_consensus_degree)) {
                System.out.print(" -> " + record.get(ERoundResult.post_consensus_degree) + ", advices "
                        + Arrays.toString((int[]) record.get(ERoundResult.advices)) + ", clusters before the round");
                for (ClusterFPR cluster : (List<ClusterFPR>) record.get(ERoundResult.clusters)) {
                    System.out.print(" " + cluster.getExperts().stream().map(k -> names[k]).toList());
                }
            }
            System.out.println();
        }
        // The relations stored under "preferences" have m + 1 entries: the experts at 0..m-1 and
        // the collective relation at index m.
        Structure[] finalPreferences = (Structure[]) configuration.getValue("preferences");
        for (int k = 0; k < finalPreferences.length; k++) {
            // Index m is past the last expert name, so it is labelled as the collective.
            System.out.println((k < names.length ? names[k] : "collective") + ":");
            for (Float[] row : finalPreferences[k].obtainVisualizeValues()) {
                System.out.println("  " + Arrays.toString(row));
            }
        }
    }

    /**
     * @return the relation written as rows separated by ';' and values by spaces
     */
    private static FPR readRelation(String text) {
        // For example, "0.5 0.6; 0.4 0.5" gives the rows [0.5, 0.6] and [0.4, 0.5]; rows are
        // trimmed, so spaces around ';' are allowed.
        String[] rows = text.split(";");
        Float[][] values = new Float[rows.length][];
        for (int i = 0; i < rows.length; i++) {
            values[i] = Arrays.stream(rows[i].trim().split("\\s+")).map(Float::valueOf).toArray(Float[]::new);
        }
        return new FPR(values);
    }
}
