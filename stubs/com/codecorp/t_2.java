// Stand-in for the barcode SDK's EAN-13 switch: the decoder (b_2.decode) looks for EAN-13 only while
// it is on.
package com.codecorp;

public final class t_2 {
    public static boolean enabled;

    public static void a(boolean on) {
        enabled = on;
    }
}
