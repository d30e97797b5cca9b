/*
 * Wraps a caller-supplied byte array in BaseByteArray and overrides its default bytes with encoded
 * text.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class es extends BaseByteArray {
    es(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getDefaultBytes() {
        return ByteEncoderUtil.toBytes("");
    }
}
