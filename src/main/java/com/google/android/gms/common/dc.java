/*
 * Wraps a caller-supplied byte array in BaseByteArray and overrides defaultBytes to return
 * ByteEncoderUtil's encoding of an empty string.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class dc extends BaseByteArray {
    dc(byte[] data) {
        super(data);
    }

    @Override
    protected byte[] defaultBytes() {
        return ByteEncoderUtil.encode("");
    }
}
