/**
 * Counts how far the current net breaks the configured monotony and concavity relations for one
 * output.
 */
public class Phenomenology {
    
    public static double[] calcPce() {     
        final double[][] Wij = MLP.getwIJ();
        final double[][] Wjk = MLP.getwJK();        
        // The static fields below are taken from GA again on every call, so they hold the settings
        // of the run in progress.
        I = GA.getI(); J = GA.getJ(); CONC = GA.getCONC(); point = GA.getpoint2testconc();
        monConcMatrix = GA.getmonConcMatrix(); outindex = GA.getoutindex()-1;
        final double[] Nmon=new double[I];
        final double[] NmonFinal=new double[2];//Nmon and Nconc
        double Tmon=0;//final returned value for monotony
        double NconcDifferent_detPoint=0;
  
        //STEP 1 - calc number of concavity relations given
        double T=0;
        for(int i=0;i<I;i++)
            {
            if(monConcMatrix[1][i]!=0) T=T+1;
            }
            
        //STEP 2 - count the hidden paths whose sign contradicts the given monotony relation
        for (int j=0;j<I;j++){
            for (int k=0;k<J;k++){
                // The sign of a path from input j through hidden k is the product of its two
                // weights; since both sigmoids are increasing, it gives the sign of that path's
                // effect. Zero-weight paths are not counted.
                if(monConcMatrix[0][j]!=0&&signum(Wjk[k][outindex]*Wij[j][k])!=monConcMatrix[0][j]&&signum(Wjk[k][outindex]*Wij[j][k])!=0){
                    Nmon[j]=Nmon[j]+1;
                }
            }
            Tmon=Tmon+Nmon[j];
        }
        
        // When any monotony violation exists, every given concavity relation is counted as
        // violated.
        if(Tmon<=0&&CONC==true){//Consider concavity only if monotonicity relations are perfect
            //STEP 3 - based conc.relation on a certain point of data set
            double[] p2testcopy=new double[I];//copy;
            System.arraycopy(point, 0, p2testcopy, 0, I);
            double[] p2test2=MLP.normalize(p2testcopy);
            double[] p2test1 = MLP.denormalize(MLP.net(p2test2));
            

            for(int i=0;i<I;i++){
                if(monConcMatrix[1][i]!=0){
                    System.arraycopy(point, 0, p2test2, 0, I);
                    //minus
                    p2test2[i]=p2test2[i]-0.3*p2test2[i];
                    double[] p2testMinus=MLP.normalize(p2test2);
                    double[] outMinus = MLP.denormalize(MLP.net(p2testMinus));
                    double difMinus=p2test1[outindex]-outMinus[outindex];
                    
                    //plus
                    System.arraycopy(point, 0, p2testMinus, 0, I);
                    p2testMinus[i]=p2testMinus[i]+0.3*p2testMinus[i];
                    p2test2=MLP.normalize(p2testMinus);
                    double difPlus=MLP.denormalize(MLP.net(p2test2))[outindex]-p2test1[outindex];
                    
                    // Rows of monConcMatrix hold -1, 0 or 1; equal changes give signum 0, which counts
                    // as a miss for any nonzero relation.
                    if(signum(Math.abs(difPlus)-Math.abs(difMinus))!=monConcMatrix[1][i]) NconcDifferent_detPoint=NconcDifferent_detPoint+1;
                }
            }
        }
        else if (CONC==true)
            NconcDifferent_detPoint=T;
        NmonFinal[0]=Tmon;
        NmonFinal[1]=NconcDifferent_detPoint;
        return NmonFinal;
    }

    public static int signum(double d) {
        if (d > 0) {
            return 1;
        } else if (d == 0) {
            return 0;
        } else {
            return -1;
        }
    }

    private static int I = GA.getI();
    private static int J=GA.getJ();    // no of Hidden Units
    private static boolean CONC = GA.getCONC();
    private static double[] point = GA.getpoint2testconc();
    private static int[][] monConcMatrix=GA.getmonConcMatrix();
    /**
     * The configuration numbers outputs from 1.
     */
    private static int outindex=GA.getoutindex()-1;// converted to a 0-based index
        
}
