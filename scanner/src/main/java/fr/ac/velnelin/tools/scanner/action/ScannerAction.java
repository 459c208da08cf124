package fr.ac.velnelin.tools.scanner.action;

import fr.ac.velnelin.tools.scanner.action.internal.ScannerSerializer;
import fr.ac.velnelin.tools.scanner.action.internal.ScannerTwainCapability;
import fr.ac.velnelin.tools.scanner.model.scanner.Scanner;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerTwain;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the scanner actions: the saved scanners, and what the protocols share.
 */
public abstract class ScannerAction {

	/** Logger */
	private static final Logger log = LoggerFactory.getLogger(ScannerAction.class);

	/** The saved scanners, loaded on first use. */
	private static List<Scanner> scanners;

	/**
	 * @return the saved scanners
	 */
	public static synchronized Scanner[] getScanners() {
		// Loads the list on first use. Both methods lock the class, so a reload and a read never
		// interleave.
		if (scanners == null) {
			reloadScannerMap();
		}
		// Returns a new array each time, so callers cannot change the cached list. A reload
		// replaces the list, not its contents.
		return scanners.toArray(new Scanner[0]);
	}

	/**
	 * Rebuilds the scanners from the saved list.
	 */
	public static synchronized void reloadScannerMap() {
		// Never null: a missing or unreadable file gives an empty list.
		scanners = ScannerSerializer.readScannerList();
	}

	/**
	 * @param scanner a saved scanner
	 * @return its capabilities, opened; null when it can't be opened
	 */
	public static IScannerCapability getScannerCapability(Scanner scanner) {
		if (scanner instanceof ScannerTwain) {
			try {
				// Building it opens the scanner. Any failure here, or a scanner that is not TWAIN,
				// gives null.
				return new ScannerTwainCapability((ScannerTwain) scanner);
			} catch (Exception e) {
				log.warn("ScannerAction.getScannerCapability", e);
			}
		}
		return null;
	}

	/**
	 * Writes the image in that format, carrying that resolution.
	 * 
	 * @param image the image
	 * @param format an ImageIO format name, e.g. jpg, png, bmp
	 * @param dpi the resolution in dots per inch (kept in jpg and png); 0 when unknown
	 * @param file the file to write
	 * @throws IOException when the image can't be written
	 */
	protected static void writeBufferedImage(BufferedImage image, String format, int dpi, Path file) throws IOException {
		// next() throws NoSuchElementException, not IOException, when ImageIO has no writer for
		// the format.
		ImageWriter writer = ImageIO.getImageWritersByFormatName(format).next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), param);
		// the resolution goes in the JPEG's JFIF segment or in the PNG's pHYs chunk
		String nativeFormat = metadata.getNativeMetadataFormatName();
		// resUnits 1 means the JFIF densities are in dots per inch. A dpi of 0 writes no density
		// at all.
		if (dpi > 0 && "javax_imageio_jpeg_image_1.0".equals(nativeFormat)) {
			IIOMetadataNode tree = (IIOMetadataNode) metadata.getAsTree(nativeFormat);
			IIOMetadataNode jfif = (IIOMetadataNode) tree.getElementsByTagName("app0JFIF").item(0);
			// When the default metadata has no JFIF node, the image is written without a
			// resolution.
			if (jfif != null) {
				jfif.setAttribute("resUnits", "1");
				jfif.setAttribute("Xdensity", Integer.toString(dpi));
				jfif.setAttribute("Ydensity", Integer.toString(dpi));
				metadata.setFromTree(nativeFormat, tree);
			}
		} else if (dpi > 0 && "javax_imageio_png_1.0".equals(nativeFormat)) {
			IIOMetadataNode physical = new IIOMetadataNode("pHYs");
			// PNG stores pixels per metre. For example, 300 dpi / 0.0254 = 11811.02, which rounds
			// to 11811.
			physical.setAttribute("pixelsPerUnitXAxis", Long.toString(Math.round(dpi / 0.0254)));
			physical.setAttribute("pixelsPerUnitYAxis", Long.toString(Math.round(dpi / 0.0254)));
			physical.setAttribute("unitSpecifier", "meter");
			IIOMetadataNode root = new IIOMetadataNode(nativeFormat);
			root.appendChild(physical);
			// mergeTree keeps the writer's default chunks and only adds or replaces pHYs.
			metadata.mergeTree(nativeFormat, root);
		}
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file.toFile())) {
			writer.setOutput(out);
			writer.write(null, new IIOImage(image, null, metadata), param);
		} finally {
			// The writer is disposed even when the write fails. The stream itself is closed by the
			// try-with-resources.
			writer.dispose();
		}
	}
}
