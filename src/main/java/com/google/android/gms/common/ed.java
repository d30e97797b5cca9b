/*
 * Hands its byte array to h.bc and implements b() by delegating to h.a_2.a.
 */
package com.google.android.gms.common;

final class ed extends h.bc {
    ed(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
