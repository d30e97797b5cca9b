/*
 * Passes the given bytes to BaseByteArray and overrides b() to return ByteEncoderUtil's conversion
 * of a fixed literal.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class fi extends BaseByteArray {

    fi(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] b() {
        return ByteEncoderUtil.toBytes("");
    }
}
