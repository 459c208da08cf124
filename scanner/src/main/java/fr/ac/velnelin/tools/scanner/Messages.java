/*
 * Binds each public static String field to the message of the same key in the i18n.messages
 * resource bundle, so the user-facing texts can be translated without code changes. The static
 * block runs once, when the class is first used, and fills every field before any caller can read
 * one. The fields are grouped by the prefix before the underscore, which is the key's first part
 * in the properties files.
 */
package fr.ac.velnelin.tools.scanner;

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

	/**
	 * The field name is the lookup key itself. Renaming or adding a field needs the same change in
	 * each properties file, or the field gets no translated text.
	 */
	public static String ScannerAction_SCANNER_OFFLINE;

	public static String ScannerAction_SCAN_FAILED;

	public static String ScannerCapabilityDialog_SCANNER_OFFLINE;

	public static String ScannerCapabilityDialog_SECTION_DEFAULT_PIXEL_TYPE_NAME;

	public static String ScannerCapabilityDialog_SECTION_DEFAULT_RESOLUTION_NAME;

	public static String ScannerCapabilityDialog_SECTION_DEFAULT_SIZES_NAME;

	public static String ScannerCapabilityDialog_SECTION_DEFAULT_TRANSFERT_MECH_NAME;

	public static String ScannerCapabilityDialog_SECTION_DEFAULT_UNITS_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_DUPLEX_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_IMAGES_FILE_FORMAT_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_JOB_CONTROL_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_PIXEL_TYPE_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_RESOLUTION_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_SIZES_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_SOURCE_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_TRANSFERT_MECH_NAME;

	public static String ScannerCapabilityDialog_SECTION_SUPPORTED_UNITS_NAME;

	/**
	 * The title and the section names above it form one group of keys.
	 */
	public static String ScannerCapabilityDialog_TITLE;

	public static String ScannerCapabilityDialog_TOO_MANY_RESULTS;

	public static String ScannerDataTools_COLOR_COLOR;

	public static String ScannerDataTools_COLOR_GRAY;

	public static String ScannerDataTools_COLOR_NB;

	public static String ScannerDataTools_SOURCE_AUTO;

	public static String ScannerDataTools_SOURCE_DUPLEX;

	public static String ScannerDataTools_SOURCE_FEEDER;

	public static String ScannerDataTools_SOURCE_FLAT;

	public static String ScannerTwainCapability_PAPER_DUPLEX;

	public static String ScannerTwainCapability_PAPER_FIRST_SIDE;

	public static String ScannerTwainCapability_SOURCE_AUTO;

	public static String ScannerTwainCapability_SOURCE_FEEDER;

	public static String ScannerTwainCapability_SOURCE_FLAT;

	public static String ScannerTwainConstantTools_SIZE_BUSINESS_CARD;

	public static String ScannerTwainConstantTools_SIZE_MAX;

	public static String ScannerTwainConstantTools_TRANSFER_FILE;

	/**
	 * Kept as a distinct key, so its text can differ from ScannerTwainConstantTools_TRANSFER_FILE.
	 */
	public static String ScannerTwainConstantTools_TRANSFER_FILE2;

	public static String ScannerTwainConstantTools_TRANSFER_MEMORY;

	public static String ScannerTwainConstantTools_TRANSFER_NATIF;

	public static String ScannerTwainConstantTools_TWJC_JSIC;

	public static String ScannerTwainConstantTools_TWJC_JSIS;

	public static String ScannerTwainConstantTools_TWJC_JSXC;

	public static String ScannerTwainConstantTools_TWJC_JSXS;

	/**
	 * A single key shared by every unsupported value of that group, rather than one key per value.
	 */
	public static String ScannerTwainConstantTools_UNSUPPORTED;

	public static String SearchScannerPageProtocol_MSG_CONNECTED;

	public static String SearchScannerPageProtocol_MSG_TWAIN_DRIVER;

	public static String SearchScannerPageProtocol_TITLE;

	public static String SearchScannerPageResult_MSG_COMPLETE;

	public static String SearchScannerPageResult_MSG_SEARCH;

	/**
	 * Last field bound by the static block below. A new message is declared next to the others of
	 * its prefix.
	 */
	public static String SearchScannerWizard_TITLE;

	static {
		// NLS resolves i18n.messages as i18n/messages.properties through this class's loader. It
		// prefers a variant such as messages_fr.properties for the current locale, then assigns
		// the texts to the fields by reflection.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
