/*
 * Reads two ontology XML files from one fixed local folder, matches them with the algorithm named
 * "Term Match" and prints the resulting match matrix.
 */
package Sample;

import com.modica.ontology.Ontology;
import com.modica.ontology.match.MatchInformation;

import schemamatchings.ontobuilder.MatchMatrix;
import schemamatchings.ontobuilder.OntoBuilderWrapper;

public class MatchTest {

	public static void main(String[] args) throws Exception
	{
		OntoBuilderWrapper obw = new OntoBuilderWrapper();
		
		// The folder path uses Windows backslash separators, and each file path below is built by
		// appending a file name to it.
		String folder = "D:\\Ontology_Pairs_and_Exact_Mappings\\" +
				"Ontology Pairs and Exact Mappings\\" +
				"1-time.xml_2-surfer.xml_EXACT";

		String file1 = folder + "\\"+
				"1-time.xml";
				
		String file2 = folder + "\\"+
				"2-surfer.xml";
		
		Ontology o1 = obw.readOntologyXMLFile(file1,true);
		Ontology o2 = obw.readOntologyXMLFile(file2,true);
		
		// The algorithm is chosen by its name as a string.
		MatchInformation	mi = obw.matchOntologies(o1, o2, "Term Match");

		MatchMatrix mm = mi.getMatrix();		
		mm.printMatchMatrix();
	}
}
