/*
 * Subclasses h.bc, handing the given bytes to its constructor and overriding b with the value from
 * h.a_2.a.
 */
package com.google.android.gms.common;

final class at extends h.bc {

    at(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
