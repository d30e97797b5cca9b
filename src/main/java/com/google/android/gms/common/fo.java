/*
 * Stores the supplied bytes through BaseByteArray; its computeBytes override returns
 * ByteEncoderUtil's encoding of a string literal.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class fo extends BaseByteArray {
   fo(byte[] bs) {
      super(bs);
   }

   @Override
   protected byte[] computeBytes() {
      return ByteEncoderUtil.encode("");
   }
}
