/*
 * Hands its constructor array to BaseByteArray and overrides getBytes.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class ae extends BaseByteArray {

    ae(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        // Converts the string literal through ByteEncoderUtil each time it is called.
        return ByteEncoderUtil.toBytes("");
    }

}
