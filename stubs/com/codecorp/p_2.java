// Stand-in for a symbology switch of the barcode SDK, for a symbology that this stand-in does not
// decode: it holds the three flags that p_2.b, p_2.c and p_2.d set.
package com.codecorp;

public final class p_2 {
    public static boolean enabled;
    public static boolean secondOption;
    public static boolean thirdOption;

    public static void b(boolean on) {
        enabled = on;
    }

    public static void c(boolean on) {
        secondOption = on;
    }

    public static void d(boolean on) {
        thirdOption = on;
    }
}
