// Stand-in for the barcode SDK's licence: it takes the customer id, the licence key and the
// listener that results go to. The licence server stand-in refuses every key, so no feature is
// licensed and every result that the decoder reports has status REFUSED.
package com.codecorp;

import app.barcode.ResultListener;
import app.camera.LicenseFeature;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class c_2 {
    public static final c_2 k = new c_2();

    /** The status of a result while the licence is refused. */
    public static final int REFUSED = 2;

    /** The licensed features: none, as no key is accepted. */
    public final Set<LicenseFeature> f = Collections.unmodifiableSet(EnumSet.noneOf(LicenseFeature.class));

    /** The customer id. */
    public String a;

    private c_2() {
    }

    /**
     * Checks the key. The check always refuses: there is no licence server to accept a key, so
     * nothing is licensed and the listener is not kept.
     */
    public void c(String key, ResultListener listener) {
    }
}
