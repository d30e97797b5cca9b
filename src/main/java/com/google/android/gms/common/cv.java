/*
 * Passes its byte array to h.bc and overrides b() with an h.a_2.a call.
 */
package com.google.android.gms.common;

final class cv extends h.bc {
    cv(byte[] byteArr) {
        super(byteArr);
    }

    @Override
    protected final byte[] b() {
        return h.a_2.a("");
    }
}
