import java.util.Properties;

/**
 * Loads the configuration and checks each setting, returning the first problem found.
 */
public class Validation {

    /**
     * Method to test the load of all parameters neccessary to run the GA.
     * @param cfg the configuration properties
     * @return an error message, or an empty string if all parameters are valid
     */
    public static String testParam(Properties cfg) {
        
   
        String msg= "";
        // A missing or malformed setting stops the load, and the settings are refused.
        if (!loadparam(cfg))
            return "Error when reading from the cfg file";
        if (datafileT == null || datafileT.equals("")) {
            return "You should specify a training file!";   
        }
        if (datafileALL == null || datafileALL.equals("")) {
            return "You should specify a all data file!";  
        }
        // A load and pre-process of the datafile (normalization)
        if (MLP.loadData(datafileT,datafileALL)==10)
            return "The training and all data files have not the same number of columns!";
        // loadData runs up to three times, re-reading both files each time; only a result of 1
        // passes all three checks.
        if (MLP.loadData(datafileT,datafileALL)==20)
            return "The training and all data files are corupted or have not at least two lines!";
        if (MLP.loadData(datafileT,datafileALL)==100)
            return "The training or all data files are not in the MONMLP format or are corupted!";
        if (rpath == null || rpath.equals("")) 
            return "You should specify a results path!";     
       
     
        // Testing Sessions
        if (EPOCHS2SHOW > SESSIONS || EPOCHS2SHOW < 1) 
            return "Be sure that 1<=Epochs to show<=SESSIONS !"; 
        if ( EPOCHS2SAVE > SESSIONS || EPOCHS2SAVE < 1) 
            return "Be sure that 1<=Epochs to save<=SESSIONS !"; 

        // Testing probabilities
        if (CROSSPROB > 1 || CROSSPROB < 0) 
            return "Be sure that 0<Crossover porba.<1";
        if (MUTPROB > 1 || MUTPROB < 0) 
            return "Be sure that 0<Mutation porba.<1 !";   
        
        // Initial weights must span zero: WLOW < 0 < WHIGH.
        if (WLOW >= 0) 
            return "Be sure that Weight Low<0 !";
        if (WHIGH <= 0) 
            return "Be sure that Weight High>0 !";
        
        // We convert the monoton conc matrix params from the property strings to int[][]
        String aux="";
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < I; j++) {
                aux="mc_"+i+"_"+j;
                // loadparam has already read every mc_i_j key as a number.
                monConcMatrix[i][j]=Integer.parseInt(cfg.getProperty(aux));
                if(monConcMatrix[i][j]!=0&&monConcMatrix[i][j]!=-1&&monConcMatrix[i][j]!=1)
                    return "Be sure that in Mon&Conc Information table, are only -1 or 0 or 1 values !";
            }        
        }
        return msg;
    }

    /**
     * Method to load all parameters neccesary for current eecution
     * @param cfg the configuration properties
     * @return false if a setting is missing or malformed
     */
    public static boolean loadparam(Properties cfg) {
        
        monConcMatrix=new int[2][I];
        point2testconc=new double[I];
        
        
        String s="";
        
        try {
            datafileT = cfg.getProperty("datafileT");
            datafileALL = cfg.getProperty("datafileALL");
            rpath = cfg.getProperty("rpath");
            SESSIONS = Integer.parseInt(cfg.getProperty("SESSIONS"));
            EPOCHS2SHOW = Integer.parseInt(cfg.getProperty("EPOCHS2SHOW"));
            EPOCHS2SAVE = Integer.parseInt(cfg.getProperty("EPOCHS2SAVE"));
            I = Integer.parseInt(cfg.getProperty("I"));
            J = Integer.parseInt(cfg.getProperty("J"));
            K = Integer.parseInt(cfg.getProperty("K"));
            MON = new Boolean(cfg.getProperty("MON"));
            outindex = Integer.parseInt(cfg.getProperty("outindex"));
            CONC = new Boolean(cfg.getProperty("CONC"));
            
            //READ AGAIN MONO&CONC' PARAMS TO ADAPT TO THE NEW SIZE OF I IF CHANGED
            
            monConcMatrix=new int[2][I];
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < I; j++) {
                    s="mc_"+i+"_"+j;
                    monConcMatrix[i][j]=Integer.parseInt(cfg.getProperty(s));
                }        
            }
            
            //READ AGAIN POINT#S' PARAMS TO ADAPT TO THE NEW SIZE OF I IF CHANGED
            
            point2testconc=new double[I];
            for (int i = 0; i < I; i++) {
                    s="point_"+i;
                    point2testconc[i]=Double.parseDouble(cfg.getProperty(s));
            }        
              
            
            MAXPOP = Integer.parseInt(cfg.getProperty("MAXPOP"));
            CROSSPROB = Double.parseDouble(cfg.getProperty("CROSSPROB"));
            MUTPROB = Double.parseDouble(cfg.getProperty("MUTPROB"));
            WLOW = Double.parseDouble(cfg.getProperty("WLOW"));
            WHIGH = Double.parseDouble(cfg.getProperty("WHIGH"));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    //GA characteristics and Settings
    private static String datafileT = "";
    private static String datafileALL = "";
    private static String rpath = "";
    private static int SESSIONS = 50000;       // how many global epochs
    private static int EPOCHS2SHOW = 100;        // how often to show I-P map
    private static int EPOCHS2SAVE = 5000;        // how often to save
    private static int I = 2;    // no of Input Units
    private static int K = 1;    // no of Output Units
    private static int J = 1;    // no of Hidden Units
    private static boolean MON = true;    // true=include monotony information    
    private static int outindex = 1;
    private static boolean CONC = true;    // true=include concavity information
    private static int [][] monConcMatrix=new int[2][I];
    private static double[] point2testconc=new double[I];
    private static String cfgnameto="";
    // Genetic Algorithm variables
    private static int MAXPOP = 20;             // the max allowed pop size
    private static double CROSSPROB = 0.5;     // probability of crossover
    private static double MUTPROB = 0.03;      // prob. of mutation
    private static double WLOW = -1.0;         // lower and higher limits for initial weight matrices
    private static double WHIGH = 1.0;    
    
}//class
