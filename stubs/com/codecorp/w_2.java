// Stand-in for a symbology switch of the barcode SDK, for a symbology that this stand-in does not
// decode: it holds the flag that w_2.b() turns off.
package com.codecorp;

public final class w_2 {
    public static boolean enabled;

    public static void b() {
        enabled = false;
    }
}
