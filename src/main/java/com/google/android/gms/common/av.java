/*
 * Extends h.bc; b reads no instance state and returns what h.a_2.a produces.
 */
package com.google.android.gms.common;

final class av extends h.bc {

    av(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
