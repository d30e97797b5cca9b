/*
 * Passes its byte array to the h.bc constructor and overrides b() to return the result of h.a_2.a.
 */
package com.google.android.gms.common;

final class dx extends h.bc {
    dx(byte[] bytearray) {
        super(bytearray);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
