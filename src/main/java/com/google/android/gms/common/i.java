/*
 * Passes its byte array up to h.bc and overrides b() to return what h.a_2.a gives.
 */
package com.google.android.gms.common;

    final class i extends h.bc {
        i(byte[] bytes) {
            super(bytes);
        }
    
        @Override
        protected byte[] b() {
            return h.a_2.a("");
        }
    }
