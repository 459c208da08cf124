package fr.ac.velnelin.tools.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import fr.ac.velnelin.tools.mail.preference.MailPreference;
import fr.ac.velnelin.tools.mail.preference.MailPreferenceKey;

import org.eclipse.jface.preference.IPreferenceStore;
import org.junit.jupiter.api.Test;

/**
 * The mail plug-in's jobs, through its classes as the host starts them.
 */
public class MailTest {

	@Test
	public void initializerDefaultsAreInTheStore() {
		IPreferenceStore store = MailPreference.getPreferenceStore();
		assertEquals(MailPreferenceKey.MAIL_SMTP_AUTH_VALUE_NO, store.getDefaultString(MailPreferenceKey.MAIL_SMTP_AUTH_KEY));
		assertEquals(MailPreferenceKey.MAIL_SMTP_STARTTLS_VALUE_NO, store.getDefaultString(MailPreferenceKey.MAIL_SMTP_STARTTLS_KEY));
		assertEquals("", store.getDefaultString(MailPreferenceKey.MAIL_SMTP_HOST_KEY));
	}
}
