// Stand-in for a symbology switch of the barcode SDK, for a symbology that this stand-in does not
// decode: it holds the flag that m_2.a() turns off.
package com.codecorp;

public final class m_2 {
    public static boolean enabled;

    public static void a() {
        enabled = false;
    }
}
