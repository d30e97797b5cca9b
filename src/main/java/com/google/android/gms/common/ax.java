/*
 * Subclass of h.bc: passes its bytes to super, and b() returns h.a_2.a's result.
 */
package com.google.android.gms.common;

final class ax extends h.bc {

    ax(byte[] bytes){
        super(bytes);
    }


    @Override
    protected byte[] b() {
        return h.a_2.a("");
    }

}
