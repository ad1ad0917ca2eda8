/*
 * Stand-in for the MatchInformation class of an outside ontology-matching library that no
 * registry serves: what one match of two ontologies found.
 */
package com.modica.ontology.match;

import schemamatchings.ontobuilder.MatchMatrix;

/** The result of matching two ontologies. */
public class MatchInformation {

    private final MatchMatrix matrix;

    public MatchInformation(MatchMatrix matrix) {
        this.matrix = matrix;
    }

    public MatchMatrix getMatrix() {
        return matrix;
    }
}
