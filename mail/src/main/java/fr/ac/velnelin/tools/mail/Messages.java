/*
 * Holds the dialog's localized strings as static fields that NLS fills from the i18n.messages
 * bundle when the class loads, each field from the bundle key matching its name.
 */
package fr.ac.velnelin.tools.mail;

import org.eclipse.osgi.util.NLS;

/**
 * Class utility messages.
 */
public class Messages extends NLS {
	
	/** Bundle name */
	private static final String BUNDLE_NAME = "i18n.messages"; //$NON-NLS-1$

	/**
	 * Constructor.
	 */
	private Messages() {
		// NOP
	}

	public static String SendFileDialog_ATTACHMENT;

	public static String SendFileDialog_BUTTON_SEND;

	public static String SendFileDialog_FROM;

	public static String SendFileDialog_SUBJECT;

	public static String SendFileDialog_TITLE;

	public static String SendFileDialog_TO;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
