/*
 * Stand-in for the measurement library's holder of a state handler.
 */
package com.google.android.gms.internal.measurement;

public final class G1_2 {
    public Object U;
}
