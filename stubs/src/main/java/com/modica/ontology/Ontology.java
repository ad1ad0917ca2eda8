/*
 * Stand-in for the Ontology class of an outside ontology-matching library that no registry
 * serves: an ontology read from an XML file, as the terms it holds.
 */
package com.modica.ontology;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The names of an ontology's terms, in the order of its file. */
public class Ontology {

    private final List<String> terms = new ArrayList<String>();

    public void addTerm(String term) {
        terms.add(term);
    }

    public List<String> getTerms() {
        return Collections.unmodifiableList(terms);
    }
}
