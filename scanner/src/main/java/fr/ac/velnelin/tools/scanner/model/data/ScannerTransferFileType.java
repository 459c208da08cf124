/*
 * Transfer file types: BMP, PNG and two JPG variants, JPG_STANDARD and JPG_WRAPPER.
 */
package fr.ac.velnelin.tools.scanner.model.data;

public enum ScannerTransferFileType {
  BMP, PNG, JPG_STANDARD, JPG_WRAPPER
}
