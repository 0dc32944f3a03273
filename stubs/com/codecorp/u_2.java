// Stand-in for the barcode SDK's EAN-8 switch: the decoder (b_2.decode) looks for EAN-8 only while
// it is on.
package com.codecorp;

public final class u_2 {
    public static boolean enabled;

    public static void a(boolean on) {
        enabled = on;
    }
}
