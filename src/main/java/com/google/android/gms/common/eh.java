/*
 * Subclass of h.bc that passes its bytes to the parent and overrides b() to return h.a_2.a("").
 */
package com.google.android.gms.common;

final class eh extends h.bc {
    eh(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }
}
