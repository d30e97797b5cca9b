/*
 * Passes its byte array up to BaseByteArray and overrides b() to return ByteEncoderUtil's encoding
 * of a constant string.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class fp extends BaseByteArray {
    fp(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return ByteEncoderUtil.encode("");
    }
}
