/*
 * Adds a paper size, paper source, pixel type, resolution and a resize-after-scan flag to the base
 * scan settings. The base constructor runs first, so the transfer mode, indicators mode and output
 * format keep their defaults. The four typed values stay null until their setters are called.
 */
package fr.ac.velnelin.tools.scanner.model.scanner;

import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPixelType;
import fr.ac.velnelin.tools.scanner.model.data.ScannerResolution;

public class ScannerSettingsAutomatic extends ScannerSettings {

	private ScannerPaperSize paperSize;

	private boolean resizeAfterScan;

	private ScannerPaperSource paperSource;

	private ScannerPixelType pixelType;

	private ScannerResolution resolution;

	/**
	 * Only the flag gets an explicit value, so a new instance has resizeAfterScan false and no
	 * paper size, source, pixel type or resolution.
	 */
	public ScannerSettingsAutomatic() {
		this.resizeAfterScan = false;
	}

	public ScannerPaperSize getPaperSize() {
		return paperSize;
	}

	public void setPaperSize(ScannerPaperSize paperSize) {
		this.paperSize = paperSize;
	}

	public boolean isResizeAfterScan() {
		return resizeAfterScan;
	}

	public void setResizeAfterScan(boolean resizeAfterScan) {
		this.resizeAfterScan = resizeAfterScan;
	}

	public ScannerPixelType getPixelType() {
		return pixelType;
	}

	public void setPixelType(ScannerPixelType pixelType) {
		this.pixelType = pixelType;
	}

	public ScannerResolution getResolution() {
		return resolution;
	}

	public void setResolution(ScannerResolution resolution) {
		this.resolution = resolution;
	}

	public ScannerPaperSource getPaperSource() {
		return paperSource;
	}

	public void setPaperSource(ScannerPaperSource paperSource) {
		this.paperSource = paperSource;
	}

}
