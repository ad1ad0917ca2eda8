import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Clasa din care rezulta iesirea din program atunci cand se inchide fereastra
 */
class ExitOnWindowClose extends WindowAdapter
{
    private final Interfata owner;

    ExitOnWindowClose(Interfata owner)
    {
        this.owner = owner;
    }

    public void windowClosing(WindowEvent event)
    {
        // Closing the main window ends the whole JVM, including any training still running.
        System.exit(0);
    }
}
