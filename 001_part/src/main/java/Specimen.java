/**
 * Specimen class holds phenotype and fitness of that phenotype.
 * Contains get/set methods.
 * Implements comparable so we can use Collections classes like sorting TreeSets.
 */
public class Specimen implements Comparable {
    private double phen[]; 
    private double criteria;
    private double score;
    private double fitness;
    private double aare;
    private double pce;
    
    /** 
     * Constructor
     * @param phen
     */ 
    public Specimen(double[] phen) {
        // Copies the array so later changes to the caller's array do not affect the specimen.
        this.phen = new double[phen.length];
        System.arraycopy(phen,0,this.phen,0,phen.length);
        criteria=0;
        score=0;
        fitness=0;
        aare=0;
        pce=0;
    }
    
    /** 
     * Second constructor
     * @param spec 
     */ 
    public Specimen(Specimen spec) {
        // Copy constructor: copies the phenotype array and all scores.
        this.phen = new double[spec.getPhen().length];
        System.arraycopy(spec.getPhen(),0,this.phen,0,spec.getPhen().length);
        criteria=spec.getCriteria();  
        score=spec.getScore();
        fitness=spec.getFitness();
        aare=spec.getAare();
        pce=spec.getPce();
    }
    
    /**
     * Gets the phenotype(double array) of one specimen
     * @return phenotype of one specimen
     */
    public double[] getPhen() {
        // Returns the internal array, so writes through it change this specimen.
        return this.phen;
    }

    /**
     * Gets the criteria of one specimen
     * @return criteria of the specimen
     */
    public double getCriteria() {
        return this.criteria;
    }

    /**
     * Gets the score of one specimen
     * @return score of the specimen
     */
    public double getScore() {
        return this.score;
    }
    
    /**
     * Gets the fitness of one specimen
     * @return fitness of the specimen
     */
    public double getFitness() {
        return this.fitness;
    }    
        
    /**
     * Gets the aare of one specimen
     * @return aare of the specimen
     */
    public double getAare() {
        return this.aare;
    }
    
    /**
     * Gets the pce of one specimen
     * @return pce of the specimen
     */
    public double getPce() {
        return this.pce;
    }
    
    /**
     * Gets one element from the specimen
     * @param index - number of element
     * @return phenotype element of one specimen
     */
    public double getPhenAt(int index) {
        return this.phen[index];
    }

    /**
     * Sets the phenotype(double array) of one specimen
     * @param phen the phenotype
     */ 
    public void setPhen(double[] phen) {
        // Replaces the phenotype with a copy; the length may change.
        this.phen = new double[phen.length];
        System.arraycopy(phen,0,this.phen,0,phen.length);
    }
    
    /**
     * Sets one element from the phenotype of one specimen
     * @param index position of element
     * @param value value of element
     */ 
    public void setPhenAt(int index,double value) {
        this.phen[index] = value;
    }
    
    /** 
     * Sets the criteria of one specimen
     * @param criteria Criteria of one specimen
     */ 
    public void setCriteria(double criteria) {
        this.criteria=criteria;
    }
    
    /** 
     * Sets the score of one specimen
     * @param score Score of one specimen
     */ 
    public void setScore(double score) {
        this.score=score;
    }
     /** 
     * Sets the fitness of one specimen
     * @param fitness Fitness of one specimen
     */ 
    public void setFitness(double fitness) {
        this.fitness=fitness;
    }
    /** 
     * Sets the aare of one specimen
     * @param aare Aare of one specimen
     */ 
     
    public void setAare(double aare) {
        this.aare=aare;
    }
        
    public void setPce(double pce) {
        this.pce=pce;
    }
    /**
     * This method is needed by Java and the Collections class
     * ex: TreeSets where comparison between elements need to be made.
     */    
    public int compareTo(Object o) {
        // Throws ClassCastException for any other type.
        Specimen s = (Specimen) o;
        if (this.criteria > s.criteria) return 1;
        // Equality uses ==, so a NaN criteria compares as less than everything, including itself.
        if (this.criteria == s.criteria) return 0;
        return -1;
    }
}//class
