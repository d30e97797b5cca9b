/*
 * Passes the constructor's byte array to BaseByteArray and overrides computeBytes to return the
 * result of a ByteEncoderUtil.encode call.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class v extends BaseByteArray {
    v(byte[] arr) {
        super(arr);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteEncoderUtil.encode("");
    }
}
