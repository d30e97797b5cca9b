/*
 * Passes its constructor array up to BaseByteArray and supplies its own getBytes.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class ah extends BaseByteArray {

    ah(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] getBytes() {
        // The literal is converted by ByteEncoderUtil on every call.
        return ByteEncoderUtil.toBytes("");
    }

}
