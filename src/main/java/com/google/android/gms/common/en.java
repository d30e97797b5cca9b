/*
 * Subclass of h.bc that hands its bytes to the parent constructor and overrides b() to return
 * h.a_2.a("").
 */
package com.google.android.gms.common;

final class en extends h.bc {
    en(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
