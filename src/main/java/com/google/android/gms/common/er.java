/*
 * Holds a given byte array through BaseByteArray and supplies fixed default bytes from
 * ByteEncoderUtil.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class er extends BaseByteArray {
    er(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getDefaultBytes() {
        return ByteEncoderUtil.toBytes("");
    }
}
