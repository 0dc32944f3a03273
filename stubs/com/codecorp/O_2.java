// Stand-in for the barcode SDK's UPC-A switch: the decoder (b_2.decode) looks for UPC-A only while
// it is on.
package com.codecorp;

public final class O_2 {
    public static boolean enabled;

    public static void a(boolean on) {
        enabled = on;
    }
}
