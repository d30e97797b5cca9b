/*
 * Subclasses BaseByteArray, passing the caller's bytes straight to its constructor.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class ha extends BaseByteArray {
    ha(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] defaultBytes() {
        // Default bytes come from encoding a string literal with ByteEncoderUtil.
        return ByteEncoderUtil.encode("");
    }
}
