/*
 * Stores the given bytes through BaseByteArray, and its b() override supplies bytes converted from
 * a string literal by ByteEncoderUtil.
 */
package com.google.android.gms.common;

import util.BaseByteArray;
import util.ByteEncoderUtil;

final class fe extends BaseByteArray {

    fe(byte[] bytes) {
        super(bytes);
    }

	@Override
	protected byte[] b() {
		return ByteEncoderUtil.toBytes( "" );
	}
}
