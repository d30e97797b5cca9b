/*
 * Same shape as the other h.bc subclasses: the constructor forwards bytes, and b returns h.a_2.a's
 * result.
 */
package com.google.android.gms.common;

final class au extends h.bc {

    au(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
