// Stand-in for a symbology switch of the barcode SDK, for a symbology that this stand-in does not
// decode: it holds the two flags that H_2.c(boolean) sets and H_2.b() turns off.
package com.codecorp;

public final class H_2 {
    public static boolean enabled;
    public static boolean option;

    public static void c(boolean on) {
        enabled = on;
    }

    public static void b() {
        option = false;
    }
}
