/*
 * Wraps a caller-supplied byte array in a BaseByteArray and overrides getBytes to return bytes
 * encoded from a constant literal.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class ee extends BaseByteArray {
    ee(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        return ByteEncoderUtil.toBytes("");
    }
}
