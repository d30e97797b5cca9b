/*
 * Hands its constructor array to BaseByteArray, while b() ignores that array and converts a
 * constant literal instead.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class fj extends BaseByteArray {

    fj(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return ByteEncoderUtil.toBytes("");
    }
}
