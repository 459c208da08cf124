/*
 * Paper sources that ScannerDataTools.getPaperSourceLabel turns into Messages text.
 */
package fr.ac.velnelin.tools.scanner.model.data;

public enum ScannerPaperSource {
  AUTO, FLAT, FEEDER, DUPLEX;
}
