package SK.gnome.twain;

/**
 * Stand-in for Morena's TwainException (see TwainManager): what a TWAIN call reports when it fails.
 */
public class TwainException extends Exception {

	private static final long serialVersionUID = 1L;

	public TwainException(String message) {
		super(message);
	}
}
