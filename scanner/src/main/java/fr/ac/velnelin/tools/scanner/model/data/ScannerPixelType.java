/*
 * Pixel types, each given a Messages label by ScannerDataTools.getColorLabel.
 */
package fr.ac.velnelin.tools.scanner.model.data;

public enum ScannerPixelType {
  BLACK_WHITE,
  GRAY,
  COLOR_RGB;
}
