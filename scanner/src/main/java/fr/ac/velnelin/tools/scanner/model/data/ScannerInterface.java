package fr.ac.velnelin.tools.scanner.model.data;

/**
 * Exactly two states: show or hide the interface.
 */
public enum ScannerInterface {

  /** Affiche l'interface */
  SHOW_MODE,

  /** Cache l'interface */
  HIDE_MODE;
}
