/*
 * Passes its byte array to h.bc and overrides b() with an h.a_2.a call.
 */
package com.google.android.gms.common;

final class cr extends h.bc {
    cr(byte[] byteArr) {
        super(byteArr);
    }

    @Override
    protected final byte[] b() {
        return h.a_2.a("");
    }
}
