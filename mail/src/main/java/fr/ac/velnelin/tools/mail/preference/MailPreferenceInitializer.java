/*
 * Registers default mail preferences in the plug-in's preference store: empty strings for sender,
 * host, port, user and password, and "no" for authentication and STARTTLS.
 */
package fr.ac.velnelin.tools.mail.preference;

import fr.ac.velnelin.tools.mail.Activator;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * Class initiliazing default mail preference.
 */
public class MailPreferenceInitializer extends AbstractPreferenceInitializer {

	@Override
	public void initializeDefaultPreferences() {
		final IPreferenceStore defaultPreference = Activator.getDefault().getPreferenceStore();
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_FROM_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_HOST_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_PORT_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_USER_KEY, "");
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_PASSWORD_KEY, "");
		// With these "no" defaults, sendFile adds neither the authentication nor the STARTTLS
		// property to the session until a user stores "yes".
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_AUTH_KEY, MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_NO);
		defaultPreference.setDefault(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY, MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_NO);
	}
}
