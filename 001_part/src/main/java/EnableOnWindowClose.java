import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Clasa utilizata pentru a face posibila interactiunea pe
    fereastra principala atunci cand se inchide fereastra
    de editare a setarilor
 */
class EnableOnWindowClose extends WindowAdapter
{
    private final Interfata.Settings set;

    EnableOnWindowClose(Interfata.Settings set)
    {
        this.set = set;
    }

    public void windowClosing(WindowEvent we)
    {
        // The main frame was disabled while the settings window was open. Closing the settings
        // window re-enables it.
        Interfata.f.setEnabled(true);
    }

}
