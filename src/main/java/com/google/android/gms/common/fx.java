/*
 * Passes the given array to BaseByteArray and overrides b().
 */
package com.google.android.gms.common;

import util.BaseByteArray;
import util.ByteEncoderUtil;

final class fx extends BaseByteArray {
    fx(byte[] array) {
        super(array);
    }

    /**
     * Returns ByteEncoderUtil.toBytes applied to an empty string.
     */
    @Override
    protected byte[] b() {
        return ByteEncoderUtil.toBytes("");
    }

}
