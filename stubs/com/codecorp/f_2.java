// Stand-in for a symbology switch of the barcode SDK, for a symbology that this stand-in does not
// decode: it holds the flag that f_2.b(boolean) sets.
package com.codecorp;

public final class f_2 {
    public static boolean enabled;

    public static void b(boolean on) {
        enabled = on;
    }
}
