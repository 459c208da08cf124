package SK.gnome.twain;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Properties;

import javax.imageio.ImageIO;

/**
 * Stand-in for Morena's TWAIN source (see TwainManager): a virtual device whose sheets are the image files of its
 * folder. Its file device.properties may set, with these defaults: online=true, resolution=300 (of the sheets),
 * resolutions=75,100,150,200,300,600, pixelTypes=0,1,2, sizes=0,1 (TWAIN size codes; 0 is the whole sheet),
 * units=0 (TWAIN unit codes, the first being the current one), transferMechs=0,2 (native and memory; 1 is file),
 * fileFormats=2 (TWAIN file format codes: 2 BMP, 4 and 8 JPEG, 7 PNG), uiControllable=true, feeder=false,
 * duplex=0 (with 1 or 2, the files alternate front and back of each sheet), jobControl=0.
 * <p>
 * An image is the next sheet, cut to the frame or to the size chosen, resampled to the resolution chosen, in the
 * pixel type chosen (0 black and white, 1 gray, 2 RGB). An offline or closed source fails every call.
 */
public class TwainSource {

	/** Units per inch of the TWAIN units inches, centimeters, picas, points and twips (pixels: the resolution). */
	private static final double[] UNITS_PER_INCH = { 1, 2.54, 6, 72, 1440 };

	/** What a device.properties leaves out. */
	private static final Properties DEFAULTS = new Properties();

	static {
		try {
			DEFAULTS.load(new StringReader("online=true\nresolution=300\nresolutions=75,100,150,200,300,600\npixelTypes=0,1,2\n"
					+ "sizes=0,1\nunits=0\ntransferMechs=0,2\nfileFormats=2\nuiControllable=true\nfeeder=false\nduplex=0\njobControl=0"));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private final String name;

	private final File[] sheets;

	private final Properties device = new Properties(DEFAULTS);

	private boolean closed;

	private boolean maskBadValue = true;

	private boolean maskUnsupportedCapability = true;

	private boolean feederEnabled;

	private boolean duplexEnabled;

	private int pixelType;

	private int units;

	private int supportedSize;

	private double resolution;

	private double[] frame;

	private int nextSheet;

	private int actualPixelType;

	private double actualResolution;

	private int actualWidth;

	private int actualLength;

	TwainSource(File folder) throws TwainException {
		name = folder.getName();
		File properties = new File(folder, "device.properties");
		if (properties.exists()) {
			try (InputStream in = new FileInputStream(properties)) {
				device.load(in);
			} catch (IOException e) {
				throw new TwainException("Cannot read " + properties + ": " + e);
			}
		}
		sheets = folder.listFiles(file -> file.isFile() && !file.equals(properties));
		Arrays.sort(sheets);
		feederEnabled = Boolean.parseBoolean(device.getProperty("feeder").trim());
		pixelType = (int) parse(device.getProperty("pixelTypes"))[0];
		units = (int) parse(device.getProperty("units"))[0];
		resolution = parse(device.getProperty("resolution"))[0];
	}

	void close() {
		closed = true;
	}

	/** Fails when the source is closed or the device offline. */
	private void check() throws TwainException {
		if (closed)
			throw new TwainException("The source " + name + " is closed");
		if (!Boolean.parseBoolean(device.getProperty("online").trim()))
			throw new TwainException("The source " + name + " does not answer");
	}

	private static double[] parse(String values) {
		return Arrays.stream(values.split(",")).mapToDouble(v -> Double.parseDouble(v.trim())).toArray();
	}

	private boolean flag(String key) throws TwainException {
		check();
		return Boolean.parseBoolean(device.getProperty(key).trim());
	}

	private double[] numbers(String key) throws TwainException {
		check();
		return parse(device.getProperty(key));
	}

	private int[] ints(String key) throws TwainException {
		return Arrays.stream(numbers(key)).mapToInt(v -> (int) v).toArray();
	}

	/** Fails on a value the device does not offer, unless bad values are masked. */
	private boolean offered(double[] values, double value, String capability) throws TwainException {
		boolean offered = Arrays.stream(values).anyMatch(v -> v == value);
		if (!offered && !maskBadValue)
			throw new TwainException("Bad value " + value + " for " + capability + " of " + name);
		return offered;
	}

	/** Fails on a capability the device does not have, unless unsupported capabilities are masked. */
	private boolean supported(boolean supported, String capability) throws TwainException {
		if (!supported && !maskUnsupportedCapability)
			throw new TwainException("Unsupported capability " + capability + " of " + name);
		return supported;
	}

	private double unitsPerInch() {
		return units < UNITS_PER_INCH.length ? UNITS_PER_INCH[units] : resolution;
	}

	/** Width and length in millimetres of the TWAIN sizes this device knows. */
	private static double[] millimetres(int size) {
		switch (size) {
		case 1:
			return new double[] { 210, 297 };
		case 2:
			return new double[] { 182, 257 };
		case 3:
			return new double[] { 215.9, 279.4 };
		case 4:
			return new double[] { 215.9, 355.6 };
		case 5:
			return new double[] { 148, 210 };
		case 11:
			return new double[] { 297, 420 };
		case 13:
			return new double[] { 105, 148 };
		default:
			return null;
		}
	}

	private BufferedImage sheet(int index) throws TwainException {
		try {
			BufferedImage sheet = ImageIO.read(sheets[index]);
			if (sheet == null)
				throw new TwainException("Not an image: " + sheets[index]);
			return sheet;
		} catch (IOException e) {
			throw new TwainException("Cannot read " + sheets[index] + ": " + e);
		}
	}

	/**
	 * Scans the next sheet with the current settings (the stand-in's own acquisition, for MorenaImage and
	 * acquireImage).
	 */
	public synchronized BufferedImage acquire() throws TwainException {
		check();
		if (nextSheet >= sheets.length)
			throw new TwainException("No sheet to scan in " + name);
		BufferedImage sheet = sheet(nextSheet);
		nextSheet += getDuplex() != 0 && !duplexEnabled ? 2 : 1;
		if (!feederEnabled)
			nextSheet = sheets.length;

		double sheetDpi = numbers("resolution")[0];
		double[] inches = { 0, 0, sheet.getWidth() / sheetDpi, sheet.getHeight() / sheetDpi };
		if (frame != null) {
			for (int i = 0; i < 4; i++)
				inches[i] = frame[i] / unitsPerInch();
		} else if (supportedSize != 0) {
			inches[2] = millimetres(supportedSize)[0] / 25.4;
			inches[3] = millimetres(supportedSize)[1] / 25.4;
		}
		int left = (int) Math.round(inches[0] * sheetDpi), top = (int) Math.round(inches[1] * sheetDpi);
		int right = Math.min(sheet.getWidth(), (int) Math.round(inches[2] * sheetDpi));
		int bottom = Math.min(sheet.getHeight(), (int) Math.round(inches[3] * sheetDpi));
		if (left >= right || top >= bottom)
			throw new TwainException("The frame lies outside the sheet");

		int type = pixelType == 0 ? BufferedImage.TYPE_BYTE_BINARY : pixelType == 1 ? BufferedImage.TYPE_BYTE_GRAY : BufferedImage.TYPE_INT_RGB;
		double scale = resolution / sheetDpi;
		BufferedImage image = new BufferedImage(Math.max(1, (int) Math.round((right - left) * scale)),
				Math.max(1, (int) Math.round((bottom - top) * scale)), type);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(sheet.getSubimage(left, top, right - left, bottom - top), 0, 0, image.getWidth(), image.getHeight(), null);
		g.dispose();
		actualPixelType = pixelType;
		actualResolution = resolution;
		actualWidth = image.getWidth();
		actualLength = image.getHeight();
		return image;
	}

	/**
	 * Scans the next sheet into a file (file transfer).
	 *
	 * @param showUserInterface whether the source shows its own dialog first (the virtual device has none)
	 * @param file the file to write
	 * @param fileFormat TWAIN file format code: 2 BMP, 4 and 8 JPEG, 7 PNG
	 */
	public void acquireImage(boolean showUserInterface, String file, int fileFormat) throws TwainException {
		String format = fileFormat == 2 ? "bmp" : fileFormat == 7 ? "png" : fileFormat == 4 || fileFormat == 8 ? "jpg" : null;
		if (!supported(Arrays.stream(getSupportedTransferMech()).anyMatch(mech -> mech == 1), "file transfer")
				|| !offered(numbers("fileFormats"), fileFormat, "image file format") || format == null)
			throw new TwainException("No file transfer in format " + fileFormat + " with " + name);
		try {
			ImageIO.write(acquire(), format, new File(file));
		} catch (IOException e) {
			throw new TwainException("Cannot write " + file + ": " + e);
		}
	}

	public boolean hasMoreImages() throws TwainException {
		check();
		return feederEnabled && nextSheet < sheets.length;
	}

	public boolean getDeviceOnLine() throws TwainException {
		return flag("online");
	}

	public void setIndicators(boolean indicators) throws TwainException {
		check();
	}

	public void setVisible(boolean visible) throws TwainException {
		supported(getUIControllable() || visible, "hidden user interface");
	}

	public void maskUnsupportedCapabilityException(boolean mask) throws TwainException {
		check();
		maskUnsupportedCapability = mask;
	}

	public void maskBadValueException(boolean mask) throws TwainException {
		check();
		maskBadValue = mask;
	}

	public boolean getUIControllable() throws TwainException {
		return flag("uiControllable");
	}

	public int[] getSupportedSupportedSizes() throws TwainException {
		return ints("sizes");
	}

	public int getDefaultSupportedSizes() throws TwainException {
		return getSupportedSupportedSizes()[0];
	}

	public void setSupportedSizes(int size) throws TwainException {
		if (offered(numbers("sizes"), size, "supported sizes") && (size == 0 || millimetres(size) != null)) {
			supportedSize = size;
			frame = null;
		}
	}

	public void setFrame(double left, double top, double right, double bottom) throws TwainException {
		check();
		frame = new double[] { left, top, right, bottom };
	}

	public double getPhysicalWidth() throws TwainException {
		return sheets.length == 0 ? 0 : sheet(0).getWidth() / numbers("resolution")[0] * unitsPerInch();
	}

	public double getPhysicalHeight() throws TwainException {
		return sheets.length == 0 ? 0 : sheet(0).getHeight() / numbers("resolution")[0] * unitsPerInch();
	}

	public int[] getSupportedUnits() throws TwainException {
		return ints("units");
	}

	public int getUnits() throws TwainException {
		check();
		return units;
	}

	public int[] getSupportedPixelType() throws TwainException {
		return ints("pixelTypes");
	}

	public int getDefaultPixelType() throws TwainException {
		return getSupportedPixelType()[0];
	}

	public void setPixelType(int type) throws TwainException {
		if (offered(numbers("pixelTypes"), type, "pixel type"))
			pixelType = type;
	}

	public double[] getSupportedXResolution() throws TwainException {
		return numbers("resolutions");
	}

	public double getDefaultXResolution() throws TwainException {
		return numbers("resolution")[0];
	}

	public void setResolution(double dpi) throws TwainException {
		if (offered(getSupportedXResolution(), dpi, "resolution"))
			resolution = dpi;
	}

	public int[] getSupportedTransferMech() throws TwainException {
		return ints("transferMechs");
	}

	public int getDefaultTransferMech() throws TwainException {
		return getSupportedTransferMech()[0];
	}

	public int[] getSupportedImageFileFormat() throws TwainException {
		return ints("fileFormats");
	}

	public boolean getAutoFeed() throws TwainException {
		return feederEnabled && flag("feeder");
	}

	public boolean getFeederEnabled() throws TwainException {
		check();
		return feederEnabled;
	}

	public void setFeederEnabled(boolean enabled) throws TwainException {
		if (supported(flag("feeder") || !enabled, "feeder"))
			feederEnabled = enabled;
	}

	public boolean getFeederLoaded() throws TwainException {
		return flag("feeder") && nextSheet < sheets.length;
	}

	public boolean getPaperDetectable() throws TwainException {
		return flag("feeder");
	}

	public int getDuplex() throws TwainException {
		return ints("duplex")[0];
	}

	public void setDuplexEnabled(boolean enabled) throws TwainException {
		if (supported(getDuplex() != 0 || !enabled, "duplex"))
			duplexEnabled = enabled;
	}

	public int[] getSupportedJobControl() throws TwainException {
		return ints("jobControl");
	}

	public int getActualPixelType() throws TwainException {
		check();
		return actualPixelType;
	}

	public double getActualXResolution() throws TwainException {
		check();
		return actualResolution;
	}

	public int getActualImageWidth() throws TwainException {
		check();
		return actualWidth;
	}

	public int getActualImageLength() throws TwainException {
		check();
		return actualLength;
	}

	@Override
	public String toString() {
		return name;
	}
}
