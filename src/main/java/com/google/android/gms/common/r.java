package com.google.android.gms.common;

import encoding.BaseByteArray;
import encoding.ByteEncoderUtil;

final class r extends BaseByteArray {
    r(byte[] data) {
        super(data);
    }

    @Override
    protected final byte[] getBytes() {
        return ByteEncoderUtil.encode("");
    }
}
