/*
 * Runs GA.run on its own thread, using the properties passed to the constructor.
 */
import java.util.Properties;

public class Runga extends Thread {

    private Properties cfgname;

    public Runga(Properties s) {
        cfgname = s;
    }

    public void run() {
        try {    
            // Exceptions from the run are caught here, so the thread just ends.
            GA.run(cfgname);
        } catch (Exception ex) {
        }
    }
    
}
