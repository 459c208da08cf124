package fr.ac.velnelin.tools.mail.preference;

import fr.ac.velnelin.tools.mail.Activator;

import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Utility class wrapping preference on mail.
 */
public class MailPreference {

	/**
	 * @return the preference store.
	 */
	public static IPreferenceStore getPreferenceStore() {
		// Throws NullPointerException if called while the plug-in is not started, because
		// getDefault is null then.
		return Activator.getDefault().getPreferenceStore();
	}
}
