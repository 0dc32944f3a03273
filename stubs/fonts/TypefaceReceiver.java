package fonts;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for a library's font callback: records the typefaces it receives.
 */
public final class TypefaceReceiver {
    public final List<Typeface> received = new ArrayList<>();

    public void onTypeface(Typeface typeface) {
        received.add(typeface);
    }
}
