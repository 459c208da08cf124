/*
 * Builds the capability view of one TWAIN scanner that the rest of the scanner code reads through
 * IScannerCapability, returning each capability as display strings or numbers. The constructor
 * obtains an open TwainSource for the given ScannerTwain and refuses to build the object without
 * one. Each getter queries that source, converts the raw TWAIN codes through
 * ScannerTwainConstantTools, and on a TwainException logs a warning and returns a fallback instead
 * of throwing. All instance methods are synchronized on the object, so queries and closeScanner
 * never run at the same time on one instance.
 */
package fr.ac.velnelin.tools.scanner.action.internal;

import SK.gnome.morena.Morena;
import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;

import fr.ac.velnelin.tools.scanner.Messages;
import fr.ac.velnelin.tools.scanner.action.IScannerCapability;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerTwain;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Scanner Twain capability
 */
public class ScannerTwainCapability implements IScannerCapability {
	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(ScannerTwainCapability.class);

	/** Scanner */
	private ScannerTwain      scanner;
	/** TWAIN source */
	private TwainSource       twainSource;

	/**
	 * Constructor
	 * @param scanner Scanner
	 * @throws Exception No scanner available
	 */
	public ScannerTwainCapability(final ScannerTwain scanner) throws Exception {
		// The scanner is kept only for its name in warning messages; every capability query goes
		// to twainSource.
		this.scanner    = scanner;
		this.twainSource = ScannerTwainAction.getTwainSource_OpenState(scanner);

		// A null source means no usable scanner, so Morena is closed before throwing; a failure
		// while closing is only logged, so the caller still gets the load failure rather than the
		// close error.
		if (this.twainSource == null) {
			// Close scanners
			try {
				Morena.close();
			} catch (Exception e) {
				log.warn("Unable to close scanners", e);
			}

			throw new Exception("Unable to load scanner <" + scanner + ">");
		}
	}

	@Override
	public synchronized void closeScanner() {
		// The reference is dropped before Morena is closed; any later getter call on this object
		// would then dereference null.
		this.twainSource = null;

		// Close scanners
		try {
			Morena.close();
		} catch (Exception e) {
			log.warn("Unable to close scanners", e);
		}
	}

	@Override
	public synchronized String[] getSupportedSizes() {
		// Same pattern as the other list getters: each raw code from the source becomes one
		// string, and a failed source query leaves the list empty, so the caller gets a
		// zero-length array instead of an exception.
		List<String> supportedSizes = new ArrayList<>();

		try {
			for (int value : this.twainSource.getSupportedSupportedSizes())
				supportedSizes.add(ScannerTwainConstantTools.getScannerPaperSizeString(value));
		} catch (TwainException e) {
			log.warn("Unable to get capability <getSupportedSupportedSizes> for <" + this.scanner.getName() + ">", e);
		}

		return supportedSizes.toArray(new String[0]);
	}

	@Override
	public synchronized String getDefaultSupportedSize() {
		// "???" is what the caller sees when the default size cannot be read.
		String defaultSupportedSize = "???";

		try {
			defaultSupportedSize = ScannerTwainConstantTools.getScannerPaperSizeString(this.twainSource.getDefaultSupportedSizes());
		} catch (TwainException e) {
			log.warn("Unable to get capability <getDefaultSupportedSizes> for <" + this.scanner.getName() + ">", e);
		}

		return defaultSupportedSize;
	}

	@Override
	public synchronized String[] getSupportedPixelType() {
		List<String> supportedPixelType = new ArrayList<>();

		try {
			for (int value : this.twainSource.getSupportedPixelType())
				supportedPixelType.add(ScannerTwainConstantTools.getPixelTypeString(value));
		} catch (TwainException e) {
			log.warn("Unable to get capability <getSupportedPixelType> for <" + this.scanner.getName() + ">", e);
		}

		return supportedPixelType.toArray(new String[0]);
	}

	@Override
	public synchronized String getDefaultPixelType() {
		String defaultPixelType = "???";

		try {
			defaultPixelType = ScannerTwainConstantTools.getPixelTypeString(this.twainSource.getDefaultPixelType());
		} catch (TwainException e) {
			log.warn("Unable to get capability <getDefaultPixelType> for <" + this.scanner.getName() + ">", e);
		}

		return defaultPixelType;
	}

	@Override
	public synchronized String[] getSupportedUnits() {
		List<String> supportedUnits = new ArrayList<>();

		try {
			for (int value : this.twainSource.getSupportedUnits())
				supportedUnits.add(ScannerTwainConstantTools.getUnitsString(value));
		} catch (TwainException e) {
			log.warn("Unable to get capability <getSupportedUnits> for <" + this.scanner.getName() + ">", e);
		}

		return supportedUnits.toArray(new String[0]);
	}

	@Override
	public synchronized String getUnits() {
		String units = "???";

		try {
			units = ScannerTwainConstantTools.getUnitsString(this.twainSource.getUnits());
		} catch (TwainException e) {
			log.warn("Unable to get capability <getUnits> for <" + this.scanner.getName() + ">", e);
		}

		return units;
	}

	@Override
	public synchronized double[] getSupportedResolution() {
		// Only the X axis is reported, and the source's own array is returned as is; a failed
		// query gives an empty array.
		double[] supportedXResolution = new double[0];

		try {
			supportedXResolution = this.twainSource.getSupportedXResolution();
		} catch (TwainException e) {
			log.warn("Unable to get capability <getSupportedXResolution> for <" + this.scanner.getName() + ">", e);
		}

		return supportedXResolution;
	}

	@Override
	public synchronized double getDefaultResolution() {
		// 0 stands for an unreadable default resolution, so callers cannot tell it from a real
		// zero.
		double defaultXResolution = 0;

		try {
			defaultXResolution = this.twainSource.getDefaultXResolution();
		} catch (TwainException e) {
			log.warn("Unable to get capability <getDefaultXResolution> for <" + this.scanner.getName() + ">", e);
		}

		return defaultXResolution;
	}

	@Override
	public synchronized String[] getSupportedTransferMech() {
		List<String> supportedTransfers = new ArrayList<>();

		try {
			for (int value : this.twainSource.getSupportedTransferMech())
				supportedTransfers.add(ScannerTwainConstantTools.getTransferMechString(value));
		} catch (TwainException e) {
			log.warn("Unable to get capability <getSupportedTransferMech> for <" + this.scanner.getName() + ">", e);
		}

		return supportedTransfers.toArray(new String[0]);
	}

	@Override
	public synchronized String getDefaultTransferMech() {
		String defaultTransferMech = "???";

		try {
			defaultTransferMech = ScannerTwainConstantTools.getTransferMechString(this.twainSource.getDefaultTransferMech());
		} catch (TwainException e) {
			log.warn("Unable to get capability <getDefaultTransferMech> for <" + this.scanner.getName() + ">", e);
		}

		return defaultTransferMech;
	}

	@Override
	public synchronized String[] getSupportedImageFileFormat() {
		List<String> supportedImageFiles = new ArrayList<>();

		try {
			for (int value : this.twainSource.getSupportedImageFileFormat())
				supportedImageFiles.add(ScannerTwainConstantTools.getTransferFileTypeString(value));
		} catch (TwainException e) {
			log.warn("Unable to get capability <getSupportedImageFileFormat> for <" + this.scanner.getName() + ">", e);
		}

		return supportedImageFiles.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getSupportedSource() {
		// Each flag starts false and each is read in its own try, so one failed query counts as
		// "absent" without stopping the others.
		boolean autofeed = false;
		boolean feederEnabled = false;
		boolean feederLoaded = false;
		boolean paperDetectable = false;

		try {
			autofeed = this.twainSource.getAutoFeed();
		} catch (TwainException e) {
			log.warn("Unable to get capability <getAutoFeed> for <" + this.scanner.getName() + ">", e);
		}

		try {
			feederEnabled = this.twainSource.getFeederEnabled();
		} catch (TwainException e) {
			log.warn("Unable to get capability <getFeederEnabled> for <" + this.scanner.getName() + ">", e);
		}

		try {
			feederLoaded = this.twainSource.getFeederLoaded();
		} catch (TwainException e) {
			log.warn("Unable to get capability <getFeederLoaded> for <" + this.scanner.getName() + ">", e);
		}

		try {
			paperDetectable = this.twainSource.getPaperDetectable();
		} catch (TwainException e) {
			log.warn("Unable to get capability <getPaperDetectable> for <" + this.scanner.getName() + ">", e);
		}

		List<String> supportedSource = new ArrayList<>();

		// With all four flags false the scanner is treated as flatbed only, giving [FLAT]. For
		// example feederLoaded alone gives [AUTO]; autofeed alone gives [FEEDER, FLAT];
		// paperDetectable gives [AUTO, FEEDER, FLAT].
		if (!autofeed && !feederEnabled && !feederLoaded && !paperDetectable) {
			supportedSource.add(Messages.ScannerTwainCapability_SOURCE_FLAT);
		} else {
			if (feederLoaded || paperDetectable)
				supportedSource.add(Messages.ScannerTwainCapability_SOURCE_AUTO);

			// FEEDER and FLAT are added together, so any source offering the feeder also offers
			// the flatbed.
			if (!feederLoaded || autofeed || feederEnabled || paperDetectable) {
				supportedSource.add(Messages.ScannerTwainCapability_SOURCE_FEEDER);
				supportedSource.add(Messages.ScannerTwainCapability_SOURCE_FLAT);
			}
		}

		return supportedSource.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getSupportedDuplex() {
		List<String> supportedDuplex = new ArrayList<>();

		// The first-side entry is always present, so the result has at least one entry even when
		// the duplex query fails.
		supportedDuplex.add(Messages.ScannerTwainCapability_PAPER_FIRST_SIDE);
		try {
			int duplex = this.twainSource.getDuplex();
			// Duplex is offered only when the source's duplex code passes isSupportedDuplex; the
			// entry added is a message string, not a code.
			if (ScannerTwainConstantTools.isSupportedDuplex(duplex))
				supportedDuplex.add(Messages.ScannerTwainCapability_PAPER_DUPLEX);
		} catch (TwainException e) {
			log.warn("Unable to get capability <getDuplex> for <" + this.scanner.getName() + ">", e);
		}

		return supportedDuplex.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getSupportedJobControl() {
		List<String> supportedJobControl = new ArrayList<>();

		try {
			for (int value : this.twainSource.getSupportedJobControl())
				supportedJobControl.add(ScannerTwainConstantTools.getJobControl(value));
		} catch (TwainException e) {
			log.warn("Unable to get capability <getSupportedJobControl> for <" + this.scanner.getName() + ">", e);
		}

		return supportedJobControl.toArray(new String[0]);
	}

	@Override
	public synchronized String[] getSupportedOptimization() {
		// No optimization is exposed for TWAIN sources
		List<String> supportedOptimization = new ArrayList<>();

		// Always an empty array for TWAIN sources.
		return supportedOptimization.toArray(new String[0]);
	}

}
