/*
 * Scan settings with nothing beyond the base defaults and accessors.
 */
package fr.ac.velnelin.tools.scanner.model.scanner;

public class ScannerSettingsInteractif extends ScannerSettings {
}
