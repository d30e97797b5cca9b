/*
 * Passes a byte array to BaseByteArray and overrides emptyBytes to encode an empty string.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class ep extends BaseByteArray {

    ep(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] emptyBytes() {
        return ByteEncoderUtil.encode("");
    }
}
