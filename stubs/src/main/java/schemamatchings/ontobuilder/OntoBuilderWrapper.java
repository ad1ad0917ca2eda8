/*
 * Stand-in for the wrapper class of an outside ontology-matching library that no registry
 * serves: it reads ontology XML files and matches two ontologies by the names of their terms.
 *
 * The XML form it reads: a root element holding <term name="..."/> elements, which may be
 * nested; every term element is one term.
 */
package schemamatchings.ontobuilder;

import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.text.similarity.LevenshteinDistance;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.modica.ontology.Ontology;
import com.modica.ontology.match.MatchInformation;

public class OntoBuilderWrapper {

    /** The one algorithm this stand-in knows. */
    public static final String TERM_MATCH = "Term Match";

    /**
     * Reads an ontology XML file into an Ontology of its terms.
     * @param validate when true, a term without a name is an error; when false it is left out
     */
    public Ontology readOntologyXMLFile(String file, boolean validate) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new File(file)).getDocumentElement();
        Ontology ontology = new Ontology();
        NodeList terms = root.getElementsByTagName("term");
        for (int i = 0; i < terms.getLength(); i++) {
            String name = ((Element) terms.item(i)).getAttribute("name").trim();
            if (name.length() > 0)
                ontology.addTerm(name);
            else if (validate)
                throw new IllegalArgumentException(file + ": term " + (i + 1) + " has no name");
        }
        return ontology;
    }

    /**
     * Scores every pair of terms of the two ontologies with the named algorithm. "Term Match"
     * scores a pair by how alike the two names are: 1 less their edit distance over the longer
     * name's length, ignoring case, spaces and punctuation.
     */
    public MatchInformation matchOntologies(Ontology target, Ontology candidate, String algorithm) {
        if (!TERM_MATCH.equals(algorithm))
            throw new IllegalArgumentException("Unknown match algorithm: " + algorithm);
        List<String> targetTerms = target.getTerms();
        List<String> candidateTerms = candidate.getTerms();
        double[][] scores = new double[candidateTerms.size()][targetTerms.size()];
        for (int row = 0; row < candidateTerms.size(); row++)
            for (int column = 0; column < targetTerms.size(); column++)
                scores[row][column] = alike(candidateTerms.get(row), targetTerms.get(column));
        return new MatchInformation(new MatchMatrix(targetTerms, candidateTerms, scores));
    }

    private static double alike(String a, String b) {
        a = a.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
        b = b.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]", "");
        int longer = Math.max(a.length(), b.length());
        if (longer == 0) return 1;
        return 1 - (double) LevenshteinDistance.getDefaultInstance().apply(a, b) / longer;
    }
}
