/*
 * Exercises the scanner plug-in through virtual TWAIN sources that each test writes under a
 * temporary folder. Each source is a device.properties file plus PNG sheets. The system property
 * TwainManager.SOURCES points the TWAIN layer at that folder before each test. ScannerTwainRef
 * turns a listed source into a ScannerTwain. ScannerTwainAction.scan then delivers pages, or error
 * messages, through the callback into the lists pages and fatalMessages, which the tests check.
 * Dialog tests reuse MailTest's widget helpers to press buttons and read labels.
 */
package fr.ac.velnelin.tools.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import fr.ac.velnelin.tools.scanner.Activator;
import fr.ac.velnelin.tools.scanner.Messages;
import fr.ac.velnelin.tools.scanner.action.IScannerCallback;
import fr.ac.velnelin.tools.scanner.action.ScannerAction;
import fr.ac.velnelin.tools.scanner.action.internal.ScannerSerializer;
import fr.ac.velnelin.tools.scanner.action.internal.ScannerTwainAction;
import fr.ac.velnelin.tools.scanner.action.internal.ScannerTwainConstantTools;
import fr.ac.velnelin.tools.scanner.action.internal.ScannerTwainRef;
import fr.ac.velnelin.tools.scanner.dialog.ScannerCapabilityDialog;
import fr.ac.velnelin.tools.scanner.model.data.ScannerDataTools;
import fr.ac.velnelin.tools.scanner.model.data.ScannerInterface;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPixelType;
import fr.ac.velnelin.tools.scanner.model.data.ScannerResolution;
import fr.ac.velnelin.tools.scanner.model.data.ScannerTransferFileType;
import fr.ac.velnelin.tools.scanner.model.scanner.Scanner;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerSettings;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerTwain;
import fr.ac.velnelin.tools.scanner.preference.ScannerPreference;
import fr.ac.velnelin.tools.scanner.preference.ScannerPreferenceKey;
import fr.ac.velnelin.tools.scanner.wizard.SearchScannerDialog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The scanner plug-in's jobs, through its classes as the host runs them, on virtual TWAIN sources (stubs/morena)
 * that each test makes.
 */
public class ScannerTest {

	/**
	 * JUnit makes a new empty folder for each test, so sources and scanned pages never carry over
	 * between tests.
	 */
	@TempDir
	Path dir;

	private final List<Path> pages = new ArrayList<>();

	private final List<String> fatalMessages = new ArrayList<>();

	/**
	 * Collects the scan's output: error texts go to fatalMessages in the order reported, and each
	 * page path goes to pages; addPage returns the result of List.add, which for an ArrayList is
	 * true.
	 */
	private final IScannerCallback callback = new IScannerCallback() {
		@Override
		public void fatalMessage(String message) {
			fatalMessages.add(message);
		}

		@Override
		public boolean addPage(Path page) {
			return pages.add(page);
		}
	};

	@BeforeEach
	public void pointTheDeviceAtTheTestSources() throws IOException {
		// The sources folder is created before any source is written, so a test that lists sources
		// without writing any still finds a folder.
		System.setProperty(TwainManager.SOURCES, Files.createDirectories(dir.resolve("sources")).toString());
		// Makes sure a Display exists on this thread before any dialog or image work.
		Display.getDefault();
	}

	/** A virtual source: its device.properties and its sheets, A4 at 100 dpi. */
	private void source(String name, String properties, int sheets) throws IOException {
		// Each source is one folder named after it, the name by which TwainManager lists it.
		Path folder = Files.createDirectories(dir.resolve("sources").resolve(name));
		// resolution=100 always comes first, and a test's own properties follow on new lines.
		Files.write(folder.resolve("device.properties"), ("resolution=100\n" + properties).getBytes());
		// 827 by 1169 pixels is A4 (8.27 by 11.69 inches) at the 100 dpi written above, so scaled
		// results can be checked against paper sizes.
		for (int i = 0; i < sheets; i++)
			ImageTest.image(folder.resolve("sheet" + i + ".png"), 827, 1169, Color.WHITE, Color.GRAY);
	}

	/** The scanner that the search makes of a listed source. */
	private static ScannerTwain scanner(String name) throws Exception {
		// Matches by the source's toString; the AssertionError carries the asked name when no
		// listed source matches.
		for (TwainSource source : TwainManager.listSources())
			if (source.toString().equals(name))
				return (ScannerTwain) ScannerTwainRef.getScanner(source);
		throw new AssertionError(name);
	}

	/**
	 * The paper source is always the feeder; tests that need file transfer change the transfer
	 * mode on the returned settings.
	 */
	private static ScannerSettingsAutomatic automatic(ScannerPaperSize size, ScannerPixelType pixelType, ScannerResolution resolution) {
		ScannerSettingsAutomatic settings = new ScannerSettingsAutomatic();
		settings.setPaperSize(size);
		settings.setPaperSource(ScannerPaperSource.FEEDER);
		settings.setPixelType(pixelType);
		settings.setResolution(resolution);
		return settings;
	}

	private static List<String> labels(Shell shell) {
		// Texts of every Label in the shell, in creation order.
		return MailTest.widgets(shell, Label.class, new ArrayList<>()).stream().map(Label::getText).collect(Collectors.toList());
	}

	/**
	 * Returns width, height and the JFIF Xdensity of the first image; the page must be a JPEG,
	 * since its metadata is read as the JPEG native format tree.
	 */
	private static int[] sizeAndDpi(Path page) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(page.toFile())) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			IIOMetadataNode jfif = (IIOMetadataNode) ((IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_jpeg_image_1.0"))
					.getElementsByTagName("app0JFIF").item(0);
			return new int[] { reader.getWidth(0), reader.getHeight(0), Integer.parseInt(jfif.getAttribute("Xdensity")) };
		}
	}

	@Test
	public void searchListsEverySourceAndFinishSavesTheOnesThatAnswered() throws Exception {
		source("Bureau", "feeder=true", 1);
		source("Couloir", "online=false", 1);
		// The search-key default is what counts as a first search, the case that the Cancel part
		// below relies on.
		ScannerPreference.getPreferenceStore().setToDefault(ScannerPreferenceKey.SCANNER_SEARCH_KEY);
		SearchScannerDialog dialog = new SearchScannerDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		Shell shell = dialog.getShell();
		MailTest.click(shell, IDialogConstants.NEXT_LABEL);
		TableItem[] items = MailTest.widgets(shell, Table.class, new ArrayList<>()).get(0).getItems();
		assertEquals("Bureau", items[0].getText());
		assertSame(Activator.getImage("icons/16/Action_Ok.png"), items[0].getImage());
		assertEquals("Couloir", items[1].getText());
		assertSame(Activator.getImage("icons/16/Action_Cancel.png"), items[1].getImage());
		// Finish keeps only Bureau, the source that answered, and sets the search key to no;
		// reloading then shows that the list was saved, not only held in memory.
		MailTest.click(shell, IDialogConstants.FINISH_LABEL);
		assertTrue(shell.isDisposed());
		assertEquals("[Bureau]", Arrays.toString(ScannerAction.getScanners()));
		assertEquals(ScannerPreferenceKey.SCANNER_SEARCH_VALUE_NO, ScannerPreference.getPreferenceStore().getString(ScannerPreferenceKey.SCANNER_SEARCH_KEY));
		ScannerAction.reloadScannerMap();
		assertEquals("[Bureau]", Arrays.toString(ScannerAction.getScanners()));

		// Cancel on a first search clears the saved list
		ScannerPreference.getPreferenceStore().setToDefault(ScannerPreferenceKey.SCANNER_SEARCH_KEY);
		dialog = new SearchScannerDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		MailTest.click(dialog.getShell(), IDialogConstants.CANCEL_LABEL);
		// Cancelling a first search leaves no scanners at all.
		assertEquals(0, ScannerAction.getScanners().length);
	}

	@Test
	public void capabilityDialogShowsTheSelectedScannerOrTheOfflineMessage() throws Exception {
		source("Bureau", "sizes=0,1,5\npixelTypes=1,2", 1);
		// Disparu was never written as a source, so it stands for a saved scanner that is now
		// gone.
		assertTrue(ScannerSerializer.writeScannerList(Arrays.<Scanner> asList(scanner("Bureau"), new ScannerTwain("Disparu"))));
		ScannerAction.reloadScannerMap();
		ScannerCapabilityDialog dialog = new ScannerCapabilityDialog(null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<String> labels = labels(dialog.getShell());
		// While Bureau, the first scanner, is selected, its capabilities are shown and the offline
		// message is absent.
		assertTrue(labels.containsAll(Arrays.asList("A4  -  210 x 297 mm", "A5  -  148 x 210 mm", "Gray", "RGB", "100.0")), labels.toString());
		assertTrue(!labels.contains(Messages.ScannerCapabilityDialog_SCANNER_OFFLINE));

		Combo combo = MailTest.widgets(dialog.getShell(), Combo.class, new ArrayList<>()).get(0);
		// Selecting index 1, Disparu, and firing Selection by hand swaps the capability labels for
		// the offline message.
		combo.select(1);
		combo.notifyListeners(SWT.Selection, new Event());
		labels = labels(dialog.getShell());
		assertTrue(labels.contains(Messages.ScannerCapabilityDialog_SCANNER_OFFLINE) && !labels.contains("Gray"), labels.toString());

		// closing disposes the toolkit and its colors
		Field toolkit = ScannerCapabilityDialog.class.getDeclaredField("toolkit");
		toolkit.setAccessible(true);
		FormToolkit formToolkit = (FormToolkit) toolkit.get(dialog);
		dialog.close();
		assertThrows(IllegalStateException.class, formToolkit::getColors);
	}

	@Test
	public void memoryScanGivesEveryFeederPageAtTheAskedSizeTypeAndResolution() throws Exception {
		source("Bureau", "feeder=true", 2);
		// Two feeder sheets scanned at 200 dpi from a 100 dpi source double each side: 827 by 1169
		// becomes 1654 by 2338, so the check below allows 2 pixels either way around 1654 and
		// 2339.
		ScannerTwainAction.scan(scanner("Bureau"), automatic(ScannerPaperSize.A4, ScannerPixelType.GRAY, ScannerResolution.DPI_200), dir, callback);
		assertEquals(2, pages.size());
		for (Path page : pages) {
			// Pages are written straight into the folder passed to scan.
			assertEquals(dir, page.getParent());
			int[] sizeAndDpi = sizeAndDpi(page);
			assertTrue(Math.abs(sizeAndDpi[0] - 1654) <= 2 && Math.abs(sizeAndDpi[1] - 2339) <= 2, Arrays.toString(sizeAndDpi));
			assertEquals(200, sizeAndDpi[2]);
			assertEquals(BufferedImage.TYPE_BYTE_GRAY, ImageIO.read(page.toFile()).getType());
		}
		assertTrue(fatalMessages.isEmpty());
	}

	@Test
	public void fileScanConvertsThroughImageMagick() throws Exception {
		// These properties make the source offer file transfer; setTranferMode("file") below
		// selects it.
		source("Bureau", "transferMechs=0,1,2\nfileFormats=7", 1);
		ScannerSettings settings = automatic(ScannerPaperSize.A4, ScannerPixelType.COLOR_RGB, ScannerResolution.DPI_100);
		settings.setTranferMode("file");
		ScannerTwainAction.scan(scanner("Bureau"), settings, dir, callback);
		assertEquals(1, pages.size());
		// The test expects the page to arrive as a JPEG file with no PNG left in the folder.
		assertTrue(pages.get(0).toString().endsWith(".jpg"));
		assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(pages.get(0).toFile())).next().getFormatName());
		assertEquals(0, dir.toFile().listFiles((File file) -> file.getName().endsWith(".png")).length);
	}

	@Test
	public void sizeTheDeviceDoesNotSupportIsCutAfterTheScan() throws Exception {
		source("Bureau", "sizes=0,1\nunits=1", 1);
		// The source lists only two sizes, so an A5 request is scanned full and cut afterwards:
		// 148 by 210 mm is 5.83 by 8.27 inches, giving 583 by 827 pixels at 100 dpi.
		ScannerTwainAction.scan(scanner("Bureau"), automatic(ScannerPaperSize.A5, ScannerPixelType.GRAY, ScannerResolution.DPI_100), dir, callback);
		assertEquals(1, pages.size());
		int[] sizeAndDpi = sizeAndDpi(pages.get(0));
		assertEquals(583, sizeAndDpi[0]);
		assertEquals(827, sizeAndDpi[1]);
	}

	@Test
	public void offlineScannerOrFailedScanGetsTheFatalMessage() throws Exception {
		source("Couloir", "online=false", 1);
		// The scanner is built by name, not through scanner(), and the source is offline, so scan
		// reports the offline message and makes no page.
		ScannerTwainAction.scan(new ScannerTwain("Couloir"), automatic(ScannerPaperSize.A4, ScannerPixelType.GRAY, ScannerResolution.DPI_200), dir, callback);
		assertEquals(Arrays.asList(Messages.ScannerAction_SCANNER_OFFLINE), fatalMessages);
		assertTrue(pages.isEmpty());

		// nothing to scan in the feeder
		source("Vide", "transferMechs=0,1,2\nfileFormats=7", 0);
		ScannerSettings settings = automatic(ScannerPaperSize.A4, ScannerPixelType.GRAY, ScannerResolution.DPI_200);
		settings.setTranferMode("file");
		ScannerTwainAction.scan(scanner("Vide"), settings, dir, callback);
		// fatalMessages is not cleared between the two scans, so the second message is added after
		// the first.
		assertEquals(Arrays.asList(Messages.ScannerAction_SCANNER_OFFLINE, Messages.ScannerAction_SCAN_FAILED), fatalMessages);
		assertTrue(pages.isEmpty());
	}

	@Test
	public void twainCodesAndLabels() {
		// The TWAIN conversions are checked both ways: code to enum and enum to code, with null
		// for a code or resolution that has no mapping.
		assertEquals(1, ScannerTwainConstantTools.convertScannerPaperSize(ScannerPaperSize.A4));
		assertEquals(ScannerPaperSize.JISB5, ScannerTwainConstantTools.convertScannerPaperSize(2));
		assertNull(ScannerTwainConstantTools.convertScannerPaperSize(8));
		// Inch sizes are millimetres divided by 25.4: A4 is 210 by 297 mm, giving 8.26772 by
		// 11.69291.
		assertArrayEquals(new double[] { 8.26772, 11.69291 }, ScannerTwainConstantTools.getInchPaperSize(ScannerPaperSize.A4), 1e-5);
		assertArrayEquals(new double[] { 36.10236, 51.06299 }, ScannerTwainConstantTools.getInchPaperSize(ScannerPaperSize.C0), 1e-5);
		assertArrayEquals(new double[] { 66.22047, 93.62205 }, ScannerTwainConstantTools.getInchPaperSize(ScannerPaperSize.A0_4), 1e-5);
		assertArrayEquals(new double[] { 46.81102, 66.22047 }, ScannerTwainConstantTools.getInchPaperSize(ScannerPaperSize.A0_2), 1e-5);
		assertEquals(ScannerPixelType.GRAY, ScannerTwainConstantTools.convertScannerPixelType(1));
		assertEquals(2, ScannerTwainConstantTools.convertScannerPixelType(ScannerPixelType.COLOR_RGB));
		assertEquals(ScannerResolution.DPI_200, ScannerTwainConstantTools.convertScannerResolution(200D));
		assertNull(ScannerTwainConstantTools.convertScannerResolution(250D));
		assertEquals(ScannerTransferFileType.JPG_STANDARD, ScannerTwainConstantTools.convertTransferFileType(8));
		assertEquals(7, ScannerTwainConstantTools.convertTransferFileType(ScannerTransferFileType.PNG));
		assertTrue(ScannerTwainConstantTools.isSupportedTransferFile(3) && !ScannerTwainConstantTools.isSupportedTransferFile(2));
		assertTrue(ScannerTwainConstantTools.isSupportedDuplex(2) && !ScannerTwainConstantTools.isSupportedDuplex(0));
		assertEquals(Messages.ScannerTwainConstantTools_TRANSFER_MEMORY, ScannerTwainConstantTools.getTransferMechString(2));

		// The labels are the user-facing texts the dialogs show, built from the same enums.
		assertEquals("A4  -  210 x 297 mm", ScannerDataTools.getPaperSizeLabel(ScannerPaperSize.A4));
		assertEquals(Messages.ScannerTwainConstantTools_SIZE_MAX, ScannerDataTools.getPaperSizeLabel(ScannerPaperSize.MAX));
		assertEquals("\u00c0 plat", ScannerDataTools.getPaperSourceLabel(ScannerPaperSource.FLAT));
		assertEquals("Niveaux de gris", ScannerDataTools.getColorLabel(ScannerPixelType.GRAY));
		assertEquals("300", ScannerDataTools.getResolutionLabel(ScannerResolution.DPI_300));
		assertEquals(4800, ScannerDataTools.getResolutionValue(ScannerResolution.DPI_4800));
	}

	@Test
	public void twainRefRulesForUserInterfaceFeederAndDuplex() throws Exception {
		// Fixe cannot hide its user interface, and its properties list four file formats.
		source("Fixe", "uiControllable=false\ntransferMechs=0,1\nfileFormats=2,7,8,5", 1);
		source("Chargeur", "feeder=true\nduplex=1", 2);
		source("Vitre", "", 1);
		ScannerTwain fixed = scanner("Fixe");
		// A source whose interface cannot be controlled offers only the shown interface.
		assertEquals(Arrays.asList(ScannerInterface.SHOW_MODE), fixed.getSupportedScannerInterface());
		assertTrue(fixed.getSupportedScannerPaperSize().isEmpty() && fixed.getSupportedScannerPixelType().isEmpty()
				&& fixed.getSupportedScannerPaperSource().isEmpty());
		// Only three of the four listed formats come back, in the order asserted.
		assertEquals(Arrays.asList(ScannerTransferFileType.BMP, ScannerTransferFileType.PNG, ScannerTransferFileType.JPG_STANDARD),
				fixed.getSupportedScannerTransferFileType());

		ScannerTwain feeder = scanner("Chargeur");
		// Chargeur has a feeder and duplex, so it offers both interface modes and four paper
		// sources.
		assertEquals(Arrays.asList(ScannerInterface.SHOW_MODE, ScannerInterface.HIDE_MODE), feeder.getSupportedScannerInterface());
		assertEquals(Arrays.asList(ScannerPaperSource.AUTO, ScannerPaperSource.FEEDER, ScannerPaperSource.FLAT, ScannerPaperSource.DUPLEX),
				feeder.getSupportedScannerPaperSource());
		// Without a fileFormats property no transfer file type is offered.
		assertTrue(feeder.getSupportedScannerTransferFileType().isEmpty());
		assertEquals(Arrays.asList(ScannerPaperSize.MAX, ScannerPaperSize.A4), feeder.getSupportedScannerPaperSize());

		// A source with only the default resolution has only the flat bed as paper source.
		assertEquals(Arrays.asList(ScannerPaperSource.FLAT), scanner("Vitre").getSupportedScannerPaperSource());
	}
}
