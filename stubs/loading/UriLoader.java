/*
 * Stand-in for a library's content loader: whether it is active or has a load pending, and the
 * uris it has loaded.
 */
package loading;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class UriLoader {
    public boolean active;
    public boolean pending;
    public final List<Uri> loaded = new ArrayList<>();

    public void setActive(boolean active) {
        this.active = active;
    }

    public void load(Uri uri) {
        loaded.add(uri);
    }
}
