/*
 * Passes its byte array to BaseByteArray and defines default bytes by encoding a fixed string
 * literal.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class eu extends BaseByteArray {
    eu(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getDefaultBytes() {
        return ByteEncoderUtil.toBytes("");
    }
}
