/*
 * Turns scanner setting enum constants into display text and, for resolution, into a numeric
 * dots-per-inch value. Each static method is a single switch over one enum: some constants map to
 * fixed strings written in the code, others to fields of Messages, and an unmatched constant falls
 * to a default branch. The methods share no state and need no call order. Passing null to any of
 * them throws NullPointerException, because a Java switch on an enum rejects null.
 */
package fr.ac.velnelin.tools.scanner.model.data;

import fr.ac.velnelin.tools.scanner.Messages;

public class ScannerDataTools {
  /**
   * Returns the label for a paper size. The maximum and business-card sizes come from Messages;
   * the others are fixed strings giving the format name and its width by height, in millimetres
   * for the A, B, C and JIS B series. A constant with no case yields "??? (" plus the constant's
   * string form plus ")" instead of failing.
   */
  public static String getPaperSizeLabel(ScannerPaperSize paperSize) {
    switch (paperSize) {
      case MAX:
        return Messages.ScannerTwainConstantTools_SIZE_MAX;

      // The US formats give their sizes in "po" with a decimal comma, as in 8,5 x 11.
      case USLETTER:
        return "US Letter  -  8,5 x 11 po";

      case USLEGAL:
        return "US Legal  -  8,5 x 14 po";

      case USLEDGER:
        return "US Ledger  -  11 x 17 po";

      case BUSINESSCARD:
        return Messages.ScannerTwainConstantTools_SIZE_BUSINESS_CARD;

      case A0:
        return "A0  -  841 x 1189 mm";
      case A1:
        return "A1  -  594 x 841 mm";
      case A2:
        return "A2  -  420 x 594 mm";
      case A3:
        return "A3  -  297 x 420 mm";
      case A4:
        return "A4  -  210 x 297 mm";
      case A5:
        return "A5  -  148 x 210 mm";
      case A6:
        return "A6  -  105 x 148 mm";
      case A7:
        return "A7  -   74 x 105 mm";
      case A8:
        return "A8  -   52 x  74 mm";
      case A9:
        return "A9  -   37 x  52 mm";
      case A10:
        return "A10 -   26  x  37 mm";

      case ISOB0:
        return "B0  -  1000 x 1414 mm";
      case ISOB1:
        return "B1  -  707 x 1000 mm";
      case ISOB2:
        return "B2  -  500 x 707 mm";
      case ISOB3:
        return "B3  -  353 x 500 mm";
      case ISOB4:
        return "B4  -  250 x 353 mm";
      case ISOB5:
        return "B5  -  176 x 250 mm";
      case ISOB6:
        return "B6  -  125 x 176 mm";
      case ISOB7:
        return "B7  -   88 x 125 mm";
      case ISOB8:
        return "B8  -   62 x  88 mm";
      case ISOB9:
        return "B9  -   44 x  62 mm";
      case ISOB10:
        return "B10 -   31 x  44 mm";

      case C0:
        return "C0  -  917 x 1297 mm";
      case C1:
        return "C1  -  648 x 917 mm";
      case C2:
        return "C2  -  458 x 648 mm";
      case C3:
        return "C3  -  324 x 458 mm";
      case C4:
        return "C4  -  229 x 324 mm";
      case C5:
        return "C5  -  162 x 229 mm";
      case C6:
        return "C6  -  114 x 162 mm";
      case C7:
        return "C7  -   81 x 114 mm";
      case C8:
        return "C8  -   57 x  81 mm";
      case C9:
        return "C9  -   40 x  57 mm";
      case C10:
        return "C10 -   28 x  40 mm";

      case USEXECUTIVE:
        return "US Executive  -  7,25 x 10,5 po";
      case USSTATEMENT:
        return "US Statement  -  5,5 x 8,5 po";

      case JISB0:
        return "JIS B0  -  1030 x 1456 mm";
      case JISB1:
        return "JIS B1  -  728 x 1030 mm";
      case JISB2:
        return "JIS B2  -  515 x 728 mm";
      case JISB3:
        return "JIS B3  -  364 x 515 mm";
      case JISB4:
        return "JIS B4  -  257 x 364 mm";
      case JISB5:
        return "JIS B5  -  182 x 257 mm";
      case JISB6:
        return "JIS B6  -  128 x 182 mm";
      case JISB7:
        return "JIS B7  -   91 x 128 mm";
      case JISB8:
        return "JIS B8  -   64 x  91 mm";
      case JISB9:
        return "JIS B9  -   45 x  64 mm";
      case JISB10:
        return "JIS B10 -   32 x  45 mm";

      // These two formats carry only their names, with no dimensions.
      case A0_2:
        return "2A0";
      case A0_4:
        return "4A0";
      default:
        return "??? (" + paperSize + ")";
    }
  }

  /**
   * Maps each paper source to its Messages text. All four ScannerPaperSource constants have a
   * case, so the "???" branch is reached only if that enum gains a constant.
   */
  public static String getPaperSourceLabel(ScannerPaperSource paperSource) {
    switch (paperSource) {
      case AUTO:
        return Messages.ScannerDataTools_SOURCE_AUTO;
      case FLAT:
        return Messages.ScannerDataTools_SOURCE_FLAT;
      case FEEDER:
        return Messages.ScannerDataTools_SOURCE_FEEDER;
      case DUPLEX:
        return Messages.ScannerDataTools_SOURCE_DUPLEX;
      default:
        return "??? (" + paperSource + ")";
    }
  }

  /**
   * Same pattern for pixel type: each of the three current ScannerPixelType constants maps to a
   * Messages field, so the default is unreachable today.
   */
  public static String getColorLabel(ScannerPixelType color) {
    switch (color) {
      case BLACK_WHITE:
        return Messages.ScannerDataTools_COLOR_NB;
      case GRAY:
        return Messages.ScannerDataTools_COLOR_GRAY;
      case COLOR_RGB:
        return Messages.ScannerDataTools_COLOR_COLOR;

      default:
        return "??? (" + color + ")";
    }
  }

  /**
   * Returns the dots-per-inch figure as plain digits with no unit suffix; for example DPI_600
   * gives "600".
   */
  public static String getResolutionLabel(ScannerResolution value) {
    switch (value) {
      case DPI_75:
        return "75";
      case DPI_100:
        return "100";
      case DPI_150:
        return "150";
      case DPI_200:
        return "200";
      case DPI_300:
        return "300";
      case DPI_600:
        return "600";
      case DPI_1200:
        return "1200";
      case DPI_2400:
        return "2400";
      case DPI_3600:
        return "3600";
      case DPI_4800:
        return "4800";

      default:
        return "??? (" + value + ")";
    }
  }

  /**
   * Numeric counterpart of getResolutionLabel, returning the same figure as a double. Unlike the
   * label method, the default returns 200 rather than a marker, so an unmapped constant reads as
   * 200 dpi. Every current constant has a case, so the default matters only if the enum grows.
   */
  public static double getResolutionValue(ScannerResolution value) {
    switch (value) {
      case DPI_75:
        return 75;
      case DPI_100:
        return 100;
      case DPI_150:
        return 150;
      case DPI_200:
        return 200;
      case DPI_300:
        return 300;
      case DPI_600:
        return 600;
      case DPI_1200:
        return 1200;
      case DPI_2400:
        return 2400;
      case DPI_3600:
        return 3600;
      case DPI_4800:
        return 4800;

      default:
        return 200;
    }
  }

}
