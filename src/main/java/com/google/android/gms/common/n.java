/*
 * Forwards a byte array to h.bc and answers b() with the bytes h.a_2.a returns.
 */
package com.google.android.gms.common;

    final class n extends h.bc {
        n(byte[] bytes) {
            super(bytes);
        }
    
        @Override
        protected byte[] b() {
            return h.a_2.a("");
        }
    }
