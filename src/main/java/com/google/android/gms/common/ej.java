/*
 * Subclass of h.bc that forwards its constructor bytes to the parent and overrides b() with
 * h.a_2.a("").
 */
package com.google.android.gms.common;

final class ej extends h.bc {
    ej(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
