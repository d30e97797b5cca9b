/*
 * Passes the constructor's bytes to the parent and overrides b() with the result of h.a_2.a("").
 */
package com.google.android.gms.common;

final class hj extends h.bc {
    hj(byte[] hashBytes) {
        super(hashBytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
