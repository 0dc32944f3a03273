package com.google.android.gms.internal.measurement;

/**
 * Stand-in for the measurement library's holder of a state handler.
 */
public final class G1_2 {
    public Object U;
}
