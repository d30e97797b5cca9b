/*
 * Passes its array to BaseByteArray, and its computeBytes override returns the result of
 * ByteEncoderUtil.encode, with the same structure as v and w.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class z extends BaseByteArray {
    z(byte[] arr) {
        super(arr);
    }

    @Override
    protected byte[] computeBytes() {
        return ByteEncoderUtil.encode("");
    }
}
