/*
 * Turns the application arguments into one call of the image, mail or scanner helpers and prints
 * what comes back. start takes the arguments, run picks the call from the first word, and path or
 * paths turn words into absolute paths; mail and scan hold the two jobs that need several steps.
 * If run returns null, or parsing throws an index, argument or cast error, the usage is printed
 * and the exit code is 2. Otherwise the result is printed, a List one element per line.
 */
package fr.ac.velnelin.tools.example;

import fr.ac.velnelin.tools.image.action.DocumentUtils;
import fr.ac.velnelin.tools.image.action.ImageMagickUtils;
import fr.ac.velnelin.tools.mail.dialog.SendFileDialog;
import fr.ac.velnelin.tools.scanner.action.IScannerCallback;
import fr.ac.velnelin.tools.scanner.action.ScannerAction;
import fr.ac.velnelin.tools.scanner.action.internal.ScannerTwainAction;
import fr.ac.velnelin.tools.scanner.dialog.ScannerCapabilityDialog;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPixelType;
import fr.ac.velnelin.tools.scanner.model.data.ScannerResolution;
import fr.ac.velnelin.tools.scanner.model.scanner.Scanner;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerSettings;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerSettingsInteractif;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerTwain;
import fr.ac.velnelin.tools.scanner.wizard.SearchScannerDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Example application: runs one job of the plug-ins from the command line and prints what comes back.
 */
public class ExampleApplication implements IApplication {

	/**
	 * One alternative per first word that run accepts; printed whenever run yields null or parsing
	 * fails.
	 */
	private static final String USAGE = "Usage : rotate SRC DST DEGREES | grayscale SRC DST | monochrome SRC DST"
			+ " | deskew SRC DST | resize SRC DST GEOMETRY | resample SRC DST DPI | autocrop SRC DST"
			+ " | crop SRC DST GEOMETRY | autolevel SRC DST | convert SRC DST [WIDTH LENGTH]"
			+ " | pages DOCUMENT IMAGE FORMAT | thumbnail SRC QUALITY DST | document QUALITY OUT IN..."
			+ " | tiff COMPRESS QUALITY OUT IN... | pdf COMPRESS QUALITY OUT IN... | show FILE | mail FILE | search | capability"
			+ " | scan FOLDER [SCANNER] [size=A4] [source=FEEDER] [pixel=GRAY] [resolution=200] [format=jpg]"
			+ " [transfer=memory|file] [interactive]";

	@Override
	public Object start(IApplicationContext context) throws Exception {
		// If the array is empty, a[0] in run throws an index error, which ends in the usage text.
		String[] args = (String[]) context.getArguments().get(IApplicationContext.APPLICATION_ARGS);
		Object result;
		try {
			result = run(args);
		} catch (IndexOutOfBoundsException | IllegalArgumentException | ClassCastException e) {
			result = null;
		}
		if (result == null) {
			System.out.println(USAGE);
			return 2;
		}
		// A list (the scan pages and messages, or the scanners after search) prints one element
		// per line; a cancelled mail prints its message string and still exits with EXIT_OK.
		if (result instanceof List) {
			for (Object page : (List<?>) result)
				System.out.println(page);
		} else {
			System.out.println(result);
		}
		return EXIT_OK;
	}

	private static Object run(String[] a) throws Exception {
		switch (a[0]) {
		case "rotate":
			return ImageMagickUtils.imageMagickRotation(path(a, 1), path(a, 2), a[3]);
		case "grayscale":
			return ImageMagickUtils.imageMagickGrayscale(path(a, 1), path(a, 2), false);
		case "monochrome":
			return ImageMagickUtils.imageMagickGrayscale(path(a, 1), path(a, 2), true);
		case "deskew":
			return ImageMagickUtils.imageMagickDeskew(path(a, 1), path(a, 2));
		case "resize":
			return ImageMagickUtils.imageMagickResize(path(a, 1), path(a, 2), a[3]);
		case "resample":
			return ImageMagickUtils.imageMagickResample(path(a, 1), path(a, 2), a[3]);
		case "autocrop":
			return ImageMagickUtils.imageMagickAutoCrop(path(a, 1), path(a, 2));
		case "crop":
			return ImageMagickUtils.imageMagickCrop(path(a, 1), path(a, 2), a[3]);
		case "autolevel":
			return ImageMagickUtils.imageMagickAutoLevel(path(a, 1), path(a, 2));
		case "convert":
			// With more than three words both WIDTH and LENGTH are read, so a lone WIDTH makes
			// a[4] throw and prints the usage.
			if (a.length > 3)
				return ImageMagickUtils.imageMagickConvertImageToImage(path(a, 1), path(a, 2), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
			return ImageMagickUtils.imageMagickConvertImageToImage(path(a, 1), path(a, 2));
		case "pages":
			return ImageMagickUtils.imageMagickConvertDocumentToImage(path(a, 1), path(a, 2), a[3]);
		case "thumbnail":
			return ImageMagickUtils.imageMagickThumbnailScan(path(a, 1), Integer.parseInt(a[2]), path(a, 3));
		case "document":
			// Argument order differs from the call: a[1] is QUALITY, a[2] the output and every
			// word from a[3] on an input; tiff and pdf shift the same layout by one for COMPRESS.
			return ImageMagickUtils.createDocumentImage(a[1], paths(a, 3), path(a, 2));
		case "tiff":
			return ImageMagickUtils.createDocumentTiff(a[1], a[2], paths(a, 4), path(a, 3));
		case "pdf":
			return ImageMagickUtils.createDocumentPdf(a[1], a[2], paths(a, 4), path(a, 3));
		case "show":
			// Display.getDefault creates the thread's display if there is none, so one exists
			// before the document is shown.
			Display.getDefault();
			return DocumentUtils.showDocument(path(a, 1));
		case "mail":
			return mail(path(a, 1));
		case "search":
			// the wizard asks JFace for the display's resources before opening
			Display.getDefault();
			new SearchScannerDialog(null).open();
			// After the dialog closes, whatever ScannerAction lists at that moment is returned and
			// printed.
			return Arrays.asList(ScannerAction.getScanners());
		case "capability":
			new ScannerCapabilityDialog(null).open();
			return Arrays.asList(ScannerAction.getScanners());
		case "scan":
			return scan(a);
		default:
			return null;
		}
	}

	/**
	 * Opens the dialog; after Send, fills the attachment with the file and sends it.
	 */
	private static Object mail(Path file) throws Exception {
		// The format passed to the dialog is the text after the last dot: report.pdf gives pdf,
		// and a name without a dot gives the whole name because lastIndexOf returns -1.
		String name = file.getFileName().toString();
		SendFileDialog dialog = new SendFileDialog(null, name.substring(name.lastIndexOf('.') + 1));
		if (dialog.open() != Window.OK)
			return "Annul\u00e9 : rien n'a \u00e9t\u00e9 envoy\u00e9";
		// The dialog decides the attachment path; the source is copied over it, replacing any
		// existing file, before sendFile, whose result is printed.
		Files.copy(file, dialog.getFile(), StandardCopyOption.REPLACE_EXISTING);
		return dialog.sendFile();
	}

	/**
	 * Scans with a saved scanner (the first one unless named) into the folder; returns the pages and fatal messages.
	 */
	private static Object scan(String[] a) throws Exception {
		// createDirectories accepts an existing folder and also creates missing parents.
		Path folder = Files.createDirectories(path(a, 1));
		// Only the words after FOLDER are options; copying into an ArrayList lets remove drop the
		// first interactive, wherever it stands, before the loop reads the rest.
		List<String> options = new ArrayList<>(Arrays.asList(a).subList(2, a.length));
		ScannerSettings settings = options.remove("interactive") ? new ScannerSettingsInteractif() : new ScannerSettingsAutomatic();
		Scanner[] scanners = ScannerAction.getScanners();
		// With no scanners listed and no name given, null is handed to the scan call.
		Scanner scanner = scanners.length > 0 ? scanners[0] : null;
		for (String option : options) {
			// Key and value split at the first '=': size=A4 gives key size and value A4, while a
			// word without '=' gives indexOf -1, so the key is empty and the value is the whole
			// word.
			String value = option.substring(option.indexOf('=') + 1);
			switch (option.substring(0, Math.max(0, option.indexOf('=')))) {
			// These casts expect the automatic settings; a ClassCastException is caught in start
			// and prints the usage.
			case "size":
				((ScannerSettingsAutomatic) settings).setPaperSize(ScannerPaperSize.valueOf(value));
				break;
			case "source":
				((ScannerSettingsAutomatic) settings).setPaperSource(ScannerPaperSource.valueOf(value));
				break;
			case "pixel":
				((ScannerSettingsAutomatic) settings).setPixelType(ScannerPixelType.valueOf(value));
				break;
			// resolution=200 looks up ScannerResolution.DPI_200; an unknown value throws
			// IllegalArgumentException and prints the usage.
			case "resolution":
				((ScannerSettingsAutomatic) settings).setResolution(ScannerResolution.valueOf("DPI_" + value));
				break;
			case "format":
				settings.setOutputFormat(value);
				break;
			case "transfer":
				settings.setTranferMode(value);
				break;
			default:
				// Any other word, an unknown key=value included, is taken as a scanner name: the
				// choice is reset, the last scanner with that exact name wins, and no match leaves
				// null.
				scanner = null;
				for (Scanner saved : scanners)
					if (saved.getName().equals(option))
						scanner = saved;
			}
		}
		// Pages and fatal messages are kept in the order the callbacks arrive and returned as one
		// list for start to print.
		final List<Object> printed = new ArrayList<>();
		ScannerTwainAction.scan((ScannerTwain) scanner, settings, folder, new IScannerCallback() {
			@Override
			public void fatalMessage(String message) {
				printed.add(message);
			}

			@Override
			public boolean addPage(Path page) {
				printed.add(page);
				return true;
			}
		});
		return printed;
	}

	private static Path path(String[] args, int index) {
		// Relative words resolve against the working directory.
		return Paths.get(args[index]).toAbsolutePath();
	}

	private static List<Path> paths(String[] args, int from) {
		// Every word from index from to the end; empty when from is at or past the end.
		List<Path> list = new ArrayList<>();
		for (int i = from; i < args.length; i++)
			list.add(path(args, i));
		return list;
	}

	@Override
	public void stop() {
		// NOP
	}
}
