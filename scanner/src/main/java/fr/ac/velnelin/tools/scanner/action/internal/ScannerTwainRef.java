/*
 * Turns a TwainSource into a ScannerTwain model describing what the device supports, for the
 * scanner code to list and configure. getScanner first checks that the device responds, then fills
 * interface modes and file transfer types, and fills paper size, pixel type, resolution and paper
 * source only when the source lets its own interface be hidden. The private helpers each query one
 * capability, map raw TWAIN codes to model enums and drop codes that do not map. Failed queries
 * are logged and treated as "not supported", so a partly working device still produces a scanner
 * with fewer options.
 */
package fr.ac.velnelin.tools.scanner.action.internal;

import SK.gnome.twain.TwainException;
import SK.gnome.twain.TwainSource;

import fr.ac.velnelin.tools.scanner.model.data.ScannerInterface;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPixelType;
import fr.ac.velnelin.tools.scanner.model.data.ScannerResolution;
import fr.ac.velnelin.tools.scanner.model.data.ScannerTransferFileType;
import fr.ac.velnelin.tools.scanner.model.scanner.Scanner;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerTwain;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScannerTwainRef {
	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(ScannerTwainRef.class);

	/**
	 * Returns null when the device cannot be probed, otherwise a fully populated ScannerTwain
	 * named after the source's toString. The static synchronized lock is the class, so probes of
	 * different sources also run one at a time.
	 */
	public synchronized static Scanner getScanner(final TwainSource twainSource) {
		try {
			// Indicators are turned off and the device is asked whether it is online; any
			// exception here, not only TwainException, makes this source unusable and yields null.
			twainSource.setIndicators(false);
			twainSource.getDeviceOnLine();
		} catch(@SuppressWarnings("unused") Exception e) {
			return null;
		}

		// Create scanner
		ScannerTwain scannerTwain = new ScannerTwain(twainSource.toString());
		scannerTwain.setSupportedScannerInterface(       getSupportedScannerInterface(       twainSource));
		scannerTwain.setSupportedScannerTransferFileType(getSupportedScannerTransferFileType(twainSource));

		// HIDE_MODE is present only when getUIControllable returned true. Without it, the four
		// settings lists are set to empty lists instead of being queried, which leaves the model
		// with nothing to choose beyond showing the source's own interface.
		if (scannerTwain.getSupportedScannerInterface().contains(ScannerInterface.HIDE_MODE)) {
			scannerTwain.setSupportedScannerPaperSize(  getSupportedScannerPaperSize(  twainSource));
			scannerTwain.setSupportedScannerPixelType(  getSupportedScannerPixelType(  twainSource));
			scannerTwain.setSupportedScannerResolution( getSupportedScannerResolution( twainSource));
			scannerTwain.setSupportedScannerPaperSource(getSupportedScannerPaperSource(twainSource));
		} else {
			scannerTwain.setSupportedScannerPaperSize(  new ArrayList<ScannerPaperSize>());
			scannerTwain.setSupportedScannerPixelType(  new ArrayList<ScannerPixelType>());
			scannerTwain.setSupportedScannerResolution( new ArrayList<ScannerResolution>());
			scannerTwain.setSupportedScannerPaperSource(new ArrayList<ScannerPaperSource>());
		}

		return scannerTwain;
	}


	/** Interface mode */
	private static List<ScannerInterface> getSupportedScannerInterface(final TwainSource twainSource) {
		// A failed query counts as not controllable, so such a source only ever gets SHOW_MODE.
		boolean uiControllable = false;
		try {
			uiControllable = twainSource.getUIControllable();
		} catch (Exception e) {
			log.warn("Unable to get capability <getUIControllable> for <" + twainSource.toString() + ">", e);
		}

		List<ScannerInterface> supportedScannerInterface = new ArrayList<>();
		supportedScannerInterface.add(ScannerInterface.SHOW_MODE);
		if (uiControllable)
			supportedScannerInterface.add(ScannerInterface.HIDE_MODE);

		return supportedScannerInterface;
	}


	/** File transfer */
	private static List<ScannerTransferFileType> getSupportedScannerTransferFileType(final TwainSource twainSource) {
		List<ScannerTransferFileType> supportedScannerTransferFileType = new ArrayList<>();

		boolean fileTransferSupported = false;
		try {
			// The labelled break stops at the first transfer mechanism that
			// isSupportedTransferFile accepts; one match is enough.
			TEST_FOR:
				for (int value : twainSource.getSupportedTransferMech())
					if (ScannerTwainConstantTools.isSupportedTransferFile(value)) {
						fileTransferSupported = true;
						break TEST_FOR;
					}
		} catch (Exception e) {
			log.warn("Unable to get capability <getSupportedTransferMech> for <" + twainSource.toString() + ">", e);
		}

		// Without a file transfer mechanism, or when the mechanism query failed, image formats are
		// not queried at all and the list stays empty.
		if (!fileTransferSupported)
			return supportedScannerTransferFileType;

		try {
			for (int value : twainSource.getSupportedImageFileFormat()) {
				ScannerTransferFileType scannerTransferFileType = ScannerTwainConstantTools.convertTransferFileType(value);
				// A null conversion marks a format code with no model counterpart; it is skipped,
				// so the list may be shorter than the source's list.
				if (scannerTransferFileType != null)
					supportedScannerTransferFileType.add(scannerTransferFileType);
			}
		} catch (Exception e) {
			log.warn("Unable to get capability <getSupportedImageFileFormat> for <" + twainSource.toString() + ">", e);
		}

		return supportedScannerTransferFileType;
	}


	/** Paper size */
	private static List<ScannerPaperSize> getSupportedScannerPaperSize(final TwainSource twainSource) {
		List<ScannerPaperSize> supportedScannerPaperSize = new ArrayList<>();

		try {
			for (int value : twainSource.getSupportedSupportedSizes()) {
				ScannerPaperSize scannerPaperSize = ScannerTwainConstantTools.convertScannerPaperSize(value);
				if (scannerPaperSize != null)
					supportedScannerPaperSize.add(scannerPaperSize);
			}
		} catch (Exception e) {
			log.warn("Unable to get capability <getSupportedSupportedSizes> for <" + twainSource.toString() + ">", e);
		}

		return supportedScannerPaperSize;
	}


	/** Pixel type */
	private static List<ScannerPixelType> getSupportedScannerPixelType(final TwainSource twainSource) {
		List<ScannerPixelType> supportedScannerPixelType = new ArrayList<>();

		try {
			for (int value : twainSource.getSupportedPixelType()) {
				ScannerPixelType scannerPixelType = ScannerTwainConstantTools.convertScannerPixelType(value);
				if (scannerPixelType != null)
					supportedScannerPixelType.add(scannerPixelType);
			}
		} catch (Exception e) {
			log.warn("Unable to get capability <getSupportedPixelType> for <" + twainSource.toString() + ">", e);
		}

		return supportedScannerPixelType;
	}


	/** Resolution */
	private static List<ScannerResolution> getSupportedScannerResolution(final TwainSource twainSource) {
		List<ScannerResolution> supportedScannerResolution = new ArrayList<>();

		try {
			// Only X resolutions are used, each converted separately and unmapped ones skipped.
			for (double value : twainSource.getSupportedXResolution()) {
				ScannerResolution scannerResolution = ScannerTwainConstantTools.convertScannerResolution(value);
				if (scannerResolution != null)
					supportedScannerResolution.add(scannerResolution);
			}
		} catch (Exception e) {
			log.warn("Unable to get capability <getSupportedXResolution> for <" + twainSource.toString() + ">", e);
		}

		return supportedScannerResolution;
	}


	/** Source */
	private static List<ScannerPaperSource> getSupportedScannerPaperSource(final TwainSource twainSource) {
		/* Auto feed			= is linked to the use of a document feeder */
		/* Feeder enabled	= possibility of using the document feeder */
		/* Feeder loaded	= document feeding is possible (paper present) */
		boolean autofeed = false;
		boolean feederEnabled = false;
		boolean feederLoaded = false;
		boolean paperDetectable = false;
		boolean duplex = false;

		try {
			autofeed = twainSource.getAutoFeed();
		} catch (Exception e) {
			log.warn("Unable to get capability <getAutoFeed> for <" + twainSource.toString() + ">", e);
		}

		try {
			feederEnabled = twainSource.getFeederEnabled();
		} catch (Exception e) {
			log.warn("Unable to get capability <getFeederEnabled> for <" + twainSource.toString() + ">", e);
		}

		try {
			feederLoaded = twainSource.getFeederLoaded();
		} catch (Exception e) {
			log.warn("Unable to get capability <getFeederLoaded> for <" + twainSource.toString() + ">", e);
		}

		try {
			paperDetectable = twainSource.getPaperDetectable();
		} catch (Exception e) {
			log.warn("Unable to get capability <getPaperDetectable> for <" + twainSource.toString() + ">", e);
		}

		// Unlike the other flags, only TwainException is caught here.
		try {
			duplex = ScannerTwainConstantTools.isSupportedDuplex(twainSource.getDuplex());
		} catch (TwainException e) {
			log.warn("Unable to get capability <getDuplex> for <" + twainSource.toString() + ">", e);
		}


		List<ScannerPaperSource> supportedScannerPaperSource = new ArrayList<>();

		// Same decision as the capability view: all four feeder flags false gives [FLAT];
		// feederLoaded alone gives [AUTO]; autofeed alone gives [FEEDER, FLAT].
		if (!autofeed && !feederEnabled && !feederLoaded && !paperDetectable) {
			supportedScannerPaperSource.add(ScannerPaperSource.FLAT);
		} else {
			if (feederLoaded || paperDetectable)
				supportedScannerPaperSource.add(ScannerPaperSource.AUTO);

			if (!feederLoaded || autofeed || feederEnabled || paperDetectable) {
				supportedScannerPaperSource.add(ScannerPaperSource.FEEDER);
				supportedScannerPaperSource.add(ScannerPaperSource.FLAT);
			}

			// DUPLEX is checked only inside this branch, so a source that reports duplex but no
			// feeder flag is listed as [FLAT] alone.
			if (duplex)
				supportedScannerPaperSource.add(ScannerPaperSource.DUPLEX);
		}

		return supportedScannerPaperSource;
	}
}
