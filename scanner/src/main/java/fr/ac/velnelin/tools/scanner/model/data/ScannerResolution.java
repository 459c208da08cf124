/*
 * Scan resolutions; ScannerDataTools maps each to its dpi label and number.
 */
package fr.ac.velnelin.tools.scanner.model.data;

public enum ScannerResolution {
  DPI_75,
  DPI_100,
  DPI_150,
  DPI_200,
  DPI_300,
  DPI_600,
  DPI_1200,
  DPI_2400,
  DPI_3600,
  DPI_4800;
}
