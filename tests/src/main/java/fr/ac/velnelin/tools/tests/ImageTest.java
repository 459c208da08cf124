/*
 * Runs the image plug-in's helpers end to end on small PNGs generated into a temporary folder.
 * Each test builds its inputs with the static helpers below, then calls ImageMagickUtils or
 * DocumentUtils. It reads the results back with ImageIO, or scans a PDF's bytes, to check the
 * pixel size, colours, page count, page order or compression. The tests share no state beyond
 * these helpers.
 */
package fr.ac.velnelin.tools.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fr.ac.velnelin.tools.image.action.DocumentUtils;
import fr.ac.velnelin.tools.image.action.ImageMagickUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The image plug-in's jobs, through ImageMagickUtils and DocumentUtils as the host loads them with the
 * ImageMagick fragment.
 */
public class ImageTest {

	/**
	 * JUnit creates a fresh folder for each test and deletes it afterwards, so the tests can reuse
	 * output names.
	 */
	@TempDir
	Path dir;

	/** Writes a w x h image, its left half in one colour and its right half in another. */
	static Path image(Path file, int w, int h, Color left, Color right) throws IOException {
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(left);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(right);
		// The right half takes w - w / 2 columns, so odd widths are fully covered. For w = 5, the
		// left half gets 2 columns and the right half 3.
		g.fillRect(w / 2, 0, w - w / 2, h);
		g.dispose();
		// PNG keeps the colours exact, and no resolution is written, which the resample check
		// relies on.
		ImageIO.write(image, "png", file.toFile());
		return file;
	}

	/**
	 * Returns { width, height }, the order every size assertion compares against.
	 */
	static int[] size(Path file) throws IOException {
		BufferedImage image = ImageIO.read(file.toFile());
		return new int[] { image.getWidth(), image.getHeight() };
	}

	/** The TIFF's page count and the compression of its first page. */
	static int[] tiff(Path file) throws IOException {
		try (ImageInputStream in = ImageIO.createImageInputStream(file.toFile())) {
			ImageReader reader = ImageIO.getImageReaders(in).next();
			reader.setInput(in);
			// getNumImages(true) reads through the whole file to count the pages. TIFF tag 259 is
			// Compression, read from the first page only.
			return new int[] { reader.getNumImages(true),
					TIFFDirectory.createFromMetadata(reader.getImageMetadata(0)).getTIFFField(259).getAsInt(0) };
		}
	}

	static int pdfPages(Path file) throws IOException {
		// Counts page objects: "/Type /Page" must be followed by a character other than "s", which
		// excludes the "/Pages" tree nodes. ISO-8859-1 maps each byte to one character, so the
		// binary streams decode without error.
		Matcher matcher = Pattern.compile("/Type\\s*/Page[^s]").matcher(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1));
		int count = 0;
		while (matcher.find())
			count++;
		return count;
	}

	@Test
	public void transformsGiveTheDestinationImage() throws IOException {
		Path src = image(dir.resolve("src.png"), 200, 100, Color.RED, Color.BLUE);
		assertTrue(ImageMagickUtils.imageMagickRotation(src, dir.resolve("rotated.png"), "90"));
		// A 90 degree turn swaps 200 x 100 into 100 x 200.
		assertArrayEquals(new int[] { 100, 200 }, size(dir.resolve("rotated.png")));
		assertTrue(ImageMagickUtils.imageMagickResize(src, dir.resolve("resized.png"), "50%"));
		assertArrayEquals(new int[] { 100, 50 }, size(dir.resolve("resized.png")));
		// no density in the source: 72 dpi
		assertTrue(ImageMagickUtils.imageMagickResample(src, dir.resolve("resampled.png"), "144"));
		// Resampling 72 dpi to 144 dpi doubles each side: 200 x 100 becomes 400 x 200.
		assertArrayEquals(new int[] { 400, 200 }, size(dir.resolve("resampled.png")));
		assertTrue(ImageMagickUtils.imageMagickCrop(src, dir.resolve("cropped.png"), "50x40"));
		assertArrayEquals(new int[] { 50, 40 }, size(dir.resolve("cropped.png")));
		// Only success is checked here; the output's content is not examined.
		assertTrue(ImageMagickUtils.imageMagickDeskew(src, dir.resolve("deskewed.png")));
		assertTrue(ImageMagickUtils.imageMagickConvertImageToImage(src, dir.resolve("converted.jpg")));
		// The output format follows the destination's extension, so the JPEG reader must be the
		// one ImageIO picks.
		assertEquals("JPEG", ImageIO.getImageReaders(ImageIO.createImageInputStream(dir.resolve("converted.jpg").toFile())).next().getFormatName());
		assertTrue(ImageMagickUtils.imageMagickConvertImageToImage(src, dir.resolve("cut.jpg"), 120, 60));
		assertArrayEquals(new int[] { 120, 60 }, size(dir.resolve("cut.jpg")));

		BufferedImage framed = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = framed.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 200, 100);
		g.setColor(Color.BLACK);
		g.fillRect(20, 10, 50, 30);
		ImageIO.write(framed, "png", dir.resolve("framed.png").toFile());
		assertTrue(ImageMagickUtils.imageMagickAutoCrop(dir.resolve("framed.png"), dir.resolve("trimmed.png")));
		// Trimming removes the uniform white margin and keeps exactly the 50 x 30 black rectangle
		// drawn at (20, 10).
		assertArrayEquals(new int[] { 50, 30 }, size(dir.resolve("trimmed.png")));
	}

	@Test
	public void colourTransformsGiveGrayBlackAndWhiteAndFullRange() throws IOException {
		Path src = image(dir.resolve("src.png"), 40, 20, Color.RED, new Color(40, 180, 90));
		assertTrue(ImageMagickUtils.imageMagickGrayscale(src, dir.resolve("gray.png"), false));
		BufferedImage gray = ImageIO.read(dir.resolve("gray.png").toFile());
		Color left = new Color(gray.getRGB(0, 0)), right = new Color(gray.getRGB(39, 0));
		// The left pixel must be neutral on all three channels, while the right one is only
		// checked for red equal to blue.
		assertTrue(left.getRed() == left.getGreen() && left.getGreen() == left.getBlue() && right.getRed() == right.getBlue());
		assertTrue(ImageMagickUtils.imageMagickGrayscale(src, dir.resolve("mono.png"), true));
		BufferedImage mono = ImageIO.read(dir.resolve("mono.png").toFile());
		for (int x = 0; x < 40; x++) {
			int rgb = mono.getRGB(x, 10) & 0xffffff;
			// The mask drops alpha, so each pixel of the middle row must be pure black or pure
			// white.
			assertTrue(rgb == 0 || rgb == 0xffffff, Integer.toHexString(rgb));
		}
		Path dull = image(dir.resolve("dull.png"), 40, 20, new Color(100, 100, 100), new Color(150, 150, 150));
		assertTrue(ImageMagickUtils.imageMagickAutoLevel(dull, dir.resolve("levelled.png")));
		BufferedImage levelled = ImageIO.read(dir.resolve("levelled.png").toFile());
		assertEquals(0, levelled.getRGB(0, 0) & 0xff);
		// The levels 100 and 150 are stretched to the full range 0 to 255. Only the blue byte of
		// each pixel is checked.
		assertEquals(255, levelled.getRGB(39, 0) & 0xff);
	}

	@Test
	public void failedTransformGivesFalseAndNoFile() {
		Path missing = dir.resolve("missing.png");
		assertFalse(ImageMagickUtils.imageMagickRotation(missing, dir.resolve("out.png"), "90"));
		assertFalse(ImageMagickUtils.imageMagickConvertImageToImage(missing, dir.resolve("out.jpg"), 10, 10));
		assertFalse(ImageMagickUtils.createDocumentTiff("default", "default", Arrays.asList(missing), dir.resolve("out.tif")));
		assertTrue(ImageMagickUtils.imageMagickConvertDocumentToImage(missing, dir.resolve("out.jpg"), "jpg").isEmpty());
		// None of the failing calls may leave a partial output file behind.
		assertFalse(Files.exists(dir.resolve("out.png")) || Files.exists(dir.resolve("out.jpg")) || Files.exists(dir.resolve("out.tif")));
	}

	@Test
	public void pdfGivesOneImagePerPageInPageOrder() throws IOException {
		List<Path> pages = Arrays.asList(image(dir.resolve("wide.png"), 200, 100, Color.RED, Color.BLUE),
				image(dir.resolve("tall.png"), 100, 200, Color.GREEN, Color.BLACK));
		assertTrue(ImageMagickUtils.createDocumentPdf("default", "default", pages, dir.resolve("doc.pdf")));
		List<Path> images = ImageMagickUtils.imageMagickConvertDocumentToImage(dir.resolve("doc.pdf"), dir.resolve("page.jpg"), "jpg");
		// Page numbers are inserted before the extension, starting at 1.
		assertEquals(Arrays.asList(dir.resolve("page-1.jpg"), dir.resolve("page-2.jpg")), images);
		int[] first = size(images.get(0)), second = size(images.get(1));
		// One page is wide and the other tall, so comparing their shapes shows that the pages come
		// out in document order.
		assertTrue(first[0] > first[1] && second[0] < second[1]);
		// the format's letters elsewhere in the name stay as they are
		assertEquals(Arrays.asList(dir.resolve("scan_jpg-1.jpg"), dir.resolve("scan_jpg-2.jpg")),
				ImageMagickUtils.imageMagickConvertDocumentToImage(dir.resolve("doc.pdf"), dir.resolve("scan_jpg.jpg"), "jpg"));
	}

	@Test
	public void otherDocumentGoesThroughConvertInNumericPageOrder() throws IOException {
		List<Path> pages = new ArrayList<>();
		// With 11 pages, the widths run from 10 to 20. A text sort would put page 10 right after
		// page 1, which the width check below would catch.
		for (int i = 0; i < 11; i++)
			pages.add(image(dir.resolve("p" + i + ".png"), 10 + i, 10, Color.RED, Color.BLUE));
		assertTrue(ImageMagickUtils.createDocumentTiff("default", "default", pages, dir.resolve("doc.tif")));
		List<Path> images = ImageMagickUtils.imageMagickConvertDocumentToImage(dir.resolve("doc.tif"), dir.resolve("image.png"), "png");
		assertEquals(11, images.size());
		for (int i = 0; i < 11; i++)
			assertEquals(10 + i, size(images.get(i))[0]);
		// A single-page input comes back under the destination name itself, with no page number
		// added.
		assertEquals(Collections.singletonList(dir.resolve("single.png")),
				ImageMagickUtils.imageMagickConvertDocumentToImage(pages.get(0), dir.resolve("single.png"), "png"));
	}

	@Test
	public void thumbnailFitsIn384WithABlackBorder() throws IOException {
		assertTrue(ImageMagickUtils.imageMagickThumbnailScan(image(dir.resolve("big.png"), 1000, 500, Color.WHITE, Color.WHITE), 80, dir.resolve("big.jpg")));
		// 1000 x 500 fits 384 as 384 x 192, and a 1 pixel border on each side gives 386 x 194.
		assertArrayEquals(new int[] { 386, 194 }, size(dir.resolve("big.jpg")));
		// The corner pixel is the border, and must be near black.
		assertTrue((ImageIO.read(dir.resolve("big.jpg").toFile()).getRGB(0, 0) & 0xffffff) < 0x202020);
		assertTrue(ImageMagickUtils.imageMagickThumbnailScan(image(dir.resolve("small.png"), 100, 50, Color.WHITE, Color.WHITE), 80, dir.resolve("small.jpg")));
		// The smaller image is not enlarged: 100 x 50 only gains the border.
		assertArrayEquals(new int[] { 102, 52 }, size(dir.resolve("small.jpg")));
	}

	@Test
	public void documentsFromPagesWithDefaultAndGivenSettings() throws IOException {
		List<Path> pages = Arrays.asList(image(dir.resolve("a.png"), 60, 30, Color.RED, Color.BLUE),
				image(dir.resolve("b.png"), 30, 60, Color.GREEN, Color.BLACK));
		assertTrue(ImageMagickUtils.createDocumentTiff("default", "default", pages, dir.resolve("lzw.tif")));
		// With "default", the file holds two pages with compression 5, which is LZW in TIFF.
		assertArrayEquals(new int[] { 2, 5 }, tiff(dir.resolve("lzw.tif")));
		assertTrue(ImageMagickUtils.createDocumentTiff("Zip", "80", pages, dir.resolve("zip.tif")));
		// "Zip" gives compression 8, TIFF's Deflate.
		assertArrayEquals(new int[] { 2, 8 }, tiff(dir.resolve("zip.tif")));
		assertTrue(ImageMagickUtils.createDocumentImage("default", pages, dir.resolve("image.tif")));
		assertEquals(2, tiff(dir.resolve("image.tif"))[0]);
		assertTrue(ImageMagickUtils.createDocumentImage("90", pages, dir.resolve("image90.tif")));
		// Only the page count is checked for the image document, whatever the quality setting.
		assertEquals(2, tiff(dir.resolve("image90.tif"))[0]);

		String[][] settings = { { "default", "default" }, { "JPEG", "50" }, { "Zip", "default" }, { "default", "50" } };
		for (String[] setting : settings) {
			Path pdf = dir.resolve(setting[0] + setting[1] + ".pdf");
			assertTrue(ImageMagickUtils.createDocumentPdf(setting[0], setting[1], pages, pdf));
			assertEquals(2, pdfPages(pdf));
			// /DCTDecode is PDF's JPEG filter, so it must appear exactly when JPEG compression is
			// asked for.
			assertEquals(setting[0].equals("JPEG"), new String(Files.readAllBytes(pdf), StandardCharsets.ISO_8859_1).contains("/DCTDecode"));
		}

		List<Path> none = Collections.emptyList();
		assertFalse(ImageMagickUtils.createDocumentImage("default", none, dir.resolve("none.tif")));
		assertFalse(ImageMagickUtils.createDocumentTiff("default", "default", none, dir.resolve("none.tif")));
		// An empty page list makes each document builder report failure.
		assertFalse(ImageMagickUtils.createDocumentPdf("default", "default", none, dir.resolve("none.pdf")));
	}

	/** The tests' XDG data folder (tests/xdg) registers a program for *.tex that copies the file to FILE.opened. */
	@Test
	public void showDocumentOpensTheProgramOfItsType() throws Exception {
		// Ensures an SWT display exists on this thread before DocumentUtils is called.
		Display.getDefault();
		Path tex = Files.write(dir.resolve("doc.tex"), "contenu".getBytes(StandardCharsets.UTF_8));
		assertFalse(DocumentUtils.showDocument(dir.resolve("noextension")));
		// A name with no extension, or with an extension no program is registered for, gives
		// false.
		assertFalse(DocumentUtils.showDocument(dir.resolve("doc.velnelin-unknown")));
		assertTrue(DocumentUtils.showDocument(tex));
		Path opened = dir.resolve("doc.tex.opened");
		// The program runs on its own, so the test polls for its output for up to 100 × 100 ms,
		// that is 10 seconds.
		for (int i = 0; i < 100 && !Files.exists(opened); i++)
			Thread.sleep(100);
		assertEquals("contenu", new String(Files.readAllBytes(opened), StandardCharsets.UTF_8));
	}
}
