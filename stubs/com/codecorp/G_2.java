// Stand-in for a symbology switch of the barcode SDK, for a symbology that this stand-in does not
// decode: it holds the flag that G_2.a() turns off.
package com.codecorp;

public final class G_2 {
    public static boolean enabled;

    public static void a() {
        enabled = false;
    }
}
