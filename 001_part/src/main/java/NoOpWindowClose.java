import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Clasa care ignora evenimentul de inchidere
    al ferestrei About
*/

class NoOpWindowClose extends WindowAdapter
{
    private final Interfata.About owner;

    NoOpWindowClose(Interfata.About owner)
    {
        this.owner = owner;
    }

	/**
	 * Nothing happens here, so the window's own default close operation decides what closing it
	 * does.
	 */
	public void windowClosing(WindowEvent event)
    {
    }
}
