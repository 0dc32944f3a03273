// Stand-in for a symbology switch of the barcode SDK, for a symbology that this stand-in does not
// decode: it holds the flag that r_2.b(boolean) sets.
package com.codecorp;

public final class r_2 {
    public static boolean enabled;

    public static void b(boolean on) {
        enabled = on;
    }
}
