/*
 * Runs a genetic algorithm over vectors of SIZE weights, scored through MLP, with all state kept
 * in static fields. readCfg loads the settings from a Properties object. run then builds a random
 * population and repeats a generation cycle: score and sort, rescale scores to fitness, report or
 * save the leader, then breed by selection, crossover, mutation and reinsertion of the saved best.
 * calculateFitness must run before makeNextGeneration, because selection reads the fitness and
 * summFitness left by scale and the best copy left by sortPopulation.
 */
import corejava.RandomIntGenerator;

import java.io.File;
import java.util.Arrays;
import java.util.Properties;

/** 
  @version 4.0, 06/01/03 
*/
public class GA {

    /**
     * These getters return the values loaded by readCfg, so they mean nothing before it runs; the
     * array getters hand out the live arrays, so a caller's writes change the shared settings.
     */
    public static String getrpath() {return rpath;}
    public static String getdatafileT() {return datafileT;}
    public static String getdatafileALL() {return datafileALL;}
    public static int getI() {return I;}
    public static int getJ() {return J;}
    public static int getK() {return K;}
    public static boolean getMON() {return MON;}
    public static boolean getCONC() {return CONC;}
    public static int[][] getmonConcMatrix() {return monConcMatrix;}
    public static double[] getpoint2testconc() {return point2testconc;}
    public static int getoutindex() {return outindex;}
    public static int getEPOCHS2SHOW() {return EPOCHS2SHOW;}
    public static void setPause(boolean p){pause=p;}


    static private int MAXPOP;      // population size
    static private int SESSIONS;  // number of epochs
    static private double CROSSPROB;  // probability of crossover
    static private double MUTPROB;    // probability of mutation
    static private int EPOCHS2SAVE;   // saving period
    /**
     * Bounds of the mutation step, later multiplied by the per-generation factors temp0 and movre.
     */
    static private double WLOW;
    static private double WHIGH;

  public static void readCfg(Properties p) {
    try{
      datafileT = p.getProperty("datafileT");
      System.out.println("datafileT "+datafileT);
      datafileALL = p.getProperty("datafileALL");
      System.out.println("datafileALL "+datafileALL);
      rpath = p.getProperty("rpath");
      System.out.println("rpath "+rpath);
      SESSIONS = Integer.parseInt(p.getProperty("SESSIONS"));
      System.out.println("SESSIONS "+SESSIONS);
      EPOCHS2SHOW = Integer.parseInt(p.getProperty("EPOCHS2SHOW"));
      System.out.println("EPOCHS2SHOW "+EPOCHS2SHOW);
      EPOCHS2SAVE = Integer.parseInt(p.getProperty("EPOCHS2SAVE"));
      System.out.println("EPOCHS2SAVE "+EPOCHS2SAVE);
      I = Integer.parseInt(p.getProperty("I"));
      System.out.println("I "+I);
      J = Integer.parseInt(p.getProperty("J"));
      System.out.println("J "+J);
      K = Integer.parseInt(p.getProperty("K"));
      System.out.println("K "+K);
      String s ="";
      // new Boolean gives true only for "true" in any case, so a missing or misspelt MON or CONC
      // key silently becomes false instead of failing.
      MON = (new Boolean(p.getProperty("MON"))).booleanValue();
      System.out.println("MON "+MON);
      outindex = Integer.parseInt(p.getProperty("outindex"));
      System.out.println("outindex "+outindex);
      CONC = (new Boolean(p.getProperty("CONC"))).booleanValue();
      System.out.println("CONC "+CONC);
      // Needs keys mc_0_0 … mc_1_(I-1); for I=3 that is six keys, each an integer.
      monConcMatrix = new int[2][I];
      for (int i=0;i<2;i++){
        	for (int j=0;j<I;j++){
           	s = "mc_"+i+"_"+j;
	        	monConcMatrix[i][j] = Integer.parseInt(p.getProperty(s));
          System.out.println("monConcMatrix_"+i+"_"+j+" "+monConcMatrix[i][j]);
	        }
      }
      point2testconc = new double[I];
      for (int i=0;i<I;i++){
        	s = "point_"+i;
	        point2testconc[i] = Double.parseDouble(p.getProperty(s));
          System.out.println("point2testconc_"+i+" "+point2testconc[i]);
      }
      MAXPOP = Integer.parseInt(p.getProperty("MAXPOP"));
      System.out.println("MAXPOP "+MAXPOP);
      CROSSPROB = Double.parseDouble(p.getProperty("CROSSPROB"));
      System.out.println("CROSSPROB "+CROSSPROB);
      MUTPROB = Double.parseDouble(p.getProperty("MUTPROB"));
      System.out.println("MUTPROB "+MUTPROB);
      WLOW = Double.parseDouble(p.getProperty("WLOW"));
      System.out.println("WLOW "+WLOW);
      WHIGH = Double.parseDouble(p.getProperty("WHIGH"));
      System.out.println("WHIGH "+WHIGH);
    } catch (Exception e) {
            System.out.println("Error when reading from the cfg file");
      			System.exit(1);
    }

      }


  public static void run(Properties p) {
	    readCfg(p);
	    // Weights plus one bias per unit in each layer, e.g. I=3, J=4, K=1 gives 4*4+5*1=21.
	    SIZE = (I+1)*J+(J+1)*K; // the phen length
	    // Loading data
	    MLP.loadData(datafileT,datafileALL);
      signatureCfg();
	    // The generation counter starts at 1, so the first report and the convergence test happen
	    // on the first scored population.
	    generation=1;
	    convergence=false;
	    makeInitial();
	    do{
	    	// for each specimen, calculates its fitness
	    	calculateFitness();
	    	// do interval operations
        if(generation%EPOCHS2SHOW==0||generation==1||generation==10||generation==100){
          // Reports on generations 1, 10 and 100 and on every multiple of EPOCHS2SHOW, which must
          // be nonzero or the modulo throws. pop[0] here is the leader after the sort in
          // calculateFitness.
          String s = generation+"\t"+pop[0].getCriteria()+"\t"+pop[0].getAare()+"\t"+pop[0].getPce()+"\n";
              System.out.println("\t"+s);
          MLP.writeEvolution(generation,rpath+File.separator+"evolution.ite",s);
		      //plot it
		      double[] d = new double[4];
		      d[0]= generation;
		      d[1]= pop[0].getCriteria();
          d[2]= pop[0].getAare();
		      d[3]= pop[0].getPce();
		      // The plotted row is generation, criteria, aare and pce, in that order.
		      Interfata.addPoint(d);
		    }

		    // EPOCHS2SAVE must be nonzero too. The file names are prefixed with the generation,
		    // e.g. 50weight.w and 50pre.prt at generation 50.
		    if(generation%EPOCHS2SAVE==0) {
		      MLP.writeWeigth(pop[0].getPhen(),rpath+File.separator+generation+"weight.w");
              MLP.writePrT(pop[0].getPhen(),rpath+File.separator+generation+"pre.prt");
        }

	    	// The loop body always runs at least once. It ends after SESSIONS generations, on
	    	// convergence, or once setPause(true) has been called. A converged population has no
	    	// finite fitness to breed from, so no next generation is made from it.
	    	if (!convergence) makeNextGeneration();
	    	generation++;
	    }while (generation<=SESSIONS && !convergence && !pause);
	  }

  private static void signatureCfg() {
      System.out.println("MONMLP, Version 4.0 Revised at 06/01/03");
      System.out.println("No. Weights: "+SIZE);
  }


  private static double randDouble(double min, double max) {
    return (Math.random()*(max-min)+min) ;
  }


  private static boolean simulatedCoin(double probability) {
      if (Math.random()<probability)
        return (true);
      return (false);
  }


  /**
   * Applies linear scaling with multiplier 2, taking pop[0] as the top score and pop[MAXPOP-1] as
   * the bottom. The sort order must put them there. The average is kept and the top is raised to
   * twice the average, unless that would push the bottom below zero. In that case the bottom is
   * mapped to zero instead. Example: scores 10, 6 average, min 4: the limit is 2*6-10=2 and 4>2,
   * so a=1.5 and b=-3, giving 12, 6 and 3.
   */
  private static void scale() {
    double multiplier,sum,maxScore,average,minScore,deltaScore,a,b;
    multiplier=2;
    a=1.0;
    b=0.0;
    sum=0.0;
    summFitness=0.0;
    for (int i=0;i<MAXPOP;i++)
      sum=sum+pop[i].getScore();
    maxScore=pop[0].getScore();
    average=sum/MAXPOP;
    minScore=pop[MAXPOP-1].getScore();
    if (minScore>((multiplier*average-maxScore)/(multiplier-1))) {
      deltaScore=maxScore-average;
      a=((multiplier-1)*average)/deltaScore;
      b=(average*(maxScore-multiplier*average))/deltaScore;
      } else {
    	deltaScore=average-minScore;
        a=average/deltaScore;
        b=(-minScore*average)/deltaScore;
      }
      for (int j=0;j<MAXPOP;j++){
    	// The results are summed into summFitness, which makeNextGeneration divides by.
    	pop[j].setFitness(Math.abs(a*pop[j].getScore()+b));
        summFitness=summFitness+pop[j].getFitness();
      }
  }


  /**
   * Each specimen gets fresh weights in [-1,1). Then a single greedy pass visits each weight once,
   * keeping its flipped sign only if element 2 of the evaluation does not rise. The pass stops
   * early once that element reaches zero. The same buffer p is refilled for every specimen.
   */
  private static void makeInitial() {
	  pop = new Specimen[MAXPOP] ;
	  double fitness_old;
	  int index_subs,index_int,index_output;

	  index_subs=0;
	  index_int=0;
	  index_output=0;
fitness_old=0;
	  double[] p = new double[SIZE];

	    for (int i=0;i<MAXPOP;i++) {
		      for(int t=0;t<SIZE;t++)
			p[t]=randDouble(-1.0,1.0);



        // flip each weight's sign if that lowers the evaluation
        for(int t=0;t<SIZE;t++){
        	// The evaluation is redone before every flip, so each decision sees the effect of the
        	// flips already kept.
        	fitness_old=MLP.evalOfSpecimen(p, index_subs, index_int)[2];
          if (fitness_old==0){break;}
        	p[t] *= -1;
          if(MLP.evalOfSpecimen(p, index_subs, index_int)[2]>fitness_old)
        		p[t] *= -1;
        }



		    pop[i] = new Specimen(p) ;
        System.out.print("* ");

      }
      System.out.println("\n");
}

  private static void calculateFitness() {
	    double[] f = new double[4];
	    int step=generation;
	    // first, we calculate the criteria of eval for each specimen

	    for (int i=0;i<MAXPOP;i++){
		    // The generation and the specimen index are passed along with the weights. Element 1
		    // is stored as aare, while elements 2 and 3 form the weighted penalty that is added to
		    // element 0 as the criteria.
		    f = MLP.evalOfSpecimen(pop[i].getPhen(), step,i);
		    pop[i].setCriteria( f[0]+alpha*f[2]+beta*f[3]);
        pop[i].setAare(f[1]);
        pop[i].setPce(alpha*f[2]+beta*f[3]);
		  }

	    sortPopulation();

	    // the population is sorted descendingly
	    for (int k=0;k<MAXPOP;k++) {
        // Scores count down from 1.2 times the last specimen's criteria. If that criteria is 10, a
        // specimen with criteria 2 scores 12-2=10 and the last scores 2. A lower criteria
        // therefore means a higher score, and every score stays positive while criteria are
        // positive.
        pop[k].setScore(1.2*pop[MAXPOP-1].getCriteria()-pop[k].getCriteria());
	    }

      scale();
    }

    private static void sortPopulation() {
    	// The sort uses Specimen's own compareTo.
    	Arrays.sort(pop);
    	// After sorting, the first entry can compare at or above the last one only when the ends
    	// compare equal, which is the test for convergence.
    	if (pop[0].compareTo(pop[MAXPOP-1])>=0) {
	      convergence=true;
        	System.out.println("Convergence encountered");
        }
      // The leader is copied here, before selection and mutation change pop, so it can be
      // reinserted at the end of breeding.
      best = new Specimen(pop[0].getPhen());
      }


  /**
   * Uses stochastic remainder selection. Example: MAXPOP 4 and fitness 3, 1, 0.5, 0.5 (sum 5) give
   * expected counts 2.4, 0.8, 0.4, 0.4. Specimen 0 gets two pool slots outright. The other two
   * slots are filled by coin tosses weighted by the fractions .4, .8, .4, .4, with passes repeated
   * until the pool is full.
   */
  private static void makeNextGeneration() {
	  Specimen[] s = new Specimen[MAXPOP] ;
	  double[] expected = new double[MAXPOP] ;
	  int[] actual = new int[MAXPOP];
	  double[] decimals = new double[MAXPOP];

	  int idx;

	// a new population is to be created
	// first, calculate expected numbers of occurrences,
	// actual occurrence list, and decimals

	    for (int i=0;i<MAXPOP;i++){
	      expected[i]=pop[i].getFitness()/summFitness*MAXPOP;
        actual[i]=(int)(expected[i]);
        decimals[i]=expected[i]-actual[i];
	    }

	    // build mating pool based on actual occurrences
	    // non-exact part is made further by simulated toss of biased coin

	    idx=0;
	    for (int i=0;i<MAXPOP;i++)
	    	for (int j=0;j<actual[i];j++) {
	    		s[idx] = new Specimen(pop[i].getPhen());
	    		idx++;
		  }
  	    while(idx<MAXPOP){
   	    	for (int i=0;i<MAXPOP;i++)
   	    		if (simulatedCoin(decimals[i]))
   	    			if (idx<MAXPOP) {
   	    	    		s[idx] = new Specimen(pop[i].getPhen());
   	    	    		idx++;
   	    		  }
  	    }
	  idx=0;
	    // crossover - crossover is between two different parents
	    // first, we build two parents list

	    int[] intParent1 = new int[MAXPOP/2];
	    // When MAXPOP is odd, the second list has one more entry than there are pairs. Its last
	    // index is then copied through without crossover.
	    int[] intParent2 = new int[MAXPOP-MAXPOP/2];
      int i1,j1,k1,ix_swrnd,ix_lnrnd,ix_swap;
      double aplha;
      double[] newPhen = new double[SIZE];
      double[] newPhen2 = new double[SIZE];
      double[] par1  = new double[SIZE];
      double[] par2 = new double[SIZE];
      i1=0;j1=0;k1=0;ix_swrnd=0;ix_lnrnd=0;ix_swap=0;
      aplha=0;


	    // The filler MAXPOP+1 can never equal a drawn index. After each sort the drawn values sit
	    // in front of the filler, so slot p is always free for the next draw and the binary search
	    // sees a sorted array.
	    int[] temp = new int[MAXPOP];
	    // we fill the temporary array with MAXPOP + 1
	    Arrays.fill(temp,MAXPOP+1);

	    for (int p=0;p<MAXPOP/2;p++) {
	    	do {
	    		idx=(new RandomIntGenerator(0,MAXPOP-1)).draw();
	    	} while (Arrays.binarySearch(temp,idx)>=0 );
	    	temp[p]=idx;
        	intParent1[p]=idx;
	   	    Arrays.sort(temp);
	    }

	    k1=0;
	    for (i1=0;i1<MAXPOP;i1++){
	    	// The indices not drawn for the first list go to the second list in ascending order.
	    	if (Arrays.binarySearch(temp,i1)<0) {
	    		intParent2[k1]=i1;
	    		k1++;
		}
	    }
	    idx=0;
	    for (i1=0;i1<MAXPOP/2;i1++){

				if (simulatedCoin(CROSSPROB)) {
		    		ix_swrnd=(new RandomIntGenerator(0,SIZE-1)).draw();
		          	// The segment starts anywhere and is 2 to SIZE-2 long. With aplha 0, used on
		          	// two generations out of three, the children simply swap the segment. On every
		          	// third generation they receive a random blend of it.
		          	ix_lnrnd=(new RandomIntGenerator(2,SIZE-2)).draw();
		          	aplha=0;
		          	if (generation%3==0) aplha=randDouble(0,1);

                // we take copies of the parents from the pool, since the children are written
                // into the pool's own arrays

			par1=s[intParent1[i1]].getPhen().clone();
			par2=s[intParent2[i1]].getPhen().clone();
			newPhen = s[intParent1[i1]].getPhen();
			newPhen2 = s[intParent2[i1]].getPhen();
			if (ix_swrnd+ix_lnrnd<=SIZE-1){
		        for(ix_swap=ix_swrnd;ix_swap<ix_swrnd+ix_lnrnd;ix_swap++) {
		           newPhen[ix_swap]=aplha*par1[ix_swap]+(1-aplha)*par2[ix_swap];
                  newPhen2[ix_swap]=aplha*par2[ix_swap]+(1-aplha)*par1[ix_swap];
			    }
			     s[intParent1[i1]].setPhen(newPhen);
             s[intParent2[i1]].setPhen(newPhen2);
			} else {
		        // the swapped segment wraps around the end of the phen
		        for( ix_swap=ix_swrnd;ix_swap<SIZE;ix_swap++) {
		           newPhen[ix_swap]=aplha*par1[ix_swap]+(1-aplha)*par2[ix_swap];
                  newPhen2[ix_swap]=aplha*par2[ix_swap]+(1-aplha)*par1[ix_swap];
		    }
		      for(ix_swap=0;ix_swap<ix_lnrnd-(SIZE-ix_swrnd);ix_swap++){
		         newPhen[ix_swap]=aplha*par1[ix_swap]+(1-aplha)*par2[ix_swap];
                 newPhen2[ix_swap]=aplha*par2[ix_swap]+(1-aplha)*par1[ix_swap];
		    }
		       s[intParent1[i1]].setPhen(newPhen);
		       s[intParent2[i1]].setPhen(newPhen2);
       }
			       }
	    }

			 // The bred pool becomes the new population, and the mutation below works on it.
			 for (i1=0;i1<MAXPOP;i1++)
     		       pop[i1] = new Specimen(s[i1].getPhen());




// mutation. It is preceded by simulated coin toss

    if (generation%3==0) MUTPROB=0.5;
    else MUTPROB=0.03;

    double temp0=0;
		double movre = 0;
    double temp0_p=0;	




		    // Together with the next two lines this makes temp0 = 1 -
		    // ln(generation)/ln(0.75*SESSIONS). For SESSIONS 1000, temp0 is 1 at generation 1,
		    // about 0.5 at generation 27, 0 at 750, and negative after that. A negative value just
		    // swaps the bounds given to randDouble.
		    double alfa_p=-1.0/Math.log(1/(SESSIONS*0.75));
        double t0=alfa_p*Math.log(generation/(SESSIONS*0.75));

        temp0=-t0;
          // A single random factor per generation scales all mutation steps together.
          movre = randDouble(0,1);


        for (i1=0;i1<MAXPOP;i1++){
          	for(j1=0;j1<SIZE;j1++){
    				if(simulatedCoin(MUTPROB)){
          		temp0_p = randDouble(WLOW*temp0*(movre),WHIGH*temp0*(movre));
           		pop[i1].setPhenAt(j1,pop[i1].getPhenAt(j1)+temp0_p);
          		}
             	}
        }

    // Elitism: the leader saved before breeding overwrites one randomly chosen specimen, whatever
    // that specimen was.
    int RandomPlaceToThrowTheBest = (new RandomIntGenerator(0,MAXPOP-1)).draw();
    pop[RandomPlaceToThrowTheBest] = new Specimen(best.getPhen());


}

  private static String rpath="";
  private static String datafileT = "";
  private static String datafileALL = "";

  // I - no. inputs
  // K - no. outputs
  // J - no. hidden
  private static int I;
  private static int K;
  private static int J;

  private static boolean MON;
  private static int outindex;

  private static boolean CONC;
  private static int EPOCHS2SHOW;

  // [2][I], read from the mc_<row>_<input> keys
  private static int[][] monConcMatrix;

  // one value per input, read from the point_<input> keys
  private static double[] point2testconc;


  private static int SIZE;
  /**
   * Counts from 1 and is read by breeding before run increments it.
   */
  private static int generation;

  private static Specimen[] pop;

  private static Specimen best;

  /**
   * Total scaled fitness of pop, set by scale and used as the divisor for the expected copy
   * counts.
   */
  private static double summFitness;

  /**
   * Set by sortPopulation. Once set, run stops without breeding.
   */
  private static boolean convergence;

// alpha,beta - parameters for criteria fitness function
  private static double alpha=0.05;
  private static double beta=0.03;

/**
 * Checked only at the end of each generation, so a pause takes effect after the current generation
 * finishes.
 */
private static boolean pause=false;

}
