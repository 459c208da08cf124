/*
 * Drives TWAIN scanning through the Morena library: it finds the TWAIN source whose name matches a
 * ScannerTwain, configures it from interactive or automatic settings, acquires pages and hands
 * each saved page file to an IScannerCallback. scan is the entry point. It calls initTwainSource,
 * which locates the source through getTwainSource and applies the settings. It then runs either
 * scanFile, where the driver writes each page to a file that may be converted or resized with
 * ImageMagick, or scanMemory, where pages arrive as images that are redrawn into a BufferedImage
 * and written out. The only state shared between steps is the settings object: getInchPaperSize
 * may switch on its resize-after-scan flag during configuration, and both transfer loops read that
 * flag afterwards. Every call to scan ends by closing Morena.
 */
package fr.ac.velnelin.tools.scanner.action.internal;

import SK.gnome.morena.Morena;
import SK.gnome.morena.MorenaImage;
import SK.gnome.twain.TwainManager;
import SK.gnome.twain.TwainSource;

import fr.ac.velnelin.tools.image.action.ImageMagickUtils;
import fr.ac.velnelin.tools.scanner.Messages;
import fr.ac.velnelin.tools.scanner.action.IScannerCallback;
import fr.ac.velnelin.tools.scanner.action.ScannerAction;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPixelType;
import fr.ac.velnelin.tools.scanner.model.data.ScannerResolution;
import fr.ac.velnelin.tools.scanner.model.data.ScannerTransferFileType;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerSettings;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerSettingsAutomatic;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerSettingsInteractif;
import fr.ac.velnelin.tools.scanner.model.scanner.ScannerTwain;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageConsumer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * User Interface Action for Scanner
 *
 */
public class ScannerTwainAction extends ScannerAction {
    /** Logger */
    private static final Logger log = LoggerFactory.getLogger(ScannerTwainAction.class);

    /**
     * return TwainSource associated to a ScannerTwain or null
     *
     * @param scanner
     * @return return TwainSource associated to a ScannerTwain or null
     */
    private static TwainSource getTwainSource(ScannerTwain scanner) {
        // A null scanner is refused up front because its name is needed for the lookup; callers
        // treat the null return as the scanner being unavailable.
        if (scanner == null) {
            log.warn("Unable to load unknow scanner ");
            return null;
        }


        // return TwainSource with the same name as the name of specified scanner
        String scannerName = scanner.getName();
        TwainSource twainSource = null;
        try {
            // Sources are listed again on every call. Matching compares the scanner name with each
            // source's toString() exactly and case-sensitively, and the loop stops at the first
            // match, so two sources with the same text always resolve to the earlier one.
            TwainSource[] sourceList = TwainManager.listSources();
            if (sourceList != null) {
                for (int i = 0; i < sourceList.length; i++) {
                    if (scannerName.equals(sourceList[i].toString())) {
                        twainSource = sourceList[i];
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception while listing or comparing, including one from the TWAIN layer, is
            // logged with its cause and reported as no source.
            log.warn(new StringBuilder().append("Unable to load scanner <").append(scanner).append(">").toString(), e);
            return null;
        }

        // A null or empty source list, or no name match, ends here with a warning and a null
        // return.
        if (twainSource == null) { // not found
            log.warn(new StringBuilder().append("Unable to load scanner <").append(scanner).append(">").toString());
            return null;
        }

        return twainSource;
    }

    /**
     * return TwainSource associated to a ScannerTwain or null if no usable scanner found
     *
     * @param scanner
     * @return return TwainSource associated to a ScannerTwain or null
     */
    public static TwainSource getTwainSource_OpenState(ScannerTwain scanner) {
        TwainSource twainSource = getTwainSource(scanner);
        if (twainSource == null) {
            return null;
        }
        try {
            // Indicators are switched off before the probe; no other setting is applied to the
            // source here.
            twainSource.setIndicators(false);
            // dummy test
            twainSource.getDeviceOnLine();
            // getDeviceOnLine() serves only as a probe and its boolean result is not read, so the
            // source is returned whenever the call does not throw. initTwainSource, by contrast,
            // also requires it to return true.
            return twainSource;
        } catch (Exception e) {
            // An exception from either call is treated as the device being unavailable, and the
            // caller gets null just as it would for an unknown scanner.
            log.warn(new StringBuilder().append("Scanner <").append(scanner).append("> is not available").toString());
            return null;
        }
    }

    /**
     * return TwainSource associated to a ScannerTwain or null if no usable scanner found<br>
     * initialise Twain settings with ScannerSettings
     *
     * @param scanner
     * @param setting
     * @return TwainSource
     */
    private static TwainSource initTwainSource(ScannerTwain scanner, ScannerSettings setting) {
        // get TwainSource
        TwainSource twainSource = getTwainSource(scanner);
        if (twainSource == null) {
            return null;
        }

        // online stays false when the probe throws, so an exception and a false answer are handled
        // the same way: a warning and a null return before any setting is touched.
        boolean online = false;
        // check scanner is not offline
        try {
            // dummy test
            online = twainSource.getDeviceOnLine();
        } catch (Exception e) {
        }
        if (!online) {
            log.warn(new StringBuilder().append("Scanner <").append(scanner).append("> is not available").toString());
            return null;
        }

        try {
            // From here on each configuration call sits in its own try. A capability the driver
            // rejects only logs a warning, the remaining settings are still applied, and the
            // source is returned even if every setter failed.
            twainSource.maskUnsupportedCapabilityException(false);
        } catch (Exception e) {
            log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
        }

        try {
            twainSource.maskBadValueException(false);
        } catch (Exception e) {
            log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
        }

        // set scanner indicators
        try {
            // Only the exact values "show" and "hide" change the indicators; any other mode,
            // including null, leaves the driver's current indicator setting in place.
            if ("show".equals(setting.getIndicatorsMode())) {
                twainSource.setIndicators(true);
            } else if ("hide".equals(setting.getIndicatorsMode())) {
                twainSource.setIndicators(false);
            }
        } catch (Exception e) {
            log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
        }

        // set scanner settings
        if (setting instanceof ScannerSettingsInteractif) {
            // Interactive settings only make the driver's own dialog visible, while automatic
            // settings hide it and push paper, source, pixel type and resolution. Any other
            // ScannerSettings subtype gets no further configuration.
            initTwainSource_Interactif(twainSource, scanner, (ScannerSettingsInteractif) setting);
        } else if (setting instanceof ScannerSettingsAutomatic) {
            initTwainSource_Automatic(twainSource, scanner, (ScannerSettingsAutomatic) setting);
        }

        return twainSource;
    }

    /**
     * initialise TwainSource Interactive user settings
     *
     * @param twainSource
     * @param scanner
     * @param setting
     */
    private static void initTwainSource_Interactif(TwainSource twainSource, ScannerTwain scanner, ScannerSettingsInteractif setting) {
        // show scanner settings
        try {
            // Making the driver's user interface visible lets the user choose the scan parameters
            // there.
            twainSource.setVisible(true);
        } catch (Exception e) {
            log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
        }
    }

    /**
     * initialise TwainSource Automatic settings
     *
     * @param twainSource
     * @param scanner
     * @param setting
     */
    private static void initTwainSource_Automatic(TwainSource twainSource, ScannerTwain scanner, ScannerSettingsAutomatic setting) {
        // hide scanner settings
        try {
            // The driver's dialog is hidden so the acquisition runs with only the values set
            // below.
            twainSource.setVisible(false);
        } catch (Exception e) {
            log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
        }

        ScannerPaperSize scannerPaperSize = setting.getPaperSize();
        if (scannerPaperSize != null) {
            // A size the scanner lists is set as a standard size code. Any other size, MAX
            // included, becomes a frame starting at the origin, with width and height taken from
            // what getInchPaperSize returns.
            if (scanner.getSupportedScannerPaperSize().contains(scannerPaperSize)) {
                int paperSize = ScannerTwainConstantTools.convertScannerPaperSize(scannerPaperSize);
                try {
                    twainSource.setSupportedSizes(paperSize);
                } catch (Exception e) {
                    log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
                }
            } else {
                // Besides returning the frame, getInchPaperSize may switch on resize-after-scan in
                // the settings, which scanFile and scanMemory read after each page.
                double[] inchPaperSize = getInchPaperSize(twainSource, setting);
                try {
                    twainSource.setFrame(0.0, 0.0, inchPaperSize[0], inchPaperSize[1]);
                } catch (Exception e) {
                    log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
                }
            }
        }

        ScannerPaperSource scannerPaperSource = setting.getPaperSource();
        if (scannerPaperSource != null) {
            // Feeder and duplex are only touched when the scanner lists more than one paper
            // source; with a single source the driver's setting is left as it is.
            if (scanner.getSupportedScannerPaperSource().size() > 1) {
                // Every source other than FLAT enables the feeder, so DUPLEX turns on the feeder
                // as well as duplex.
                boolean feederEnable = !ScannerPaperSource.FLAT.equals(scannerPaperSource);
                try {
                    twainSource.setFeederEnabled(feederEnable);
                } catch (Exception e) {
                    log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
                }
                // Duplex is written only when the scanner advertises DUPLEX, and it is then
                // explicitly switched off for any other requested source.
                if (scanner.getSupportedScannerPaperSource().contains(ScannerPaperSource.DUPLEX)) {
                    boolean duplexEnable = ScannerPaperSource.DUPLEX.equals(scannerPaperSource);
                    try {
                        twainSource.setDuplexEnabled(duplexEnable);
                    } catch (Exception e) {
                        log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
                    }
                }
            }
        }

        // Pixel type and resolution are converted and sent without being checked against the
        // scanner's supported lists; a value the driver rejects only produces a warning.
        ScannerPixelType scannerPixelType = setting.getPixelType();
        if (scannerPixelType != null) {
            // assume supported pixel type
            int pixelType = ScannerTwainConstantTools.convertScannerPixelType(scannerPixelType);
            try {
                twainSource.setPixelType(pixelType);
            } catch (Exception e) {
                log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
            }
        }

        // The resolution set here is not reused later: the resize check in both transfer loops
        // reads the actual X resolution back from the source.
        ScannerResolution scannerResolution = setting.getResolution();
        if (scannerResolution != null) {
            // assume supported resolution
            double resolution = ScannerTwainConstantTools.convertScannerResolution(scannerResolution);
            try {
                twainSource.setResolution(resolution);
            } catch (Exception e) {
                log.warn(new StringBuilder().append("Unable to configure scanner <").append(scanner).append(">").toString(), e);
            }
        }
    }

    /**
     * calculate the wanted paper size
     *
     * @param twainSource
     * @param setting
     * @return double array {width, height}
     */
    private static double[] getInchPaperSize(TwainSource twainSource, ScannerSettingsAutomatic setting) {
        // The returned array is {width, height}, the same order in which setFrame receives it.
        ScannerPaperSize scannerPaperSize = setting.getPaperSize();

        // MAX asks the device for its physical bed size. If a read throws, any value not yet read
        // stays 0; for example, a failing height read gives {width, 0}.
        if (ScannerPaperSize.MAX.equals(scannerPaperSize)) {
            // max paper size
            double maxWidth = 0;
            double maxHeight = 0;
            try {
                maxWidth = twainSource.getPhysicalWidth();
                maxHeight = twainSource.getPhysicalHeight();
            } catch (Exception e) {
                log.warn(new StringBuilder().append("Unable to configure scanner <").append(twainSource.toString()).append(">").toString(), e);
            }
            return new double[] { maxWidth, maxHeight };
        } else {
            // check units
            setting.setResizeAfterScan(true);
            // By this point resize-after-scan has been set for every non-MAX size. units then
            // decides the frame, and a failed read leaves units at 0, which selects the table size
            // below.
            int units = 0;
            try {
                units = twainSource.getUnits();
            } catch (Exception e) {
                log.warn(new StringBuilder().append("Unable to configure scanner <").append(twainSource.toString()).append(">").toString(), e);
            }
            // Any units value other than 0 scans the full physical bed rather than the requested
            // size, with the resize flag set above letting the transfer loops cut the page back
            // afterwards. With 0 the requested size comes from ScannerTwainConstantTools.
            if (units != 0) {
                // max paper size
                double maxWidth = 0;
                double maxHeight = 0;
                try {
                    maxWidth = twainSource.getPhysicalWidth();
                    maxHeight = twainSource.getPhysicalHeight();
                } catch (Exception e) {
                    log.warn(new StringBuilder().append("Unable to configure scanner <").append(twainSource.toString()).append(">").toString(), e);
                }
                return new double[] { maxWidth, maxHeight };
            } else {
                // scanner paper size
                return ScannerTwainConstantTools.getInchPaperSize(scannerPaperSize);
            }
        }
    }

    /**
     * for selected SCANNER acquire input Scan
     *
     * @param scanner
     * @param setting
     * @param callback
     * @param savingPath
     */
    public static void scan(ScannerTwain scanner, ScannerSettings setting, Path savingPath, IScannerCallback callback) {
        // initTwainSource returns null for an unknown, unlisted or offline scanner. Morena is
        // closed on this path too, and the callback receives only the fatal message and no page.
        TwainSource twainSource = initTwainSource(scanner, setting);
        if (twainSource == null) {
            try {
                // release Morena scanners
                Morena.close();
            } catch (Exception e) {
                log.warn("Unable to close scanners", e);
            }
            callback.fatalMessage(Messages.ScannerAction_SCANNER_OFFLINE);
            return;
        }

        try {
            // File transfer needs both the "file" mode and at least one transfer file type listed
            // by the scanner; otherwise, and for any other mode value, pages are taken through
            // memory.
            if ("file".equals(setting.getTranferMode()) && !scanner.getSupportedScannerTransferFileType().isEmpty()) {
                scanFile(twainSource, scanner, setting, savingPath, callback);
            } else {
                scanMemory(twainSource, setting, savingPath, callback);
            }
        } catch (final OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both
            // cases send the same fatal message, which arrives after any pages already passed to
            // addPage.
            log.warn("Unable to scan page - OutOfMemoryError", e);
            twainSource = null;
            callback.fatalMessage(Messages.ScannerAction_SCAN_FAILED);
        } catch (final Exception e) {
            log.warn("Unable to scan page - Exception", e);
            twainSource = null;
            callback.fatalMessage(Messages.ScannerAction_SCAN_FAILED);
        } finally {
            // The finally block runs on success and failure alike, so Morena is closed and a
            // collection is requested on every path, and the next scan starts by listing sources
            // again.
            twainSource = null;
            try {
                // release Morena scanners
                Morena.close();
            } catch (Exception e) {
                log.warn("Unable to close scanners", e);
            }
            // clean garbage
            System.gc();
        }
    }

    /**
     * return ScannerTransferFileType the best compromise using output format
     *
     * @param scanner
     * @param outputFormat
     * @return return ScannerTransferFileType the best compromise using output format
     */
    private static ScannerTransferFileType getBestTransferFileType(ScannerTwain scanner, String outputFormat) {
        // The preference order depends on the output format. For "png" it is PNG, JPG_STANDARD,
        // JPG_WRAPPER, then BMP; for "jpg" it is JPG_STANDARD, JPG_WRAPPER, PNG, then BMP; for any
        // other format BMP is returned directly. For example, output "png" on a scanner listing
        // only JPG_WRAPPER and BMP yields JPG_WRAPPER.
        List<ScannerTransferFileType> typeList = scanner.getSupportedScannerTransferFileType();

        if ("png".equals(outputFormat)) {
            if (typeList.contains(ScannerTransferFileType.PNG)) {
                return ScannerTransferFileType.PNG;
            } else if (typeList.contains(ScannerTransferFileType.JPG_STANDARD)) {
                return ScannerTransferFileType.JPG_STANDARD;
            } else if (typeList.contains(ScannerTransferFileType.JPG_WRAPPER)) {
                return ScannerTransferFileType.JPG_WRAPPER;
            } else {
                // ScannerTransferFileType.BMP must be supported !
                return ScannerTransferFileType.BMP;
            }
        } else if ("jpg".equals(outputFormat)) {
            if (typeList.contains(ScannerTransferFileType.JPG_STANDARD)) {
                return ScannerTransferFileType.JPG_STANDARD;
            } else if (typeList.contains(ScannerTransferFileType.JPG_WRAPPER)) {
                return ScannerTransferFileType.JPG_WRAPPER;
            } else if (typeList.contains(ScannerTransferFileType.PNG)) {
                return ScannerTransferFileType.PNG;
            } else {
                // ScannerTransferFileType.BMP must be supported !
                return ScannerTransferFileType.BMP;
            }
        } else {
            // ScannerTransferFileType.BMP must be supported !
            return ScannerTransferFileType.BMP;
        }
    }

    /**
     * scan using "file" IScanner.FILE mode
     *
     * @param twainSource
     * @param scanner
     * @param setting
     * @param savingPath
     * @param callback
     * @throws Exception
     */
    private static void scanFile(TwainSource twainSource, ScannerTwain scanner, ScannerSettings setting, Path savingPath, IScannerCallback callback)
    throws Exception {
        // *** choose the best transfer mode ***
        ScannerTransferFileType bestTransferFileType = getBestTransferFileType(scanner, setting.getOutputFormat());

        // The chosen type fixes both the temp file extension and the numeric format code passed to
        // acquireImage; the two JPG types share the "jpg" extension but use different codes.
        String fileFormat = null;
        int codeFormat = 0;
        switch (bestTransferFileType) {
        case BMP:
            fileFormat = "bmp";
            codeFormat = 2;
            break;
        case PNG:
            fileFormat = "png";
            codeFormat = 7;
            break;
        case JPG_STANDARD:
            fileFormat = "jpg";
            codeFormat = 8;
            break;
        case JPG_WRAPPER:
            fileFormat = "jpg";
            codeFormat = 4;
            break;
        default:
            break;
        }
        // If the switch set no extension, the method returns without acquiring a page or calling
        // the callback.
        if (fileFormat == null)
            return;

        // hasNext starts true so that at least one page is acquired; after that it follows
        // hasMoreImages(), which is read right after each acquisition and before conversion.
        boolean hasNext = true;
        while (hasNext) {
            // *** create source file ***
            Path file = Files.createTempFile(savingPath, "scan-", new StringBuilder().append(".").append(fileFormat).toString());
            // Each page goes to a fresh temp file named scan-*.<ext> inside savingPath; the first
            // argument to acquireImage is true only for interactive settings.
            twainSource.acquireImage(setting instanceof ScannerSettingsInteractif, file.toAbsolutePath().toString(), codeFormat);

            // check if there is an other image
            hasNext = twainSource.hasMoreImages();

            // *** convert image file ***
            String outputFormat = setting.getOutputFormat();
            // The resize check runs only for automatic settings whose resize flag was set during
            // configuration; if any read of the actual image data throws, the page keeps its
            // scanned size.
            boolean doResizePage = false;
            int resizePixel_Width = 0;
            int resizePixel_Length = 0;
            if (setting instanceof ScannerSettingsAutomatic && ((ScannerSettingsAutomatic) setting).isResizeAfterScan()) {
                // get scanned image information
                try {
                    double imageDPI = twainSource.getActualXResolution();
                    int imagePixel_Width = twainSource.getActualImageWidth();
                    int imagePixel_Length = twainSource.getActualImageLength();

                    // get desired page size
                    double[] desiredInchPaperSize = ScannerTwainConstantTools.getInchPaperSize(((ScannerSettingsAutomatic) setting).getPaperSize());
                    // Desired pixels are inches times the actual X resolution, which is used for
                    // both axes, and the tolerance is one millimetre's worth of pixels (DPI /
                    // 25.4). Example: 8.5 x 11 in at 300 DPI gives 2550 x 3300 px and a 12 px
                    // margin (300 / 25.4 = 11.8). A 2560 x 3508 scan exceeds 3300 + 12 in length,
                    // so it is resized to min(2560, 2550) = 2550 by min(3508, 3300) = 3300.
                    int desiredPixel_Width = (int) Math.round(desiredInchPaperSize[0] * imageDPI);
                    int desiredPixel_Length = (int) Math.round(desiredInchPaperSize[1] * imageDPI);
                    int marginPixel = (int) Math.round(imageDPI / 25.4);

                    // compare desired page size with scanned image size for resize image
                    if (imagePixel_Width > (desiredPixel_Width + marginPixel) || imagePixel_Length > (desiredPixel_Length + marginPixel)) {
                        doResizePage = true;
                        // Each target dimension is the smaller of the scanned and desired size, so
                        // an axis that already fits is never enlarged.
                        resizePixel_Width = Math.min(imagePixel_Width, desiredPixel_Width);
                        resizePixel_Length = Math.min(imagePixel_Length, desiredPixel_Length);
                    }
                } catch (Exception e) {
                    log.warn("Unable to get scanned page information", e);
                }
            }

            Path convertFile;
            // The raw file is kept as it is only when its extension string equals the output
            // format exactly and no resize is needed; every other case goes through ImageMagick
            // into a second temp file.
            if (fileFormat.equals(outputFormat) && !doResizePage) {
                // same extension : do not convert file format
                convertFile = file;
            } else {
                // convert image file
                convertFile = Files.createTempFile(savingPath, "scan-", new StringBuilder().append(".").append(outputFormat).toString());
                boolean converted = false;
                if (!doResizePage) {
                    converted = ImageMagickUtils.imageMagickConvertImageToImage(file, convertFile);
                } else {
                    converted = ImageMagickUtils.imageMagickConvertImageToImage(file, convertFile, resizePixel_Width, resizePixel_Length);
                }
                // On success the raw file is deleted. On failure the converted file is deleted and
                // the raw file is delivered instead, so that page arrives in the transfer format
                // and at its scanned size.
                if (converted) {
                    // conversion done, remove original document
                    Files.deleteIfExists(file);
                } else {
                    // conversion failed, remove the converted file
                    Files.deleteIfExists(convertFile);
                    convertFile = file;
                }
            }

            // A false return from addPage stops the loop even when the scanner reports more
            // images, and those images are not acquired here.
            boolean next = callback.addPage(convertFile);
            if (!next) {
                break;
            }
        }
    }

    /**
     * scan using "memory" IScanner.MEMORY mode
     *
     * @param twainSource
     * @param setting
     * @param savingPath
     * @param callback
     * @throws Exception
     */
    private static void scanMemory(TwainSource twainSource, ScannerSettings setting, Path savingPath, IScannerCallback callback)
    throws Exception {
        // *** transer scanned image to memory ***
        boolean hasNext = true;
        // This is the same page loop as in scanFile, but each page is pulled through a MorenaImage
        // and written out by Java rather than by the driver.
        while (hasNext) {
            // *** get image from scanner ***
            MorenaImage morenaImage = new MorenaImage(twainSource);
            // Only STATICIMAGEDONE counts as a complete page. Any other status logs the state and
            // ends the whole loop without a fatal message to the callback; pages already delivered
            // stay delivered.
            int imageStatus = morenaImage.getStatus();
            if (imageStatus != ImageConsumer.STATICIMAGEDONE) {
                switch (imageStatus) {
                case ImageConsumer.IMAGEERROR:
                    log.warn("Unable to scan page - ImageState <IMAGEERROR>");
                    break;
                case ImageConsumer.SINGLEFRAMEDONE:
                    log.warn("Unable to scan page - ImageState <SINGLEFRAMEDONE>");
                    break;
                case ImageConsumer.IMAGEABORTED:
                    log.warn("Unable to scan page - ImageState <IMAGEABORTED>");
                    break;
                default:
                    log.warn(new StringBuilder().append("Unable to scan page - ImageState <").append(imageStatus).append(">").toString());
                    break;
                }
                // The breaks inside the switch only leave the switch; this one leaves the page
                // loop.
                break;
            }

            // check if there is an other image
            hasNext = twainSource.hasMoreImages();

            // *** convert image file ***
            String outputFormat = setting.getOutputFormat();

            // MorenaImage is passed to createImage as an image producer, and the unresized buffer
            // size below is read from this image.
            Image image = Toolkit.getDefaultToolkit().createImage(morenaImage);
            // set BufferedImage image type from the TWAIN pixel type
            int imageType = BufferedImage.TYPE_INT_RGB;
            // getActualPixelType is outside any try, so a failure here propagates to scan and ends
            // with the scan-failed message. Codes other than the three listed keep TYPE_INT_RGB.
            switch (twainSource.getActualPixelType()) {
                case 0: // black and white
                    imageType = BufferedImage.TYPE_BYTE_BINARY;
                    break;
                case 1: // gray
                    imageType = BufferedImage.TYPE_BYTE_GRAY;
                    break;
                case 2: // RGB
                    imageType = BufferedImage.TYPE_INT_RGB;
                    break;
                default:
                    break;
            }
            // imageDpi is the X resolution truncated to an int, so 299.9 becomes 299. It stays 0
            // if the read fails, and it is passed to writeBufferedImage along with the image.
            int imageDpi = 0;
            try {
                imageDpi = (int) twainSource.getActualXResolution();
            } catch (Exception e) {
                log.warn("Unable to get scanned page information", e);
            }

            // check resize option
            boolean doResizePage = false;
            int resizePixel_Width = 0;
            int resizePixel_Length = 0;
            // The target size is computed as in scanFile; with the same numbers, a 2560 x 3508
            // page at 300 DPI gets a 2550 x 3300 buffer.
            if (setting instanceof ScannerSettingsAutomatic && ((ScannerSettingsAutomatic) setting).isResizeAfterScan()) {
                // get scanned image information
                try {
                    double imageDPI = twainSource.getActualXResolution();
                    int imagePixel_Width = twainSource.getActualImageWidth();
                    int imagePixel_Length = twainSource.getActualImageLength();

                    // get desired page size
                    double[] desiredInchPaperSize = ScannerTwainConstantTools.getInchPaperSize(((ScannerSettingsAutomatic) setting).getPaperSize());
                    int desiredPixel_Width = (int) Math.round(desiredInchPaperSize[0] * imageDPI);
                    int desiredPixel_Length = (int) Math.round(desiredInchPaperSize[1] * imageDPI);
                    int marginPixel = (int) Math.round(imageDPI / 25.4);

                    // compare desired page size with scanned image size for resize image
                    if (imagePixel_Width > (desiredPixel_Width + marginPixel) || imagePixel_Length > (desiredPixel_Length + marginPixel)) {
                        doResizePage = true;
                        resizePixel_Width = Math.min(imagePixel_Width, desiredPixel_Width);
                        resizePixel_Length = Math.min(imagePixel_Length, desiredPixel_Length);
                    }
                } catch (Exception e) {
                    log.warn("Unable to get scanned page information", e);
                }
            }

            BufferedImage bufferedImage = null;
            // Without resize the buffer matches the source image's size; with resize it takes the
            // target size.
            if (!doResizePage) {
                // create buffered image
                bufferedImage = new BufferedImage(image.getWidth(null), image.getHeight(null), imageType);
            } else {
                // create new resized buffered image
                bufferedImage = new BufferedImage(resizePixel_Width, resizePixel_Length, imageType);
            }
            Graphics2D g2d = bufferedImage.createGraphics();
            // drawImage places the source at the origin at its own size without scaling, so a
            // smaller resized buffer keeps only the top-left region. Pixels are converted to
            // imageType as they are drawn.
            g2d.drawImage(image, 0, 0, null);
            g2d.dispose();

            // clean garbage
            System.gc();

            // *** save image to file ***
            // create target file
            Path file = Files.createTempFile(savingPath, "scan-", new StringBuilder().append(".").append(outputFormat).toString());

            // The buffer is written under the requested output format name, with the truncated
            // DPI, to a scan-*.<format> temp file in savingPath.
            writeBufferedImage(bufferedImage, outputFormat, imageDpi, file);

            // References to this page's images are cleared and a collection is requested so that
            // their pixel data can be reclaimed before the callback and the next acquisition.
            bufferedImage = null;
            image = null;
            morenaImage = null;

            // clean garbage
            System.gc();

            // As in scanFile, a false return from addPage ends the loop regardless of
            // hasMoreImages.
            boolean next = callback.addPage(file);
            if (!next) {
                break;
            }
        }
    }
}
