/*
 * Passes its constructor bytes up to BaseByteArray and overrides b() with the bytes that
 * ByteEncoderUtil produces from a string literal.
 */
package com.google.android.gms.common;

import util.BaseByteArray;
import util.ByteEncoderUtil;

final class ff extends BaseByteArray {

    ff(byte[] bytes) {
        super(bytes);
    }

	@Override
	protected byte[] b() {
		return ByteEncoderUtil.toBytes( "" );
	}
}
