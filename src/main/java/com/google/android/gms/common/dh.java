/*
 * Hands the given bytes to BaseByteArray and overrides defaultBytes to return an empty string
 * encoded by ByteEncoderUtil.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class dh extends BaseByteArray {
    dh(byte[] data) {
        super(data);
    }

    @Override
    protected byte[] defaultBytes() {
        return ByteEncoderUtil.encode("");
    }
}
