import java.util.Properties;

/**
 * Runs a GA session on its own thread.
 */
public class Runga extends Thread {

    private Properties cfg;

    public Runga(Properties s) {
        cfg = s;
    }

    public void run() {
        try {    
            // A failed run is reported on the console, where the progress goes.
            GA.run(cfg);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
