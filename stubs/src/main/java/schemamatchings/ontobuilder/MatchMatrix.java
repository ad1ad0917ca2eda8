/*
 * Stand-in for the MatchMatrix class of an outside ontology-matching library that no registry
 * serves: the score of every pair of terms of two ontologies.
 */
package schemamatchings.ontobuilder;

import java.util.List;

/** Scores from 0 to 1, one row per candidate term and one column per target term. */
public class MatchMatrix {

    private final List<String> targetTerms;
    private final List<String> candidateTerms;
    private final double[][] scores;

    public MatchMatrix(List<String> targetTerms, List<String> candidateTerms, double[][] scores) {
        this.targetTerms = targetTerms;
        this.candidateTerms = candidateTerms;
        this.scores = scores;
    }

    /** Prints the target terms as columns, then each candidate term with its scores. */
    public void printMatchMatrix() {
        int width = 6;
        for (String term : targetTerms) width = Math.max(width, term.length() + 2);
        for (String term : candidateTerms) width = Math.max(width, term.length() + 2);
        String cell = "%-" + width + "s";

        StringBuilder out = new StringBuilder(String.format(cell, ""));
        for (String term : targetTerms) out.append(String.format(cell, term));
        out.append(System.lineSeparator());
        for (int row = 0; row < candidateTerms.size(); row++) {
            out.append(String.format(cell, candidateTerms.get(row)));
            for (int column = 0; column < targetTerms.size(); column++)
                out.append(String.format(cell, String.format(java.util.Locale.ROOT, "%.2f", scores[row][column])));
            out.append(System.lineSeparator());
        }
        System.out.print(out);
    }
}
