import java.util.Properties;

/**
 * Runs a GA session on its own thread.
 */
public class Runga extends Thread {

    private Properties cfgname;

    public Runga(Properties s) {
        cfgname = s;
    }

    public void run() {
        try {    
            // A failed run is reported on the console, where the progress goes.
            GA.run(cfgname);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
}
