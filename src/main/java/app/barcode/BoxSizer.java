/*
 * Turns a camera object's decoder-resolution code into pixel sizes and scales them into the width
 * and height of the destination box. It also parses hex color strings into ARGB ints, with magenta
 * as the fallback. The two box-size methods build on cameraMaxWidth and cameraMaxHeight, and every
 * call reads the resolution code again, so a changed code shows up on the next call. Logging
 * depends on the mutable debug flag.
 */
package app.barcode;

import android.graphics.Color;
import android.util.Log;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

/**
 * Sizes the destination box from the resolution code returned by cs.g.getDecoderResolution(). A
 * null camera gives 0 for every size.
 */
public final class BoxSizer {
    public final int mode;
    public final String tag;
    public boolean debug;

    public BoxSizer(int mode, String tag, boolean debug) {
        this.mode = mode;
        this.tag = tag;
        this.debug = debug;
    }

    /**
     * Leaves debug false, so nothing is logged until the field is set, as OverlayView.setDebugMode
     * does.
     */
    public BoxSizer() {
        this.mode = 0;
        this.tag = BoxSizer.class.getName();
    }

    // ##################################
    // # Methods
    // ##################################
    // = Kalkuliert die Border Breite
    public float getPreferWidth(com.codecorp.a_2 cs) {
        // Scales the camera width so that 360 maps to 200: code 2 gives 1080 / 360 * 200 = 600,
        // code 4 gives 200, and a null camera gives 0.
        float preferWidth = (cameraMaxWidth(cs) / 360f) * 200f;
        if (debug) {
            Log.d(this.tag, "getPreferWidth: " + preferWidth);
        }
        return preferWidth;
    }

    // = kalkuliert die Border Hoehe
    public float getPreferHeight(com.codecorp.a_2 cs, boolean squareBox) {
        float preferHeight;
        // A square box reuses the width; otherwise 640 maps to 150, so code 2 gives 1920 / 640 *
        // 150 = 450.
        if (squareBox) {
            preferHeight = this.getPreferWidth(cs);
        } else {
            preferHeight = (cameraMaxHeight(cs) / 640f) * 150f;
        }
        if (debug) {
            Log.d(this.tag, "getPreferHeight: " + preferHeight);
        }
        return preferHeight;
    }

    /**
     * Reads the string as base-16 ARGB; null, empty or unparsable input (a leading '#', a non-hex
     * character, a value beyond the long range) returns magenta. Example: "FF00FF00" parses to the
     * long 4278255360, and the int cast keeps the low 32 bits, giving -16711936 with full alpha; a
     * six-digit string leaves the alpha byte at zero.
     */
    public int parseColor(String colorHexString) {
        // = Default Color als Fallback: Magenta
        int color = Color.MAGENTA;

        if (colorHexString != null && !colorHexString.isEmpty()) {
            byte[] colorString = colorHexString.getBytes(StandardCharsets.UTF_8);
            BigInteger bigInt = new BigInteger(colorString);
            String hexInt = bigInt.toString(16);

            // = versuch das Hex Format in einen Int umzuwandeln.
            // = Falls dabei ein Fehler auftritt bleibt die Farbe auf dem Fallback Wert
            try {
                long parsedLong = Long.parseLong(colorHexString, 16);
                int parsedInt = (int) parsedLong;

                if (parsedInt < Integer.MAX_VALUE && parsedInt > Integer.MIN_VALUE) {
                    color = parsedInt;
                }
            } catch (Exception e) {
                if (this.debug) {
                    Log.d(this.tag, "Farbe fuer den Rahmen ist unkorrekt! HexCode: " + hexInt);
                }
            }
        }

        return color;
    }

    // = Laesst die Breite der Kameraaufloesung ermitteln
    public int cameraMaxWidth(com.codecorp.a_2 cs) {
        int maxWidth;

        if (cs == null) {
            return 0;
        }

        // Maps the code to the shorter side of the resolution named in each case, so code 2 gives
        // 1080; an unknown code logs a warning and falls back to 720.
        switch (cs.g.getDecoderResolution()) {
            case 2: // 1920x1080
                maxWidth = 1080;
                break;

            case 3: // 1280x720
                maxWidth = 720;
                break;

            case 4: // 640x360
                maxWidth = 360;
                break;

            case 1: // 3840x2160
                maxWidth = 2160;
                break;

            default: {
                Log.w(this.tag, "Default height selected: 720");
                maxWidth = 720;
            }
        }

        if (debug) {
            Log.d(this.tag, "Camera max. width: " + maxWidth);
        }

        return maxWidth;
    }

    // = Laesst die Hoehe der Kameraaufloesung ermitteln
    public int cameraMaxHeight(com.codecorp.a_2 cs) {
        int maxHeight;

        if (cs == null) {
            return 0;
        }

        // Same mapping as cameraMaxWidth but returns the longer side: code 2 gives 1920, an
        // unknown code 1280.
        switch (cs.g.getDecoderResolution()) {
            case 2: // 1920x1080
                maxHeight = 1920;
                break;

            case 3: // 1280x720
                maxHeight = 1280;
                break;

            case 4: // 640x360
                maxHeight = 640;
                break;

            case 1: // 3840x2160
                maxHeight = 3840;
                break;

            default: {
                Log.w(this.tag, "Default height selected: 1280");
                maxHeight = 1280;
            }
        }

        if (debug) {
            Log.d(this.tag, "Camera max. height: " + maxHeight);
        }

        return maxHeight;
    }

    @Override
    public String toString() {
        // Mode 1 yields the tag in braces followed by the debug flag, e.g. "{scan}true"; every
        // other mode, including the default constructor's 0, uses Object.toString.
        switch (mode) {
            case 1:
                return "{" + tag + "}" + debug;
            default:
                return super.toString();
        }
    }
}
