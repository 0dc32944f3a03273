// Stand-in for the barcode SDK's Code 128 switch: the decoder (b_2.decode) looks for Code 128 only while
// it is on.
package com.codecorp;

public final class k_2 {
    public static boolean enabled;

    public static void a(boolean on) {
        enabled = on;
    }
}
