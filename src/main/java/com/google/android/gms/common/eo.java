/*
 * Wraps a byte array through BaseByteArray and supplies emptyBytes by encoding an empty string.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class eo extends BaseByteArray {

    eo(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] emptyBytes() {
        return ByteEncoderUtil.encode("");
    }
}
