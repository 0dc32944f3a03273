/*
 * Fills static int tables that turn an enum ordinal into a small case number, so other code can
 * branch on a constant through table[x.ordinal()] rather than on the constant itself. Six tables
 * are sized from the length of CameraIdMapper.values(3) and all get the same three entries. A
 * seventh table is sized from BarcodeFormat.values() and numbers each listed format from 1 to 86.
 * All writes happen once, in the static initializer, when the class is first initialized. Any
 * index never written keeps Java's default of 0, which matches none of the case numbers assigned
 * here.
 */
package app.camera;

import app.util.CameraIdMapper;

// Lookup tables that translate ordinals into switch case labels.
public abstract class BarcodeFormatSwitchMaps {
    /**
     * Indexed by position in the array returned by CameraIdMapper.values(3). After the static
     * block, positions 0, 1 and 2 hold 3, 1 and 2, and any later position holds 0. The length is
     * fixed when the class initializes, so that array must have at least three entries. Otherwise
     * the writes below throw ArrayIndexOutOfBoundsException, which the NoSuchFieldError handlers
     * do not catch, and class initialization fails.
     */
    public static final int[] firstMap = new int[CameraIdMapper.values(3).length];
    /**
     * Same size and contents as firstMap, but a distinct array object. Because every table is
     * public and mutable, writing into one leaves the other five unchanged.
     */
    public static final int[] secondMap = new int[CameraIdMapper.values(3).length];
    /**
     * Third copy of the same layout, sized the same way, so any length change in
     * CameraIdMapper.values(3) affects all six tables alike.
     */
    public static final int[] thirdMap = new int[CameraIdMapper.values(3).length];
    /**
     * Fourth copy. A switch reading fourthMap[0] lands on case 3, and one reading fourthMap[1]
     * lands on case 1.
     */
    public static final int[] fourthMap = new int[CameraIdMapper.values(3).length];
    /**
     * Fifth copy, filled by the same three writes as the others.
     */
    public static final int[] fifthMap = new int[CameraIdMapper.values(3).length];
    /**
     * Sixth copy. Indices beyond 2 are never written and stay 0.
     */
    public static final int[] sixthMap = new int[CameraIdMapper.values(3).length];
    /**
     * Indexed by BarcodeFormat ordinal, so its length follows the number of BarcodeFormat
     * constants present at run time. Each entry holds a case number from the list below, not the
     * ordinal itself. For example, if qrCode had ordinal 5, entry 5 would hold 4. A constant
     * present in BarcodeFormat but not listed below keeps 0.
     */
    public static final int[] $SwitchMap$camera$BarcodeFormat = new int[BarcodeFormat.values().length];

    static {
        // Each write sits in its own try, so one failing assignment cannot stop the rest.
        // NoSuchFieldError is what the JVM throws when a referenced field, such as an enum
        // constant, is absent at run time. The three writes touch different indices, so their
        // order does not change the result.
        try { firstMap[1] = 1; } catch (NoSuchFieldError e) {}
        try { firstMap[2] = 2; } catch (NoSuchFieldError e) {}
        try { firstMap[0] = 3; } catch (NoSuchFieldError e) {}
        // Same three writes as for firstMap: index 1 gets 1, index 2 gets 2 and index 0 gets 3.
        // Index 0 therefore maps to the highest of the three numbers.
        try { secondMap[1] = 1; } catch (NoSuchFieldError e) {}
        try { secondMap[2] = 2; } catch (NoSuchFieldError e) {}
        try { secondMap[0] = 3; } catch (NoSuchFieldError e) {}
        // Repeats the pattern for thirdMap, with the same literal indices and values.
        try { thirdMap[1] = 1; } catch (NoSuchFieldError e) {}
        try { thirdMap[2] = 2; } catch (NoSuchFieldError e) {}
        try { thirdMap[0] = 3; } catch (NoSuchFieldError e) {}
        // Repeats the pattern for fourthMap. No write here depends on another table, so the blocks
        // could run in any order.
        try { fourthMap[1] = 1; } catch (NoSuchFieldError e) {}
        try { fourthMap[2] = 2; } catch (NoSuchFieldError e) {}
        try { fourthMap[0] = 3; } catch (NoSuchFieldError e) {}
        // Repeats the pattern for fifthMap.
        try { fifthMap[1] = 1; } catch (NoSuchFieldError e) {}
        try { fifthMap[2] = 2; } catch (NoSuchFieldError e) {}
        try { fifthMap[0] = 3; } catch (NoSuchFieldError e) {}
        // Last of the six identical blocks. After it, all six tables hold equal contents.
        try { sixthMap[1] = 1; } catch (NoSuchFieldError e) {}
        try { sixthMap[2] = 2; } catch (NoSuchFieldError e) {}
        try { sixthMap[0] = 3; } catch (NoSuchFieldError e) {}

        // Each line reads a BarcodeFormat constant and takes its ordinal. If that constant is
        // absent from the BarcodeFormat class loaded at run time, the field access throws
        // NoSuchFieldError and the handler skips the line. That slot stays 0 while the other
        // formats still get their numbers. The index comes from ordinal() and the value is a
        // literal, so reordering the enum constants moves entries but keeps each format's case
        // number.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.undefined.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        // Numbers rise by one per line, so no two listed constants share a case number.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.goCode.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.dataMatrix.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.qrCode.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.aztecCode.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.maxiCode.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.pdf417.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.microPDF417.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code39.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.interleaved2of5.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.codabar.ordinal()] = 11; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code128.ordinal()] = 12; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code93.ordinal()] = 13; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upca.ordinal()] = 14; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upce.ordinal()] = 15; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.ean13.ordinal()] = 16; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.ean8.ordinal()] = 17; } catch (NoSuchFieldError e) {}
        // From here on, the composite variants of a family take consecutive numbers in CCA, CCB,
        // CCC order. For example, 19, 20 and 21 directly follow the base entry at 18.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.gs1DatabarOmniTruncated.ordinal()] = 18; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarOmniTruncatedCCA.ordinal()] = 19; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarOmniTruncatedCCB.ordinal()] = 20; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarOmniTruncatedCCC.ordinal()] = 21; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.gs1DatabarStacked.ordinal()] = 22; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.gs1DatabarLimited.ordinal()] = 23; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.gs1DatabarExpanded.ordinal()] = 24; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.gs1DatabarExpandedStacked.ordinal()] = 25; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.hanxin.ordinal()] = 26; } catch (NoSuchFieldError e) {}
        // Numbering follows the order of these lines, not the order of the constants in
        // BarcodeFormat.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.qrCodeMicro.ordinal()] = 27; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.qrCodeModel1.ordinal()] = 28; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.qrConfigurationCode.ordinal()] = 29; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code11.ordinal()] = 30; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code32.ordinal()] = 31; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.plessey.ordinal()] = 32; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.msiPlessey.ordinal()] = 33; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.telepen.ordinal()] = 34; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.trioptic.ordinal()] = 35; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.pharmacode.ordinal()] = 36; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.matrix2of5.ordinal()] = 37; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.straight2of5.ordinal()] = 38; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code49.ordinal()] = 39; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.codablockF.ordinal()] = 40; } catch (NoSuchFieldError e) {}
        // The postal formats in this run take 41 through 53, one each, with no grouping.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.uspsPostnet.ordinal()] = 41; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.uspsPlanet.ordinal()] = 42; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.uspsIntelligentMail.ordinal()] = 43; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.australiaPost.ordinal()] = 44; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.dutchPost.ordinal()] = 45; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.japanPost.ordinal()] = 46; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.royalMail.ordinal()] = 47; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upuTag.ordinal()] = 48; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.koreaPost.ordinal()] = 49; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.hongkong2of5.ordinal()] = 50; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.nec2of5.ordinal()] = 51; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.iata2of5.ordinal()] = 52; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.canadaPost.ordinal()] = 53; } catch (NoSuchFieldError e) {}
        // The three-number grouping resumes: the stacked, limited, expanded and expanded stacked
        // variants take 54 through 65.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarStackedCCA.ordinal()] = 54; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarStackedCCB.ordinal()] = 55; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarStackedCCC.ordinal()] = 56; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarLimitedCCA.ordinal()] = 57; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarLimitedCCB.ordinal()] = 58; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarLimitedCCC.ordinal()] = 59; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarExpandedCCA.ordinal()] = 60; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarExpandedCCB.ordinal()] = 61; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarExpandedCCC.ordinal()] = 62; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarExpandedStackedCCA.ordinal()] = 63; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarExpandedStackedCCB.ordinal()] = 64; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.databarExpandedStackedCCC.ordinal()] = 65; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.bc412.ordinal()] = 66; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.gridMatrix.ordinal()] = 67; } catch (NoSuchFieldError e) {}
        // The same grouping covers the code128, upca, upce, ean8, ean13 and db14 variants, from 68
        // through 85.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code128_CCA.ordinal()] = 68; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code128_CCB.ordinal()] = 69; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.code128_CCC.ordinal()] = 70; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upca_CCA.ordinal()] = 71; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upca_CCB.ordinal()] = 72; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upca_CCC.ordinal()] = 73; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upce_CCA.ordinal()] = 74; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upce_CCB.ordinal()] = 75; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.upce_CCC.ordinal()] = 76; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.ean8_CCA.ordinal()] = 77; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.ean8_CCB.ordinal()] = 78; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.ean8_CCC.ordinal()] = 79; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.ean13_CCA.ordinal()] = 80; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.ean13_CCB.ordinal()] = 81; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.ean13_CCC.ordinal()] = 82; } catch (NoSuchFieldError e) {}
        // The db14 variants take 83, 84 and 85, closing the grouped run.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.db14_CCA.ordinal()] = 83; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.db14_CCB.ordinal()] = 84; } catch (NoSuchFieldError e) {}
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.db14_CCC.ordinal()] = 85; } catch (NoSuchFieldError e) {}
        // dotcode gets 86, the highest number assigned. A constant added later needs a number not
        // already used, such as 87. If two constants shared a number, a switch over this table
        // could not tell them apart.
        try { $SwitchMap$camera$BarcodeFormat[BarcodeFormat.dotcode.ordinal()] = 86; } catch (NoSuchFieldError e) {}
    }
}
