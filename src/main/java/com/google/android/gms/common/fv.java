/*
 * Stores a byte array through BaseByteArray, and overrides b() to supply a constant string encoded
 * by ByteEncoderUtil.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class fv extends BaseByteArray {
    fv(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return ByteEncoderUtil.encode("");
    }
}
