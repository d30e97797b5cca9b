/*
 * Forwards its byte array to h.bc and answers b() with the value h.a_2.a returns.
 */
package com.google.android.gms.common;

final class dy extends h.bc {

    dy(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
