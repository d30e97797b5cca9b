/*
 * Hands a byte array to the h.bc constructor; its b() override returns h.a_2.a's result.
 */
package com.google.android.gms.common;

    final class j extends h.bc {
        j(byte[] bytes) {
            super(bytes);
        }
    
        @Override
        protected byte[] b() {
            return h.a_2.a("");
        }
    }
