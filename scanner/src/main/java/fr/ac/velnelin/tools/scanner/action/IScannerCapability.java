/*
 * Declares what callers query on one opened scanner: lists of supported values, each paired with
 * its current or default value, then closeScanner to release it.
 */
package fr.ac.velnelin.tools.scanner.action;

/**
 * The capabilities of an opened scanner, as labels; closeScanner() releases it.
 */
public interface IScannerCapability {

	void closeScanner();

	String[] getSupportedSizes();

	String getDefaultSupportedSize();

	String[] getSupportedPixelType();

	String getDefaultPixelType();

	String[] getSupportedUnits();

	String getUnits();

	/**
	 * Resolutions come back as numbers, unlike the other capabilities.
	 */
	double[] getSupportedResolution();

	double getDefaultResolution();

	String[] getSupportedTransferMech();

	String getDefaultTransferMech();

	String[] getSupportedImageFileFormat();

	String[] getSupportedSource();

	String[] getSupportedDuplex();

	String[] getSupportedJobControl();

	String[] getSupportedOptimization();
}
