/*
 * Converts between the program's scanner setting enums and plain integer codes, and turns those
 * codes into display labels, for five kinds of setting: paper size, pixel type, resolution,
 * transfer mechanism and transfer file type. Most kinds have three parts. A String method labels
 * any code and falls back to "??? (n)". An int-to-enum method returns null for codes it does not
 * map. An enum-to-int method falls back to a fixed code for constants it does not list. Paper
 * sizes also get inch dimensions, computed from millimetres through a BigDecimal helper. All
 * members are static, and the only state is two immutable constants, so the methods can be called
 * in any order and from any thread.
 */
package fr.ac.velnelin.tools.scanner.action.internal;

import fr.ac.velnelin.tools.scanner.Messages;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPaperSize;
import fr.ac.velnelin.tools.scanner.model.data.ScannerPixelType;
import fr.ac.velnelin.tools.scanner.model.data.ScannerResolution;
import fr.ac.velnelin.tools.scanner.model.data.ScannerTransferFileType;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Scanner TWAIN constant tools
 */
public class ScannerTwainConstantTools {

    /**  Conversion between mm and Inches (floating point decimal to 5 places) */
    private static final int        MM_TO_INCH_ROUND  = 5;
    /**
     * BigDecimal.valueOf(double) goes through Double.toString, so the divisor is exactly 25.4 with
     * scale 1 rather than the binary approximation that new BigDecimal(25.4) would carry. Every
     * millimetre conversion in getInchPaperSize divides by this value.
     */
    private static final BigDecimal MM_TO_INCH = BigDecimal.valueOf(25.4);

    //------------------------------------------------------------------------

    /**
     * Get the paper size
     *
     * @param twainPaperSize TWAIN paper size code
     * @return paper size name
     */
    public static String getScannerPaperSizeString(final int twainPaperSize) {
        // Codes 0 to 53 are covered except 8, which has no case and falls through to the "???"
        // label. This case list matches convertScannerPaperSize(int) code for code, so a code gets
        // a real label here exactly when that method returns a non-null enum constant.
        switch (twainPaperSize) {
            case 0:
                // Codes 0 and 53 take their text from the Messages class. All other codes return
                // fixed literals that are never looked up elsewhere.
                return Messages.ScannerTwainConstantTools_SIZE_MAX;

            case 1:
                // The dimensions in these labels are display text only. The inch values used for
                // scanning come from getInchPaperSize, so editing a label here does not change any
                // computed size, and the reverse is also true.
                return "A4  -  210 x 297 mm"; //$NON-NLS-1$

            case 2:
                return "JIS B5  -  182 x 257 mm"; //$NON-NLS-1$

            case 3:
                return "US Letter  -  8,5 x 11 po"; //$NON-NLS-1$

            case 4:
                return "US Legal  -  8,5 x 14 po"; //$NON-NLS-1$

            case 5:
                return "A5  -  148 x 210 mm"; //$NON-NLS-1$

            case 6:
                return "B4  -  250 x 353 mm"; //$NON-NLS-1$

            case 7:
                return "B6  -  125 x 176 mm"; //$NON-NLS-1$

            case 9:
                return "US Ledger  -  11 x 17 po"; //$NON-NLS-1$

            case 10:
                return "US Executive  -  7,25 x 10,5 po"; //$NON-NLS-1$

            case 11:
                return "A3  -  297 x 420 mm"; //$NON-NLS-1$

            case 12:
                return "B3  -  353 x 500 mm"; //$NON-NLS-1$

            case 13:
                return "A6  -  105 x 148 mm"; //$NON-NLS-1$

            case 14:
                return "C4  -  229 x 324 mm"; //$NON-NLS-1$

            case 15:
                return "C5  -  162 x 229 mm"; //$NON-NLS-1$

            case 16:
                return "C6  -  114 x 162 mm"; //$NON-NLS-1$

            case 17:
                // Codes 17 and 18 are labelled without dimensions, unlike their neighbours. For
                // the matching constants A0_4 and A0_2, getInchPaperSize converts 1682 x 2378 mm
                // and 1189 x 1682 mm.
                return "4A0"; //$NON-NLS-1$

            case 18:
                return "2A0"; //$NON-NLS-1$

            // ISO A Series
            case 19:
                return "A0  -  841 x 1189 mm"; //$NON-NLS-1$

            case 20:
                return "A1  -  594 x 841 mm"; //$NON-NLS-1$

            case 21:
                return "A2  -  420 x 594 mm"; //$NON-NLS-1$

            case 22:
                return "A7  -   74 x 105 mm"; //$NON-NLS-1$

            case 23:
                return "A8  -   52 x  74 mm"; //$NON-NLS-1$

            case 24:
                return "A9  -   37 x  52 mm"; //$NON-NLS-1$

            case 25:
                return "A10 -   26  x  37 mm"; //$NON-NLS-1$

            // ISO B Series
            case 26:
                return "B0  -  1000 x 1414 mm"; //$NON-NLS-1$

            case 27:
                return "B1  -  707 x 1000 mm"; //$NON-NLS-1$

            case 28:
                return "B2  -  500 x 707 mm"; //$NON-NLS-1$

            case 29:
                return "B5  -  176 x 250 mm"; //$NON-NLS-1$

            case 30:
                return "B7  -   88 x 125 mm"; //$NON-NLS-1$

            case 31:
                return "B8  -   62 x  88 mm"; //$NON-NLS-1$

            case 32:
                return "B9  -   44 x  62 mm"; //$NON-NLS-1$

            case 33:
                return "B10 -   31 x  44 mm"; //$NON-NLS-1$

            // JIS B Series
            case 34:
                return "JIS B0  -  1030 x 1456 mm"; //$NON-NLS-1$

            case 35:
                return "JIS B1  -  728 x 1030 mm"; //$NON-NLS-1$

            case 36:
                return "JIS B2  -  515 x 728 mm"; //$NON-NLS-1$

            case 37:
                return "JIS B3  -  364 x 515 mm"; //$NON-NLS-1$

            case 38:
                return "JIS B4  -  257 x 364 mm"; //$NON-NLS-1$

            case 39:
                return "JIS B6  -  128 x 182 mm"; //$NON-NLS-1$

            case 40:
                return "JIS B7  -   91 x 128 mm"; //$NON-NLS-1$

            case 41:
                return "JIS B8  -   64 x  91 mm"; //$NON-NLS-1$

            case 42:
                return "JIS B9  -   45 x  64 mm"; //$NON-NLS-1$

            case 43:
                return "JIS B10 -   32 x  45 mm"; //$NON-NLS-1$

            // C Series
            case 44:
                return "C0  -  917 x 1297 mm"; //$NON-NLS-1$

            case 45:
                return "C1  -  648 x 917 mm"; //$NON-NLS-1$

            case 46:
                return "C2  -  458 x 648 mm"; //$NON-NLS-1$

            case 47:
                return "C3  -  324 x 458 mm"; //$NON-NLS-1$

            case 48:
                return "C7  -   81 x 114 mm"; //$NON-NLS-1$

            case 49:
                return "C8  -   57 x  81 mm"; //$NON-NLS-1$

            case 50:
                return "C9  -   40 x  57 mm"; //$NON-NLS-1$

            case 51:
                return "C10 -   28 x  40 mm"; //$NON-NLS-1$

            case 52:
                return "US Statement  -  5,5 x 8,5 po"; //$NON-NLS-1$

            case 53:
                return Messages.ScannerTwainConstantTools_SIZE_BUSINESS_CARD;

        }
        // An unmatched code is never rejected and never yields null. It is echoed in the text
        // instead, so 8 gives "??? (8)" and -1 gives "??? (-1)".
        return "??? (" + twainPaperSize + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    //------------------------------------------------------------------------

    /**
     * Convert scanner paper size
     *
     * @param twainPaperSize TWAIN paper size code
     * @return scanner paper size, or null if unknown
     */
    public static ScannerPaperSize convertScannerPaperSize(final int twainPaperSize) {
        // Maps the integer code to an enum constant and is the exact inverse of the enum overload
        // below for codes 0 to 53 other than 8. For example, 1 gives A4, 6 gives ISOB4 and 2 gives
        // JISB5, so the small codes mix series while 19 to 51 run series by series.
        switch (twainPaperSize) {
            case 0:
                return ScannerPaperSize.MAX;

            case 1:
                return ScannerPaperSize.A4;

            case 2:
                return ScannerPaperSize.JISB5;

            case 3:
                return ScannerPaperSize.USLETTER;

            case 4:
                return ScannerPaperSize.USLEGAL;

            case 5:
                return ScannerPaperSize.A5;

            case 6:
                return ScannerPaperSize.ISOB4;

            case 7:
                return ScannerPaperSize.ISOB6;

            // The jump from 7 to 9 is real. Code 8 has no case and reaches the null return below.
            case 9:
                return ScannerPaperSize.USLEDGER;

            case 10:
                return ScannerPaperSize.USEXECUTIVE;

            case 11:
                return ScannerPaperSize.A3;

            case 12:
                return ScannerPaperSize.ISOB3;

            case 13:
                return ScannerPaperSize.A6;

            case 14:
                return ScannerPaperSize.C4;

            case 15:
                return ScannerPaperSize.C5;

            case 16:
                return ScannerPaperSize.C6;

            case 17:
                return ScannerPaperSize.A0_4;

            case 18:
                return ScannerPaperSize.A0_2;

            // ISO A Series
            case 19:
                return ScannerPaperSize.A0;

            case 20:
                return ScannerPaperSize.A1;

            case 21:
                return ScannerPaperSize.A2;

            case 22:
                return ScannerPaperSize.A7;

            case 23:
                return ScannerPaperSize.A8;

            case 24:
                return ScannerPaperSize.A9;

            case 25:
                return ScannerPaperSize.A10;

            // ISO B Series
            case 26:
                return ScannerPaperSize.ISOB0;

            case 27:
                return ScannerPaperSize.ISOB1;

            case 28:
                return ScannerPaperSize.ISOB2;

            case 29:
                return ScannerPaperSize.ISOB5;

            case 30:
                return ScannerPaperSize.ISOB7;

            case 31:
                return ScannerPaperSize.ISOB8;

            case 32:
                return ScannerPaperSize.ISOB9;

            case 33:
                return ScannerPaperSize.ISOB10;

            // JIS B Series
            case 34:
                return ScannerPaperSize.JISB0;

            case 35:
                return ScannerPaperSize.JISB1;

            case 36:
                return ScannerPaperSize.JISB2;

            case 37:
                return ScannerPaperSize.JISB3;

            case 38:
                return ScannerPaperSize.JISB4;

            case 39:
                return ScannerPaperSize.JISB6;

            case 40:
                return ScannerPaperSize.JISB7;

            case 41:
                return ScannerPaperSize.JISB8;

            case 42:
                return ScannerPaperSize.JISB9;

            case 43:
                return ScannerPaperSize.JISB10;

            // C Series
            case 44:
                return ScannerPaperSize.C0;

            case 45:
                return ScannerPaperSize.C1;

            case 46:
                return ScannerPaperSize.C2;

            case 47:
                return ScannerPaperSize.C3;

            case 48:
                return ScannerPaperSize.C7;

            case 49:
                return ScannerPaperSize.C8;

            case 50:
                return ScannerPaperSize.C9;

            case 51:
                return ScannerPaperSize.C10;

            case 52:
                return ScannerPaperSize.USSTATEMENT;

            case 53:
                return ScannerPaperSize.BUSINESSCARD;
        }
        // Code 8, negative codes and codes above 53 return null. A caller must check for null
        // before passing the result to the enum overload or to getInchPaperSize, because a switch
        // on a null enum throws NullPointerException.
        return null;
    }

    /**
     * Convert scanner paper size
     *
     * @param scannerPaperSize scanner paper size
     * @return TWAIN paper size code
     */
    public static int convertScannerPaperSize(final ScannerPaperSize scannerPaperSize) {
        // Switching on a null argument throws NullPointerException before any case is tested. Each
        // code listed here is the one the int overload maps back to the same constant, so 0 to 53
        // except 8 survive an int-to-enum-to-int round trip unchanged. For example, ISOB3 gives 12
        // and 12 gives ISOB3.
        switch (scannerPaperSize) {
            case MAX:
                return 0;
            // Cases are grouped by series rather than by code value. Order has no effect, since
            // each case returns at once.
            case BUSINESSCARD:
                return 53;

            // Standards North American
            case USLETTER:
                return 3;

            case USLEGAL:
                return 4;

            case USLEDGER:
                return 9;

            case USEXECUTIVE:
                return 10;

            case USSTATEMENT:
                return 52;

            case C4:
                return 14;

            case C5:
                return 15;

            case C6:
                return 16;

            case A0_4:
                return 17;

            case A0_2:
                return 18;

            // ISO A Series
            case A0:
                return 19;

            case A1:
                return 20;

            case A2:
                return 21;

            case A3:
                return 11;

            case A4:
                return 1;

            case A5:
                return 5;

            case A6:
                return 13;

            case A7:
                return 22;

            case A8:
                return 23;

            case A9:
                return 24;

            case A10:
                return 25;

            // ISO B Series
            case ISOB0:
                return 26;

            case ISOB1:
                return 27;

            case ISOB2:
                return 28;

            case ISOB3:
                return 12;

            case ISOB4:
                return 6;

            case ISOB5:
                return 29;

            case ISOB6:
                return 7;

            case ISOB7:
                return 30;

            case ISOB8:
                return 31;

            case ISOB9:
                return 32;

            case ISOB10:
                return 33;

            // JIS B Series
            case JISB0:
                return 34;

            case JISB1:
                return 35;

            case JISB2:
                return 36;

            case JISB3:
                return 37;

            case JISB4:
                return 38;

            case JISB5:
                return 2;

            case JISB6:
                return 39;

            case JISB7:
                return 40;

            case JISB8:
                return 41;

            case JISB9:
                return 42;

            case JISB10:
                return 43;

            // C Series
            case C0:
                return 44;

            case C1:
                return 45;

            case C2:
                return 46;

            case C3:
                return 47;

            case C7:
                return 48;

            case C8:
                return 49;

            case C9:
                return 50;

            case C10:
                return 51;

            // A constant with no case above is sent as code 1, which the int overload maps to A4.
            // An unexpected value is therefore silently replaced by A4 rather than rejected.
            default:
                return 1;
        }
    }

    //------------------------------------------------------------------------

    /**
     * Conversion between two units
     *
     * @param mmValue value in mm
     * @return conversion in Inches
     */
    private static double convertMMtoINCH(final double mmValue) {
        // For a whole-number double such as 210d, valueOf yields 210.0. The division below
        // therefore starts from the decimal value shown in the source, not from a long binary
        // expansion.
        BigDecimal bd = BigDecimal.valueOf(mmValue);
        // The explicit scale and rounding mode are required. Without them, BigDecimal.divide
        // throws ArithmeticException whenever the quotient does not terminate, which happens for
        // most inputs here. Worked case: 210 / 25.4 = 8.2677165…, which HALF_UP at five places
        // makes 8.26772. Likewise 297 gives 11.69291.
        bd = bd.divide(MM_TO_INCH, MM_TO_INCH_ROUND, RoundingMode.HALF_UP);
        // The double returned is the nearest binary value to the five-place decimal, so it may
        // print with more digits than five.
        return bd.doubleValue();
    }

    /**
     * Get the paper size in inches
     *
     * @param scannerPaperSize scanner paper size
     * @return width and height in inches
     */
    public static double[] getInchPaperSize(final ScannerPaperSize scannerPaperSize) {
        // Element 0 is width and element 1 is height, both in inches. A null argument throws
        // NullPointerException at this switch. The US sizes are literal inch values. Every other
        // listed size is divided on each call, and each call returns a freshly allocated array
        // that the caller may modify.
        switch (scannerPaperSize) {

            // Standards North American
            case USEXECUTIVE:
                return new double[] { 7.25d, 10.5d };

            case USSTATEMENT:
                return new double[] { 5.5d, 8.5d };

            case USLEGAL:
                return new double[] { 8.5d, 14d };

            case USLEDGER:
                return new double[] { 11d, 17d };

            case USLETTER:
                return new double[] { 8.5d, 11d };

            // ISO A Series
            case A0_4:
                // Worked case for the largest size: 1682 / 25.4 = 66.2204724…, which rounds to
                // 66.22047, and 2378 / 25.4 = 93.6220472…, which rounds to 93.62205.
                return new double[] { convertMMtoINCH(1682d), convertMMtoINCH(2378d) };

            case A0_2:
                return new double[] { convertMMtoINCH(1189d), convertMMtoINCH(1682d) };

            case A0:
                return new double[] { convertMMtoINCH(841d), convertMMtoINCH(1189d) };

            case A1:
                return new double[] { convertMMtoINCH(594d), convertMMtoINCH(841d) };

            case A2:
                return new double[] { convertMMtoINCH(420d), convertMMtoINCH(594d) };

            case A3:
                return new double[] { convertMMtoINCH(297d), convertMMtoINCH(420d) };

            case A4:
                // These are the A4 values used here, 8.26772 x 11.69291. They are more precise
                // than the literal pair returned after the switch for unlisted constants.
                return new double[] { convertMMtoINCH(210d), convertMMtoINCH(297d) };

            case A5:
                return new double[] { convertMMtoINCH(148d), convertMMtoINCH(210d) };

            case A6:
                return new double[] { convertMMtoINCH(105d), convertMMtoINCH(148d) };

            case A7:
                return new double[] { convertMMtoINCH(74d), convertMMtoINCH(105d) };

            case A8:
                return new double[] { convertMMtoINCH(52d), convertMMtoINCH(74d) };

            case A9:
                return new double[] { convertMMtoINCH(37d), convertMMtoINCH(52d) };

            case A10:
                return new double[] { convertMMtoINCH(26d), convertMMtoINCH(37d) };

            // ISO B Series
            case ISOB0:
                return new double[] { convertMMtoINCH(1000d), convertMMtoINCH(1414d) };

            case ISOB1:
                return new double[] { convertMMtoINCH(707d), convertMMtoINCH(1000d) };

            case ISOB2:
                return new double[] { convertMMtoINCH(500d), convertMMtoINCH(707d) };

            case ISOB3:
                return new double[] { convertMMtoINCH(353d), convertMMtoINCH(500d) };

            case ISOB4:
                return new double[] { convertMMtoINCH(250d), convertMMtoINCH(353d) };

            case ISOB5:
                return new double[] { convertMMtoINCH(176d), convertMMtoINCH(250d) };

            case ISOB6:
                return new double[] { convertMMtoINCH(125d), convertMMtoINCH(176d) };

            case ISOB7:
                return new double[] { convertMMtoINCH(88d), convertMMtoINCH(125d) };

            case ISOB8:
                return new double[] { convertMMtoINCH(62d), convertMMtoINCH(88d) };

            case ISOB9:
                return new double[] { convertMMtoINCH(44d), convertMMtoINCH(62d) };

            case ISOB10:
                return new double[] { convertMMtoINCH(31d), convertMMtoINCH(44d) };

            // C Series
            case C0:
                return new double[] { convertMMtoINCH(917d), convertMMtoINCH(1297d) };

            case C1:
                return new double[] { convertMMtoINCH(648d), convertMMtoINCH(917d) };

            case C2:
                return new double[] { convertMMtoINCH(458d), convertMMtoINCH(648d) };

            case C3:
                return new double[] { convertMMtoINCH(324d), convertMMtoINCH(458d) };

            case C4:
                return new double[] { convertMMtoINCH(229d), convertMMtoINCH(324d) };

            case C5:
                return new double[] { convertMMtoINCH(162d), convertMMtoINCH(229d) };

            case C6:
                return new double[] { convertMMtoINCH(114d), convertMMtoINCH(162d) };

            case C7:
                return new double[] { convertMMtoINCH(81d), convertMMtoINCH(114d) };

            case C8:
                return new double[] { convertMMtoINCH(57d), convertMMtoINCH(81d) };

            case C9:
                return new double[] { convertMMtoINCH(40d), convertMMtoINCH(57d) };

            case C10:
                return new double[] { convertMMtoINCH(28d), convertMMtoINCH(40d) };

            // JIS B Series
            case JISB0:
                return new double[] { convertMMtoINCH(1030d), convertMMtoINCH(1456d) };

            case JISB1:
                return new double[] { convertMMtoINCH(728d), convertMMtoINCH(1030d) };

            case JISB2:
                return new double[] { convertMMtoINCH(515d), convertMMtoINCH(728d) };

            case JISB3:
                return new double[] { convertMMtoINCH(364d), convertMMtoINCH(515d) };

            case JISB4:
                return new double[] { convertMMtoINCH(257d), convertMMtoINCH(364d) };

            case JISB5:
                return new double[] { convertMMtoINCH(182d), convertMMtoINCH(257d) };

            case JISB6:
                return new double[] { convertMMtoINCH(128d), convertMMtoINCH(182d) };

            case JISB7:
                return new double[] { convertMMtoINCH(91d), convertMMtoINCH(128d) };

            case JISB8:
                return new double[] { convertMMtoINCH(64d), convertMMtoINCH(91d) };

            case JISB9:
                return new double[] { convertMMtoINCH(45d), convertMMtoINCH(64d) };

            case JISB10:
                return new double[] { convertMMtoINCH(32d), convertMMtoINCH(45d) };

            // Business card
            case BUSINESSCARD:
                // Worked case: 55 mm gives 2.16535 and 91 mm gives 3.58268. MAX has no case in
                // this switch, so it leaves the switch and receives the fixed pair 8.3 x 11.7, as
                // does any other constant not listed.
                return new double[] { convertMMtoINCH(55d), convertMMtoINCH(91d) };
        }
        // By default A4 in inches
        return new double[] { 8.3d, 11.7d };
    }

    //------------------------------------------------------------------------

    /**
     * Get the transfer mechanism
     *
     * @param twainValue transfer mechanism
     * @return name of the transfer mechanism
     */
    public static String getTransferMechString(final int twainValue) {
        // Codes 0 to 3 take their labels from Messages, and any other value gets the same "???
        // (n)" fallback used by the other label methods.
        switch (twainValue) {
            case 0:
                return Messages.ScannerTwainConstantTools_TRANSFER_NATIF;
            case 1:
                return Messages.ScannerTwainConstantTools_TRANSFER_FILE;
            case 2:
                return Messages.ScannerTwainConstantTools_TRANSFER_MEMORY;
            case 3:
                return Messages.ScannerTwainConstantTools_TRANSFER_FILE2;
        }
        return "??? (" + twainValue + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Check if the transfer mechanism is a supported file transfer
     *
     * @param twainValue transfer mechanism
     * @return true if supported
     */
    public static boolean isSupportedTransferFile(final int twainValue) {
        // Only File and File2 modes are supported
        switch (twainValue) {
            // Codes 1 and 3 are the two that getTransferMechString labels with the TRANSFER_FILE
            // and TRANSFER_FILE2 messages. Codes 0 and 2, negatives and any larger value break out
            // of the switch and return false.
            case 1:
            case 3:
                return true;
            default:
                break;
        }
        return false;
    }

    //------------------------------------------------------------------------

    /**
     * Get the transfer
     *
     * @param twainValue transfer file type
     * @return transfer file type name
     */
    public static String getTransferFileTypeString(final int twainValue) {
        // Codes 0 to 9 are all covered, though the cases are not in numeric order. Order does not
        // matter because each case returns at once.
        switch (twainValue) {

            case 2:
                return "BMP (Native Microsoft format)"; //$NON-NLS-1$
            case 9:
                return "EXIF (File format for use with digital cameras)"; //$NON-NLS-1$
            case 8:
                return "JPG (Standard)"; //$NON-NLS-1$
            case 4:
                return "JPG (Wrapper)"; //$NON-NLS-1$
            case 7:
                return "PNG"; //$NON-NLS-1$
            case 6:
                return "TIFF (Multi-page)"; //$NON-NLS-1$
            case 0:
                return "TIFF"; //$NON-NLS-1$

            case 5:
                return "FPX (FlashPix, used with digital cameras)"; //$NON-NLS-1$
            case 3:
                return "XBM"; //$NON-NLS-1$
            case 1:
                return "PICT (Native Macintosh format)"; //$NON-NLS-1$
        }
        return "??? (" + twainValue + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Convert transfer type
     *
     * @param twainValue transfer type
     * @return transfer file type, or null if unsupported
     */
    public static ScannerTransferFileType convertTransferFileType(final int twainValue) {
        // Only 2, 4, 7 and 8 map to a constant. Codes 0, 1, 3, 5, 6 and 9 are given names by
        // getTransferFileTypeString but still return null here, so a label alone does not mean the
        // type can be converted.
        switch (twainValue) {
            case 2:
                return ScannerTransferFileType.BMP;
            case 4:
                return ScannerTransferFileType.JPG_WRAPPER;
            case 8:
                return ScannerTransferFileType.JPG_STANDARD;
            case 7:
                return ScannerTransferFileType.PNG;
        }
        return null;
    }

    /**
     * Convert transfer type
     *
     * @param value transfer type
     * @return transfer file type
     */
    public static int convertTransferFileType(final ScannerTransferFileType value) {
        // Each listed constant returns the code that the int overload maps back to it. The default
        // also returns 2, the BMP code, so an unlisted constant is sent as BMP. A null argument
        // throws NullPointerException.
        switch (value) {
            case JPG_WRAPPER:
                return 4;
            case JPG_STANDARD:
                return 8;
            case PNG:
                return 7;
            case BMP:
                return 2;
            default:
                return 2;
        }
    }

    //------------------------------------------------------------------------

    /**
     * Get the pixel type
     *
     * @param twainValue pixel type
     * @return pixel type name
     */
    public static String getPixelTypeString(final int twainValue) {
        // Codes 0 to 8 get fixed literal labels, and anything else gets the "??? (n)" fallback.
        switch (twainValue) {
            case 0:
                return "Black && White"; //$NON-NLS-1$
            case 1:
                return "Gray"; //$NON-NLS-1$
            case 2:
                return "RGB"; //$NON-NLS-1$
            case 3:
                return "Palette"; //$NON-NLS-1$
            case 4:
                return "CMY"; //$NON-NLS-1$
            case 5:
                return "CMYK"; //$NON-NLS-1$
            case 6:
                return "YUV"; //$NON-NLS-1$
            case 7:
                return "YUVK"; //$NON-NLS-1$
            case 8:
                return "CIEXYZ"; //$NON-NLS-1$
        }
        return "??? (" + twainValue + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Convert pixel type
     *
     * @param twainValue pixel type
     * @return pixel type, or null if unsupported
     */
    public static ScannerPixelType convertScannerPixelType(final int twainValue) {
        // Only codes 0, 1 and 2 convert. Codes 3 to 8 have labels in getPixelTypeString but return
        // null here.
        switch (twainValue) {
            case 0:
                return ScannerPixelType.BLACK_WHITE;
            case 1:
                return ScannerPixelType.GRAY;
            case 2:
                return ScannerPixelType.COLOR_RGB;
        }
        return null;
    }

    /**
     * Convert scanner pixel type
     *
     * @param value pixel type
     * @return pixel type
     */
    public static int convertScannerPixelType(final ScannerPixelType value) {
        // The default returns 2, the same code as COLOR_RGB. An unlisted constant therefore
        // round-trips through the int overload as COLOR_RGB.
        switch (value) {
            case BLACK_WHITE:
                return 0;
            case GRAY:
                return 1;
            case COLOR_RGB:
                return 2;
            default:
                return 2;
        }
    }

    //------------------------------------------------------------------------

    /**
     * Convert scanner resolution
     *
     * @param twainValue resolution in DPI
     * @return scanner resolution, or null if unsupported
     */
    public static ScannerResolution convertScannerResolution(final double twainValue) {
        // Matching uses exact double equality, so only these ten values convert. 300 and 300.0 are
        // the same double and match, while 299.5 or 300.0001 return null. The order of the tests
        // does not matter, because the values are distinct.
        if (twainValue == 75D) {
            return ScannerResolution.DPI_75;
        } else if (twainValue == 100D) {
            return ScannerResolution.DPI_100;
        } else if (twainValue == 150D) {
            return ScannerResolution.DPI_150;
        } else if (twainValue == 200D) {
            return ScannerResolution.DPI_200;
        } else if (twainValue == 300D) {
            return ScannerResolution.DPI_300;
        } else if (twainValue == 600D) {
            return ScannerResolution.DPI_600;
        } else if (twainValue == 1200D) {
            return ScannerResolution.DPI_1200;
        } else if (twainValue == 2400D) {
            return ScannerResolution.DPI_2400;
        } else if (twainValue == 3600D) {
            return ScannerResolution.DPI_3600;
        } else if (twainValue == 4800D) {
            return ScannerResolution.DPI_4800;
        }
        // Any other value returns null, including NaN, since NaN compares unequal to every number.
        return null;
    }

    /**
     * Convert scanner resolution
     *
     * @param value scanner resolution
     * @return resolution in DPI
     */
    public static double convertScannerResolution(final ScannerResolution value) {
        // Each constant returns the exact value that the double overload tests for, so every
        // listed resolution round-trips. An unlisted constant falls to 200, which maps back to
        // DPI_200. A null argument throws NullPointerException.
        switch (value) {
            case DPI_4800:
                return 4800D;
            case DPI_3600:
                return 3600D;
            case DPI_2400:
                return 2400D;
            case DPI_1200:
                return 1200D;
            case DPI_600:
                return 600D;
            case DPI_300:
                return 300D;
            case DPI_200:
                return 200D;
            case DPI_150:
                return 150D;
            case DPI_100:
                return 100D;
            case DPI_75:
                return 75D;
            default:
                return 200D;
        }
    }

    //------------------------------------------------------------------------

    /**
     * Check if DuplexModes is supported
     *
     * @param twainValue duplex mode
     * @return true if supported
     */
    public static boolean isSupportedDuplex(final int twainValue) {
        // Codes 1 and 2 are accepted. Code 0, negatives and anything above 2 break out and return
        // false.
        switch (twainValue) {
            case 1:
            case 2:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Get the unit
     *
     * @param twainValue unit id
     * @return unit name
     */
    public static String getUnitsString(final int twainValue) {
        // Codes 0 to 5 map to upper-case unit names. These are labels only; no method here
        // converts between these units.
        switch (twainValue) {
            case 0:
                return "INCHES"; //$NON-NLS-1$
            case 1:
                return "CENTIMETERS"; //$NON-NLS-1$
            case 2:
                return "PICAS"; //$NON-NLS-1$
            case 3:
                return "POINTS"; //$NON-NLS-1$
            case 4:
                return "TWIPS"; //$NON-NLS-1$
            case 5:
                return "PIXELS"; //$NON-NLS-1$
        }
        return "??? (" + twainValue + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Get the job control
     *
     * @param twainValue job control
     * @return job control name
     */
    public static String getJobControl(final int twainValue) {
        // All five known codes take their text from Messages, with 0 using the UNSUPPORTED
        // message. Unlike the other methods here, the name does not say it returns a label, but it
        // returns display text just as they do.
        switch (twainValue) {
            case 0:
                return Messages.ScannerTwainConstantTools_UNSUPPORTED;
            case 1:
                return Messages.ScannerTwainConstantTools_TWJC_JSIC;
            case 2:
                return Messages.ScannerTwainConstantTools_TWJC_JSIS;
            case 3:
                return Messages.ScannerTwainConstantTools_TWJC_JSXC;
            case 4:
                return Messages.ScannerTwainConstantTools_TWJC_JSXS;
        }
        // The fallback has the same "??? (n)" format as the other label methods, so an unknown
        // code such as 7 shows as "??? (7)".
        return "??? (" + twainValue + ")"; //$NON-NLS-1$ //$NON-NLS-2$
    }

}
