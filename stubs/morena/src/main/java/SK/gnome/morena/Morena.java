package SK.gnome.morena;

import SK.gnome.twain.TwainManager;

/**
 * Stand-in for Morena's entry point (see SK.gnome.twain.TwainManager).
 */
public class Morena {

	/**
	 * Releases the sources: those listed so far can no longer be used.
	 */
	public static void close() {
		TwainManager.close();
	}
}
