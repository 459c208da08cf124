/*
 * Holds a scanner's display name and the lists of interfaces, paper sizes, pixel types,
 * resolutions, paper sources and transfer file types it supports. Subclasses pass the name through
 * the constructor. The support lists start as null and are filled only through their setters. The
 * class is Serializable, and toString returns the name so the object can be shown directly in a
 * list or table.
 */
package fr.ac.velnelin.tools.scanner.model.scanner;

import fr.ac.velnelin.tools.scanner.model.data.ScannerInterface;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSource;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPixelType;
import fr.ac.velnelin.tools.scanner.model.data.ScannerResolution;
import fr.ac.velnelin.tools.scanner.model.data.ScannerTransferFileType;

import java.io.Serializable;
import java.util.List;

public abstract class Scanner implements Serializable {

	/**
	 * Changing this value makes Java serialization reject instances written under the old value.
	 */
	private static final long serialVersionUID = 5123425415840949602L;

	// General
	private String name;

	// Support
	private List<ScannerInterface> supportedScannerInterface;

	/**
	 * Like the other support lists, this stays null until its setter is called, because the
	 * constructor sets only the name.
	 */
	private List<ScannerPaperSize> supportedScannerPaperSize;

	private List<ScannerPixelType> supportedScannerPixelType;

	private List<ScannerResolution> supportedScannerResolution;

	private List<ScannerPaperSource> supportedScannerPaperSource;

	private List<ScannerTransferFileType> supportedScannerTransferFileType;

	public Scanner(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * scanner.
	 */
	public List<ScannerInterface> getSupportedScannerInterface() {
		return supportedScannerInterface;
	}

	/**
	 * Keeps the given reference, so later changes the caller makes to that list are seen here as
	 * well.
	 */
	public void setSupportedScannerInterface(List<ScannerInterface> supportedScannerInterface) {
		this.supportedScannerInterface = supportedScannerInterface;
	}

	public List<ScannerPaperSize> getSupportedScannerPaperSize() {
		return supportedScannerPaperSize;
	}

	public void setSupportedScannerPaperSize(List<ScannerPaperSize> supportedScannerPaperSize) {
		this.supportedScannerPaperSize = supportedScannerPaperSize;
	}

	public List<ScannerPixelType> getSupportedScannerPixelType() {
		return supportedScannerPixelType;
	}

	public void setSupportedScannerPixelType(List<ScannerPixelType> supportedScannerPixelType) {
		this.supportedScannerPixelType = supportedScannerPixelType;
	}

	public List<ScannerResolution> getSupportedScannerResolution() {
		return supportedScannerResolution;
	}

	public void setSupportedScannerResolution(List<ScannerResolution> supportedScannerResolution) {
		this.supportedScannerResolution = supportedScannerResolution;
	}

	public List<ScannerPaperSource> getSupportedScannerPaperSource() {
		return supportedScannerPaperSource;
	}

	public void setSupportedScannerPaperSource(List<ScannerPaperSource> supportedScannerPaperSource) {
		this.supportedScannerPaperSource = supportedScannerPaperSource;
	}

	public List<ScannerTransferFileType> getSupportedScannerTransferFileType() {
		return supportedScannerTransferFileType;
	}

	public void setSupportedScannerTransferFileType(List<ScannerTransferFileType> supportedScannerTransferFileType) {
		this.supportedScannerTransferFileType = supportedScannerTransferFileType;
	}

	/**
	 * Returns null when the name is null.
	 */
	@Override
	public String toString() {
		return name;
	}

}
