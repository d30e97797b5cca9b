/*
 * Wraps a hash in a BaseByteArray subclass with its own constant-string byte computation.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class cj extends BaseByteArray
{
    cj(final byte[] hash) {
        super(hash);
    }

    @Override
    protected final byte[] computeBytes() {
        // The encoded literal is fixed, so each call gets the same input.
        return ByteEncoderUtil.encode("");
    }
}
