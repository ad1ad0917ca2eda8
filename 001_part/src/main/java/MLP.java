import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.StringTokenizer;

/**
 * Static holder for a fully connected one-hidden-layer network whose weights come from a flat GA
 * specimen; all state is static, so only one net and one data set exist at a time.
 */
public class MLP {

    // Weights for net navigation
    public static double[][] wIJ;   // weights matrix between INPUT and HIDDEN
    public static double[][] wJK;   // weights matrix between HIDDEN  and OUTPUT

    /**
     * Method which returns the weights between first level (inputs - hidden)
     * @return wIJ - the weights
     */
    public static double[][] getwIJ() {
        return wIJ;
    }

    /**
     * Method which returns the weights between second level (hidden - outputs)
     * @return wJK - the weights
     */
    public static double[][] getwJK() {
        return wJK;
    }

    /**
     * Evaluate the fitness for one weights matrix... Inserts the weights (phenotype) into a net structure
     * and them calculate the fitness for the specimnen
     *
     * @param Swij - the weights (phenotype)
     * @param sess - the current session, decides whether the relative error is calculated
     * @param outindex - the output index
     * @return efficiency - MSE, relative error and the two phenomenology counts
     */
    public static double[] evalOfSpecimen(double [] Swij, int sess, int outindex) {


        // Swij must hold at least (I+1)*J + (J+1)*K values, e.g. I=2, J=1, K=1 gives 3+2 = 5; a
        // shorter array throws ArrayIndexOutOfBoundsException during the copy.
        weightCount = Swij.length;
        // Inserting the weights into the net
        wIJ = new double[I + 1][J];  // biased net
        wJK = new double[J + 1][K];
        
        // Layout is row-major: every I+1 rows of wIJ first, then every J+1 rows of wJK;
        // writeWeigth and writePrT read the same order.
        int cwc = 0;
        for (int jj = 0; jj < I + 1; jj++) {
            for (int k = 0; k < J; k++) {
                wIJ[jj][k] = Swij[cwc++];                   // insert weights into the net
            }
        }

        for (int jj = 0; jj < J + 1; jj++) {
            for (int k = 0; k < K; k++) {
                wJK[jj][k] = Swij[cwc++];          // insert weights into the net
            }
        }
        
        // Calculating Error
        double[] sumQuadError = new double[K];          // the sum of quadratic errors over all samples
        double[] sumAbsErrorRelative = new double[K];       // the sum of absolute errors over all samples
        double[] print_outputs = new double[K];         // the outputs values in the initial range

        // Only the normalized training set ndatabaseT is scored, so loadData must have run first.
        for (int i = 0; i < linesDBT; i++) {
            double[] inpatt = new double[I];          // the current input pattern
            
            // Copying the inputs, bias is added during run of network
            for (int ii = 0; ii < I; ii++) {
                inpatt[ii] = ndatabaseT[i][ii];
            }
            
            // Running the Net
            double[] nnet_outputs = net(inpatt);          // the outputs values, as we obtain them from the net
            // Calculating Quadratic Error,

            for (int k = 0; k < K; k++) {
                // Target and output are both in the normalized 0..1 scale here, so the MSE does
                // not depend on the column units.
                sumQuadError[k] += (ndatabaseT[i][I + k] - nnet_outputs[k]) * (ndatabaseT[i][I + k] - nnet_outputs[k]);               
            }

            // The relative error is only computed on display sessions (every EPOCHS2SHOW, plus
            // sessions 1, 10 and 100); on other sessions efficiency[1] stays 0.
            if(sess%EPOCHS2SHOW==0||sess==1||sess==10||sess==100){
                for (int k = 0; k < K; k++) {
                    // Putting the net output back into the db range
                    print_outputs[k] = nnet_outputs[k] * (nmaxColumn[I + k] - nminColumn[I + k]) + nminColumn[I + k];
                    // Log-read columns were normalized as log10 values, so the denormalized output
                    // is raised back with 10^x.
                    if (readTypeColumn[I + k] == 1) {
                        print_outputs[k] = Math.pow(10.0, print_outputs[k]);
                    }
                    // A target of exactly 0 has no relative error and adds nothing.
                    if (databaseT[i][I+k] != 0) sumAbsErrorRelative[k] += Math.abs(databaseT[i][I+k]-print_outputs[k])/Math.abs(databaseT[i][I+k]);                                  
                }
            }
        }
        
        // MSE over all samples
        double[] efficiency = new double[4];        
        for (int k = 0; k < K; k++) {
            efficiency[0] += sumQuadError[k];
        }              
       
        if(sess%EPOCHS2SHOW==0||sess==1||sess==10||sess==100){     
            for (int k = 0; k < K; k++) {
                efficiency[1] +=sumAbsErrorRelative[k];                              
            }
        }
        
        // Averaging over linesDBT*K, e.g. 50 samples and 2 outputs divide by 100.
        efficiency[0] = efficiency[0] / (linesDBT*K);    // the error value  
        efficiency[1] = efficiency[1] / (linesDBT*K);
        // calcPce reads wIJ/wJK through the getters, so it must run after the weights above are
        // installed.
        if(MON==true){
            double[] phenomenologicalOutput = Phenomenology.calcPce();
            efficiency[2] =phenomenologicalOutput[0];           
            efficiency[3] =phenomenologicalOutput[1];  
        }
        return efficiency;
    }

    /**
     * The network function
     *
     * @param inp - one input sample/instance
     * @return out-putputs
     */
    public static double[] net(double[] inp) {
        double[] inpcurrent = new double[I + 1];     // biased input of the net for the current data sample
       double[] z = new double[J + 1];              // output of units from hidden level for the current data sample
       double[] out = new double[K];                // and the final outputs,

        // INPUTS + BIAS
        System.arraycopy(inp, 0, inpcurrent, 0, inp.length);
        inpcurrent[I] = 1;

        // HIDDEN = INPUT x W(i,j) + Bias

       for (int j = 0; j < J; j++) {
            double sume = 0;
            for (int i = 0; i < I + 1; i++) {
                sume += inpcurrent[i] * wIJ[i][j];
            }
           // Logistic sigmoid keeps hidden outputs in (0,1).
           z[j] = 1.0 / (1.0 + Math.exp(-sume));
        }
       // Constant unit so row J of wJK acts as the output bias.
       z[J] = 1;  // biased output

        // OUTPUTS = HIDDEN x W(j,k)
       for (int k = 0; k < K; k++) {
            double sume = 0;
            for (int j = 0; j < J + 1; j++) {
                sume += z[j] * wJK[j][k];
            }
            // The output sigmoid limits outputs to (0,1), so normalized targets of exactly 0 or 1
            // are only reached asymptotically.
            out[k] = 1.0 / (1.0 + Math.exp(-sume));
        }
       
        return out;
    }

    /**
     * Prints one 2D matrix to stdout
     *
     * @param net - the matrix to print
     */
    public static void printMatrix(double[][] net) {
        for (int i = 0; i < net.length; i++) {
            for (int j = 0; j < net[i].length; j++) {
                System.out.print(net[i][j] + "\t");
                
            }
            System.out.println("\n");
        }
    }

    /**
     * Denormalize one specimen and put all the values in initial range given by
     * the user in db (the dB within the limit given by user).
     *
     * @param netin - the outputs of the net
     * @return - the denormalized values for all outputs
     */
    public static double[] denormalize(double[] netin) {
        double[] netout = new double[netin.length];
        // Iterates K outputs and reads columns I..I+K-1, so netin must have at least K values.
        for (int k = 0; k < K; k++) {
            // Inverse of normalize for output columns: with min 2 and max 10, a net value 0.5
            // gives 6.
            netout[k] = netin[k] * (nmaxColumn[I + k] - nminColumn[I + k]) + (nminColumn[I + k]);      // We converted them only to be inner points of values given by user

            // Columns read in log scale are converted back: netout=10^netout
            if (readTypeColumn[I + k] == 1) {
                netout[k] = Math.pow(10.0, netout[k]);
            }
        }
        return netout;
    }

    /**
     * Normalize valuse for one specimen and put all the values between 0 and 1
     *
     * @param netin - the values to normalize
     * @return - the normalized values
     */
    public static double[] normalize(double[] netin) {
        double[] netout = new double[netin.length];
        // Maps column k to 0..1 using the all-data range; netin is indexed from column 0, so pass
        // input columns first.
        for (int k = 0; k < netin.length; k++) {
            if (readTypeColumn[k] == 0) {
                netout[k] = nmaxColumn[k] == nminColumn[k] ? 0 : (netin[k] - nminColumn[k]) / (nmaxColumn[k] - nminColumn[k]);
            } else {
                // Log-read columns use log10(x) = logCST*ln(x); a non-positive x gives NaN or
                // -Infinity.
                netout[k] = (logCST * Math.log(netin[k]) - nminColumn[k]) / (nmaxColumn[k] - nminColumn[k]);
            }
        }
        return netout;
    }

    /**
     * Writes one .W file
     *
     * @param Swij - the weigths to write
     * @param fileName - name of file to write
     */
    public static void writeWeigth(double[] Swij, String fileName) {
        try {
            int cwc = 0;
            PrintWriter fw;
            // File layout: I, J, K, then max/min/readType for each input and each output column,
            // then weight rows in the same order as evalOfSpecimen.
            fw = new PrintWriter(new FileOutputStream(fileName));

            fw.print(I + "\n");
            fw.print(J + "\n");
            fw.print(K + "\n");

            // Printing normalization factors
            for (int i = 0; i < I; i++) {
                fw.print(nmaxColumn[i] + "\n");
                fw.print(nminColumn[i] + "\n");
                fw.print(readTypeColumn[i] + "\n");
            }
            
            for (int i = 0; i < K; i++) {
                fw.print(nmaxColumn[I + i] + "\n");
                fw.print(nminColumn[I + i] + "\n");
                fw.print(readTypeColumn[I + i] + "\n");
            }

            // Printing the weights
            for (int i = 0; i < I + 1; i++) {
                for (int j = 0; j < J; j++) {
                    fw.print(Swij[cwc++] + "\t");         // getting weights for current neuron from flat chromosome
                }
                fw.print("\n");
            }
                        
            for (int j = 0; j < J +1; j++) {
                for (int k = 0; k < K; k++) {
                    fw.print(Swij[cwc++] + "\t");         // getting weights for current neuron from flat chromosome
                 }
                fw.print("\n");
            }
            
            // Closed only on the success path; an exception before this line leaves the stream
            // open.
            fw.close();
        } catch (IOException ex) {
            System.out.println("w File" + fileName + " not writen succesfuly ");
        }

    }

    /**
     * Writes one .PRT file
     *
     * @param Swij - the weigths to write
     * @param fileName - name of file to write
     */
    public static void writePrT(double[] Swij, String fileName) {
        
        // Allocation for biased weights matrix
        wIJ = new double[I + 1][J];
        wJK = new double[J + 1][K];        
        
        // Transforming the specimen to weights for all nets !               
        int ic = 0;
        for (int jj = 0; jj < I + 1; jj++) {
            for (int k = 0; k < J; k++) {
                wIJ[jj][k] = Swij[ic++];
            }
        }
        
        for (int jj = 0; jj < J + 1; jj++) {
            for (int k = 0; k < K; k++) {
                wJK[jj][k] = Swij[ic++];
            }
        }
        
        final double[] dboutputs = new double[K];
        final double[] inpatt= new double[I];
        try {
            PrintWriter fw;
            fw = new PrintWriter(new FileOutputStream(fileName));
            for (int i = 0; i < linesDBT; i++) {               
                // Each row is: 1-based sample number, then for each output the raw target followed
                // by the denormalized net output.
                fw.print((i + 1) + "\t");
                // Calculating the output of the net
                for (int j = 0; j < I; j++) {
                    inpatt[j] = ndatabaseT[i][j];
                }
               
                // Running the Net
                double[] nnet_outputs = net(inpatt);
                // Copying the initial outputs, prt not normalized
                for (int j = 0; j < K; j++) {
                    fw.print(databaseT[i][I + j] + "\t");            // db output
                    // We put netout into the user given limits, into db input range
                    dboutputs[j] = nnet_outputs[j] * (nmaxColumn[I + j] - nminColumn[I + j]) + (nminColumn[I + j]);      // We converted them only to be inner points of values given by user

                    // Columns read in log scale are converted back: netout=10^netout
                    if (readTypeColumn[I + j] == 1) {
                        dboutputs[j] = Math.pow(10.0, dboutputs[j]);
                    }
                    fw.print(dboutputs[j] + "\t");            // we print the denormalized output of the net
                }
                fw.print("\n");
            }
            fw.close();
        } catch (Exception ex) {
            System.out.println("prt File" + fileName + " not writen succesfuly ");
        }
    }
    
    /**
     * Print the evolution data to the current log file 
     * @param app - 1 to overwrite the file, otherwise append
     * @param evolOutputFile - the log file
     * @param e - the evolution string
     */
    public static void writeEvolution(int app, String evolOutputFile, String e){
        // The else binds to this if, since the try/catch forms a single statement.
        if(app==1)
            try {
            BufferedWriter out = new BufferedWriter(new FileWriter(evolOutputFile, false));
            out.write(e, 0, e.length());
            out.close();
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
        else
            try {
            BufferedWriter out = new BufferedWriter(new FileWriter(evolOutputFile, true));
            out.write(e, 0, e.length());
            out.close();
        } catch (IOException ex) {
            System.out.println(ex.getMessage());
        }
    }

    /**
     * Method that load the parameters neccesary to rurun the algorithm and the
     * training file in databaseT.
     * @param datafileTT - the name of file for training (databaseT name)
     * @param datafileALLL - the name of file with all information
     * @return 1 - OK, Success ; 10 - The training and all data files have not
     * the same number of columns 100 - The training or all data files are not
     * in the MON-MLP format or are corupted 20 - The training and all data
     * files are corupted or have not at least two lines
     */
    public static int loadData(String datafileTT, String datafileALLL) {        
        // Reads sizes and flags from GA, so GA must be configured before this is called.
        datafileT=datafileTT;
        datafileALL=datafileALLL;

        rpath = GA.getrpath();
        EPOCHS2SHOW=GA.getEPOCHS2SHOW();
        I = GA.getI();
        K = GA.getK();
        J = GA.getJ();
        MON=GA.getMON();
        CONC=GA.getCONC();
        linesDB = 0;
        columnsDB = 0;
        linesDBT = 0;

        StringTokenizer stin;
        // Reading the file for training

        try {
            String line;
            BufferedReader br = new BufferedReader(new FileReader(datafileT));
            // Column count comes from the first line only; a longer later line is truncated. A
            // shorter line, a malformed number or an empty file returns 100.
            line = br.readLine();
            stin = new StringTokenizer(line, " \t");
            columnsDB = stin.countTokens();
            // Counts the first line once and then every further read, ending with the null; a
            // trailing empty line is counted and makes the parse fail.
            while (line != null) {
                line = br.readLine();
                linesDBT++;
            }
            br.close();
            
            // Allocating the database databaseT
            databaseT = new double[linesDBT][columnsDB];

            br = new BufferedReader(new FileReader(datafileT));
            try {
                for (int i = 0; i < linesDBT; i++) {
                    line = br.readLine();
                    stin = new StringTokenizer(line, " \t");
                    for (int j = 0; j < columnsDB; j++) {
                        databaseT[i][j] = Double.parseDouble(stin.nextToken());
                    }
                }
            } finally {
                br.close();
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("Error when accesing the training file");
            return 100;
        }

        // Reading the file for all samples
        // We have to determine the number of columns and lines
        try {
            String line;
            BufferedReader br = new BufferedReader(new FileReader(datafileALL));
            line = br.readLine();
            stin = new StringTokenizer(line, " \t");
            int ind = stin.countTokens();
            if (ind != columnsDB) {
                br.close();
                return 10;
            }
            while (line != null) {
                line = br.readLine();
                linesDB++;
            }
            br.close();

            // Allocating the database database
            database = new double[linesDB][columnsDB];

            br = new BufferedReader(new FileReader(datafileALL));
            try {
                for (int i = 0; i < linesDB; i++) {
                    line = br.readLine();
                    stin = new StringTokenizer(line, " \t");
                    for (int j = 0; j < columnsDB; j++) {
                        database[i][j] = Double.parseDouble(stin.nextToken());
                    }
                }
            } finally {
                br.close();
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("Error when accesing all data file");
            return 100;
        }
        // Checked after both files are fully read, so a one-line file still parses before being
        // rejected.
        if (linesDB < 2 || linesDBT < 2) {
            return 20;
        }

        // Prelucrate database (put all the elements in normalized range 0-1)
        maxColumn = new double[columnsDB];
        minColumn = new double[columnsDB];
        nmaxColumn = new double[columnsDB];
        nminColumn = new double[columnsDB];
        hasZeroColumn = new boolean[columnsDB];
        readTypeColumn = new int[columnsDB];

        int isZero = 0;
        // Range and zero flags come from the all-data file, not the training file, so training
        // values outside that range normalize outside 0..1.
        for (int j = 0; j < columnsDB; j++) {
            double maxval = database[0][j];
            double minval = database[0][j];
            boolean isColZero = false;
            for (int i = 0; i < linesDB; i++) {
                if (database[i][j] > maxval) {
                    maxval = database[i][j];           // determining the maximum values on all columns of database
                }
                if (database[i][j] < minval) {
                    minval = database[i][j];          // determining the minimum values on all columns in database
                }
                if (database[i][j] == 0) {
                    isColZero = true;
                }
            }
            maxColumn[j] = maxval;
            minColumn[j] = minval;
            hasZeroColumn[j] = isColZero;
        }
        for (int j = 0; j < columnsDB; j++) {
            if (hasZeroColumn[j] == false) {
                // Columns of positive values whose max/min is at least 90 are read in log scale,
                // e.g. min 1 and max 100 gives ratio 100.
                if (minColumn[j] > 0 && Math.abs(maxColumn[j]) / Math.abs(minColumn[j]) >= 90) {
                    readTypeColumn[j] = 1;
                } else {
                    readTypeColumn[j] = 0;
                }
            } else {
                readTypeColumn[j] = 0;
            }
        }

        for (int j = 0; j < columnsDB; j++) {
            // A constant column has max == min; it normalizes to 0 below.
            if (readTypeColumn[j] == 0) {
                nminColumn[j] = minColumn[j];
                nmaxColumn[j] = maxColumn[j];
            } else {
                nminColumn[j] = logCST * Math.log(minColumn[j]);
                nmaxColumn[j] = logCST * Math.log(maxColumn[j]);
            }
        }
        // Only the training set is normalized; evalOfSpecimen and writePrT read it.
        ndatabaseT = new double[linesDBT][columnsDB];
        for (int j = 0; j < columnsDB; j++) {
            for (int i = 0; i < linesDBT; i++) {
                if (readTypeColumn[j] == 0) {
                    ndatabaseT[i][j] = nmaxColumn[j] == nminColumn[j] ? 0 : (databaseT[i][j] - nminColumn[j]) / (nmaxColumn[j] - nminColumn[j]);
                } else {
                    ndatabaseT[i][j] = (logCST * Math.log(databaseT[i][j]) - nminColumn[j]) / (nmaxColumn[j] - nminColumn[j]);
                }
            }
        }
       return 1;
    }
    //GA VARIABLES
    private static String rpath;
    private static String datafileT;
    private static String datafileALL;
    private static int EPOCHS2SHOW;
    private static int I;    // no of Input Units
    private static int K;    // no of Output Units
    private static int J;    // no of Hidden Units
    private static boolean MON;    // true=include monotony information
    private static boolean CONC;    // true=include concavity information
    // MLP VARIABLES
    private static int linesDB = 0;           // lines of database
    private static int columnsDB = 0;         // columns of database
    private static int linesDBT = 0;           // lines of training database
    private static double[][] databaseT;       // the training database
    private static double[][] database;        // the database itself
    // SCPGA VARIABLES    
    private static int gen = 0;
    private static int ind = 0;
    private static int weightCount = 0;
    private static double[] maxColumn;           // maximum values from each column of the all data database
    private static double[] minColumn;           // minimum values from each column of the all data database
    private static double[] nmaxColumn;           // maximum values from each column, in the column's read scale
    private static double[] nminColumn;           // minimum values from each column, in the column's read scale
    private static boolean[] hasZeroColumn;           // whether each column contains a zero value
    private static int[] readTypeColumn;         // how the values are read from a column (direct or in exponential mode)
    private static double[][] ndatabaseT;      // the normalized database              
    /**
     * Multiplying a natural log by this gives log10.
     */
    private static final double logCST = 0.4342944819021288; // log10(e)
}
