/*
 * Hands its byte array to h.bc and overrides b() to return h.a_2.a's result.
 */
package com.google.android.gms.common;

final class dw extends h.bc {
    dw(byte[] bArr) {
        super(bArr);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
