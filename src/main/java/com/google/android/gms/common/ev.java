/*
 * Hands the constructor's byte array to BaseByteArray and overrides b() to return bytes that
 * ByteEncoderUtil builds from a string literal.
 */
package com.google.android.gms.common;

import util.BaseByteArray;
import util.ByteEncoderUtil;

final class ev extends BaseByteArray {

    ev(byte[] bytes) {
        super(bytes);
    }

	@Override
	protected byte[] b() {
		return ByteEncoderUtil.toBytes( "" );
	}
}
