/*
 * Stand-in for a library's font callback: records the typefaces it receives.
 */
package fonts;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public final class TypefaceReceiver {
    public final List<Typeface> received = new ArrayList<>();

    public void onTypeface(Typeface typeface) {
        received.add(typeface);
    }
}
