// Stand-in for a symbology switch of the barcode SDK, for a symbology that this stand-in does not
// decode: it holds the flag that h.a(boolean) sets.
package com.codecorp;

public final class h {
    public static boolean enabled;

    public static void a(boolean on) {
        enabled = on;
    }
}
