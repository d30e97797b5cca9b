/*
 * Declares no fields: the array goes to BaseByteArray, and b() returns ByteEncoderUtil output for
 * a fixed literal.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class fl extends BaseByteArray {

    fl(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return ByteEncoderUtil.toBytes("");
    }
}
