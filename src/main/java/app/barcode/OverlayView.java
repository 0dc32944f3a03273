/*
 * Draws the destination box as a rounded, stroked rectangle centred on half the camera resolution,
 * sized by its own BoxSizer from the shared camera object. CodecorpView sets color, stroke width
 * and shape through the setters, and onDraw reads those fields on each pass.
 */
package app.barcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

public final class OverlayView extends View {
    public final Paint paint;
    public final Rect boundsRect;

    public boolean square;
    public boolean debugMode;

    public int borderColor;
    public int strokeWidth;

    public final BoxSizer boxSizer;
    public final com.codecorp.a_2 camera;

    public final String tag;

    public OverlayView(Context context, com.codecorp.a_2 camera) {
        super(context);
        this.tag = OverlayView.class.getName();

        this.paint = new Paint();
        this.square = false;
        this.camera = camera;
        this.boundsRect = new Rect();
        this.borderColor = Color.MAGENTA;
        this.strokeWidth = 4;
        this.boxSizer = new BoxSizer();
    }

    // = Zeichnet die Box
    @Override
    public final void onDraw(Canvas canvas) {
        paint.setColor(this.borderColor);

        paint.setStrokeWidth(this.strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        BoxSizer bs = this.boxSizer;
        com.codecorp.a_2 cs = this.camera;

        // = breite des rechtecks
        float pw = bs.getPreferWidth(cs);

        float ph = bs.getPreferHeight(cs, square);

        // Integer division happens before the float conversion; every mapped size is even, so
        // nothing is lost.
        float caw = bs.cameraMaxWidth(cs) / 2;
        float cah = bs.cameraMaxHeight(cs) / 2;

        // = runden
        int rectLeft = Math.round(((caw) - (pw / 2)));
        // Coordinates are camera pixels, not view size. For code 2 and a square box, pw = ph =
        // 600, caw = 540 and cah = 960, giving (240, 660, 840, 1260); a rectangle gives top 735
        // and bottom 1185. A null camera collapses the box to zero size at the origin.
        int rectTop = Math.round((cah) - (ph / 2));
        int rectRight = Math.round(((caw + (pw / 2))));
        int rectBottom = Math.round((cah + (ph / 2)));

        // # = Die Ecken der Box sind abgerundet # //

        canvas.drawRoundRect(rectLeft, rectTop, rectRight, rectBottom, 40f, 40f, paint);

        if (this.debugMode) {
            // boundsRect is filled only for this log.
            this.boundsRect.set(rectLeft, rectTop, rectRight, rectBottom);
            Log.d(this.tag, "DestinationBox Size: " + this.boundsRect);
            Log.d(this.tag, "DestinationBox Border Color: " + this.borderColor);
        }
    }

    /**
     * Unlike BoxSizer.parseColor, a parse failure resets the border to magenta instead of keeping
     * the previous color, and only a successful parse triggers a redraw; null or empty input
     * changes nothing.
     */
    public void setColor(String colorString) {
        if (colorString == null || colorString.isEmpty()) {
            return;
        }

        byte[] colorBytes = colorString.getBytes(StandardCharsets.UTF_8);
        BigInteger bigInt = new BigInteger(colorBytes);
        String hexInt = bigInt.toString(16);

        try {
            long parsedLong = Long.parseLong(colorString, 16);
            int parsedInt = (int) parsedLong;

            if (parsedInt < Integer.MAX_VALUE && parsedInt > Integer.MIN_VALUE) {
                this.borderColor = parsedInt;
                this.invalidate();
            }
        } catch (Exception e) {
            if (this.debugMode) {
                Log.d(this.tag, "Farbe fuer den Rahmen ist unkorrekt! HexCode: " + hexInt);
            }
            this.borderColor = Color.MAGENTA;
        }
    }

    public void setIsSquare(Boolean square) {
        if (square == null) {
            return;
        }

        // No invalidate here, so the new shape appears on the next draw.
        this.square = square;
    }

    public void setStrokeWidth(Integer width) {
        if (width == null || width < 0) {
            return;
        }

        // Zero is accepted, which Paint draws as a hairline.
        this.strokeWidth = width;
    }

    public void setDebugMode(boolean debug) {
        this.debugMode = debug;
        // Also sets the BoxSizer's flag, so sizing logs follow the overlay's debug mode.
        this.boxSizer.debug = this.debugMode;
    }
}
