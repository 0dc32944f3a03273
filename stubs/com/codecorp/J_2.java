// Stand-in for the barcode SDK's QR Code switches: the decoder (b_2.decode) looks for QR codes only
// while e(true) has switched them on; d(boolean) holds a second QR option that it does not use.
package com.codecorp;

public final class J_2 {
    public static boolean enabled;
    public static boolean option;

    public static void e(boolean on) {
        enabled = on;
    }

    public static void d(boolean on) {
        option = on;
    }
}
