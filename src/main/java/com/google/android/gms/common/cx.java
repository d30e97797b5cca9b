/*
 * Hands a supplied hash to BaseByteArray and overrides getBytes to return an encoded string
 * constant.
 */
package com.google.android.gms.common;

import bytes.BaseByteArray;
import bytes.ByteEncoderUtil;

final class cx
  extends BaseByteArray
{
  cx(byte[] hash)
  {
    // The class declares no fields, so the array is held only by the superclass.
    super(hash);
  }
  
  @Override
  protected byte[] getBytes()
  {
    return ByteEncoderUtil.encode("");
  }
}
